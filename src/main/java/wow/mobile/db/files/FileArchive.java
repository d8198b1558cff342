package wow.mobile.db.files;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A file archive: a zip file, "name.dir" or, for a version, "name.dir.version".
 */
public class FileArchive
  {
  ZipFile zip=null;

  public void archiveOpenIn(String name,String version) throws IOException
    {
    zip=new ZipFile(name+".dir."+version);
    }

  public void archiveOpenIn(String name) throws IOException
    {
    zip=new ZipFile(name+".dir");
    }

  /**
   * The content of the entry fileName, or null when the archive has no such entry.
   */
  public InputStream recallFileAsStream(String fileName) throws IOException
    {
    ZipEntry entry=zip.getEntry(fileName);
    if (entry==null)
      return null;
    return zip.getInputStream(entry);
    }

  public void close() throws IOException
    {
    if (zip!=null)
      zip.close();
    zip=null;
    }
  }
