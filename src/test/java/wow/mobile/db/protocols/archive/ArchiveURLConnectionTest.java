/*
 * Tests the archive: URL scheme over zip files named base.dir.N, where N is a version, or plain
 * base.dir. Reading base/path returns the entry from the highest-numbered archive that holds it.
 * If no numbered archive has it, the plain archive is used, and {a;b} tries several bases in the
 * order listed. A second test shows FileManager in ARCHIVE mode reading a mask through such a URL.
 */
package wow.mobile.db.protocols.archive;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import AppServer.basic.FileManager;
import AppServer.basic.Session;

public class ArchiveURLConnectionTest
  {
  @Rule
  public TemporaryFolder tmp=new TemporaryFolder();
  String config;

  /**
   * Writes the zip archive name with entries name, text, name, text...
   */
  void archive(String name,String... entries) throws IOException
    {
    ZipOutputStream out=new ZipOutputStream(new FileOutputStream(new File(config,name)));
    for (int i=0;i<entries.length;i+=2)
      {
      out.putNextEntry(new ZipEntry(entries[i]));
      out.write(entries[i+1].getBytes());
      }
    out.close();
    }

  String read(String path) throws IOException
    {
    InputStream in=new URL("archive:"+config+"/"+path).openStream();
    // The \A delimiter makes the whole stream one token, so next() returns the full entry text.
    String text=new Scanner(in).useDelimiter("\\A").next();
    in.close();
    return text;
    }

  @Before
  public void archives() throws IOException
    {
    config=tmp.getRoot().getPath();
    archive("wow_id.dir.3","a.mask","a3","old.mask","old3");
    archive("wow_id.dir.12","a.mask","a12");
    archive("wow_id.dir","a.mask","a","plain.mask","plain");
    archive("alt1.dir.1","x.mask","alt1 x");
    archive("alt2.dir.1","x.mask","alt2 x","y.mask","alt2 y");
    }

  @Test
  public void readsFromTheNewestVersionThatHasTheFile() throws IOException
    {
    // a12 rather than a3 shows the versions are compared as numbers: 12 beats 3, although "3"
    // sorts after "12" as text.
    assertEquals("a12",read("wow_id/a.mask"));
    assertEquals("old3",read("wow_id/old.mask"));
    // plain.mask exists only in the unnumbered archive.
    assertEquals("plain",read("wow_id/plain.mask"));
    // x.mask is in both bases, and alt1 wins because it is listed first.
    assertEquals("alt1 x",read("{alt1;alt2}/x.mask"));
    assertEquals("alt2 y",read("{alt1;alt2}/y.mask"));
    try
      {
      // A name found in no archive must throw IOException.
      read("wow_id/none.mask");
      fail();
      }
    catch (IOException e){}
    }

  @Test
  public void fileManagerReadsMasksThroughArchiveURLs()
    {
    FileManager fm=new FileManager(new Session(),FileManager.ARCHIVE,new String[]{"archive:"+config+"/wow_id"});
    // getMask("old") finds old.mask in wow_id.dir.3, because no newer archive holds it.
    assertEquals("old3",fm.getMask("old"));
    }
  }
