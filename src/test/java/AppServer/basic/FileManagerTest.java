/*
 * Tests how FileManager finds templates and images across an ordered list of folder URLs built
 * from temporary folders. The expectations cover first-match lookup, caching of both hits and
 * failures outside development mode, and non-ASCII text across a read boundary. They also cover
 * style fallbacks for masks and byte-exact image copies.
 */
package AppServer.basic;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileManagerTest
  {
  @Rule
  public TemporaryFolder tmp=new TemporaryFolder();

  static void write(File dir,String name,String text) throws Exception
    {
    Files.write(new File(dir,name).toPath(),text.getBytes());
    }

  FileManager fileManager(Session session,File... dirs)
    {
    String[] paths=new String[dirs.length];
    for (int i=0;i<dirs.length;i++)
      paths[i]=dirs[i].toURI().toString().replaceAll("/$","");
    return new FileManager(session,FileManager.DIRECTORY,paths);
    }

  @Test
  public void getTemplateReadsFirstPathThatHasTheFileAndCachesIt() throws Exception
    {
    File a=tmp.newFolder("a"),b=tmp.newFolder("b"),c=tmp.newFolder("c");
    write(b,"t.txt","from b");
    write(c,"t.txt","from c");
    write(a,"empty.txt","");
    FileManager fm=fileManager(new Session(),a,b,c);
    assertEquals("from b",fm.getTemplate("t.txt"));
    // 1999 single-byte letters followed by one non-ASCII character, placed to straddle a read
    // boundary as the assertion message describes.
    String split=new String(new char[1999]).replace('\0','a')+"\u00e4";
    write(c,"split.txt",split);
    assertEquals("a character split between two reads",split,fm.getTemplate("split.txt"));
    // A file found in no path and an empty file are both expected to fail.
    for (String name : new String[]{"missing.txt","empty.txt"})
      try
        {
        fm.getTemplate(name);
        fail(name);
        }
      catch (Exception e){}
    write(b,"t.txt","changed");
    write(a,"missing.txt","there now");
    // The file changed on disk, but the cached text is still served.
    assertEquals("from b",fm.getTemplate("t.txt"));
    try
      {
      fm.getTemplate("missing.txt");
      fail("a failure is cached");
      }
    catch (Exception e){}
    // With development_mode true, both the changed file and the now-present file are expected to
    // be read again. The property is cleared in finally so that later tests see the default.
    System.setProperty("development_mode","true");
    try
      {
      assertEquals("changed",fm.getTemplate("t.txt"));
      assertEquals("there now",fm.getTemplate("missing.txt"));
      }
    finally
      {
      System.clearProperty("development_mode");
      }
    }

  @Test
  public void masksAndWindowsFallBackThroughTheStyles() throws Exception
    {
    File dir=tmp.newFolder();
    write(dir,"m1.mask_s","style");
    write(dir,"m1.mask_b","base");
    write(dir,"m2.mask_b","base");
    write(dir,"m2.mask","bare");
    write(dir,"m3.mask","bare");
    write(dir,"w.window","window");
    Session session=new Session();
    session.templateStyle="_s";
    session.templateBaseStyle="_b";
    FileManager fm=fileManager(session,dir);
    // The lookup order is name plus templateStyle, then name plus templateBaseStyle, then the bare
    // .mask file. m4 has none of these and yields a message string instead of an exception.
    assertEquals("style",fm.getMask("m1"));
    assertEquals("base",fm.getMask("m2"));
    assertEquals("bare",fm.getMask("m3"));
    assertEquals("Template m4 not found.",fm.getMask("m4"));
    assertEquals("window",fm.getWindow("w"));
    assertEquals("Template x not found.",fm.getWindow("x"));
    }

  @Test
  public void imagesAreCopiedFromTheFirstPathThatHasThem() throws Exception
    {
    File a=tmp.newFolder("a"),b=tmp.newFolder("b");
    // The bytes include 0 and 255, so only a byte-exact copy matches. The gif exists only in b,
    // while the jpg is found in a.
    Files.write(new File(b,"i.gif").toPath(),new byte[]{71,73,70,0,(byte)255});
    write(a,"i.jpg","jpg");
    FileManager fm=fileManager(new Session(),a,b);
    ByteArrayOutputStream out=new ByteArrayOutputStream();
    fm.getGifImage("i",out);
    assertArrayEquals(new byte[]{71,73,70,0,(byte)255},out.toByteArray());
    out.reset();
    fm.getJpgImage("i",out);
    assertEquals("jpg",out.toString());
    }
  }
