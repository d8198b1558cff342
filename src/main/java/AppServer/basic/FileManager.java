/*
 * Loads text templates and images by name from an ordered list of base locations, each used as a
 * URL prefix. getTemplate reads the first base that yields content and caches the text per name,
 * including a failure marker. The mask, frame, window and report getters build file names from a
 * name, a suffix and, for some, the session's style fields. They try the most specific name first
 * and return a "not found" text instead of throwing. Images are streamed straight into a caller's
 * output stream without caching.
 */
package AppServer.basic;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import wow.mobile.db.files.FileArchive;

public class FileManager
  {
  public static int ARCHIVE=1;
  public static int DIRECTORY=2;

  /**
   * Base locations in search order; a file name is appended as path[u]+"/"+name to form each URL
   * tried.
   */
  String[] path;
  String[] archive;

  Session session;
  int type=DIRECTORY;
  FileArchive[] arc;
  
  public FileManager(Session session,int type,String[] path)
    {
    this.path=path;
    this.session=session;
    this.type=type;
    }

  public FileManager(Session session,String path)
    {
    this.path=new String[]{"file:///"+path};
    this.session=session;
    }

  public FileManager(int languageID,String path)
    {
    this.path=new String[]{path};
    this.session=new Session();
    }    
    
  public FileManager(String path)
    {
    this.path=new String[]{path};
    }



  /**
   * Maps a template name to its text; an empty string marks a name whose load failed, so later
   * calls throw at the check below without reading any path.
   */
  private Hashtable<String,String> templateCache = new Hashtable<String,String>();
  public String getTemplate(String s) throws Exception
    {
    long time=System.currentTimeMillis();
    // A name is read again when it is not cached or when the system property development_mode is
    // true per PDBasicObject.getBool; in that mode every call rereads and replaces the entry,
    // including an earlier failure marker.
    if (templateCache.containsKey(s)==false || PDBasicObject.getBool(System.getProperty("development_mode")))
      {
      StringBuffer out= new StringBuffer(10000);
      try
        {
        for (int u=0;u<path.length;u++)
          {
          InputStream in = null;
          char[] b = new char[2000];
          int i=-1;
          try
            {
            URL url = new URL(path[u]+"/"+s);
            if (url != null)
              {
              URLConnection urlCon = url.openConnection();
              urlCon.setDoInput(true);
              urlCon.setDoOutput(true);
              urlCon.setRequestProperty("METHODE", "POST");
              in = urlCon.getInputStream();
              // one reader for the whole file, so a character split between two reads stays whole
              Reader reader = new InputStreamReader(in);
              while((i = reader.read(b)) !=-1)
                out.append(b, 0, i);
              // the first path that could be read wins
              break;
              }
            }
          catch(Exception e){}
          finally
            {
            try
              {
              // When the URL could not be opened, in is still null, so close throws and the catch
              // swallows it.
              in.close();
              }
            catch(Exception err){}
            }
          }
        // A file that was read but is empty counts the same as one that was never found.
        if (out.length()==0)
          throw new Exception("File "+s+" not found. "+(System.currentTimeMillis()-time)+"ms");
        }
      catch(Exception e)
        {
        // Any failure caches "" for s before rethrowing, so the next call fails without touching
        // the paths unless development mode forces a reload.
        templateCache.put(s,"");
        throw e;
        }
      templateCache.put(s,out.toString());

      }
    if ("".equals(templateCache.get(s)))
      throw new Exception("File "+s+" not found in templateCache.");
    return templateCache.get(s);
    }

  /**
   * Tries name+".mask"+templateStyle, then name+".mask"+templateBaseStyle, then name+".mask"; for
   * name "order" and style "_x" the first is "order.mask_x". If all three fail, the not-found text
   * comes back as an ordinary string.
   */
  public String getMask(String name)
    {
    long time=System.currentTimeMillis();
    PDBasicObject.log(0,"FileManager","getMask",3,name+".mask");
    try
      {
      return getTemplate(name+".mask"+session.templateStyle);
      }
    catch (Exception e)
      {
      }
    try
      {
      return getTemplate(name+".mask"+session.templateBaseStyle);
      }
    catch (Exception e)
      {
      }

    try
      {
      return getTemplate(name+".mask");
      }
    catch (Exception e){}

    PDBasicObject.log(0,"FileManager","getMask",2,name+".mask not found. "+(System.currentTimeMillis()-time)+"ms");
    return "Template "+name+" not found.";
    }

  /**
   * Frames have no style variant, so only name+".frame" is tried.
   */
  public String getFrame(String name)
    {
    PDBasicObject.log(0,"FileManager","getFrame",3,name+".frame");
    try
      {
      return getTemplate(name+".frame");
      }
    catch (Exception e)
      {
      return "Template "+name+" not found.";
      }
    }

  /**
   * Same fallback as getReport: the styled name first, then the plain name+".window".
   */
  public String getWindow(String name)
    {
    PDBasicObject.log(0,"FileManager","getWindow",3,name+".window");
    try
      {
      return getTemplate(name+".window"+session.templateStyle);
      }
    catch (Exception e)
      {
      }
    try
      {
      return getTemplate(name+".window");
      }
    catch (Exception e)
      {
      return "Template "+name+" not found.";
      }
    }

  public String getReport(String name)
    {
    PDBasicObject.log(0,"FileManager","getReport",3,name+".report");
    try
      {
      return getTemplate(name+".report"+session.templateStyle);
      }
    catch (Exception e)
      {
      }
    try
      {
      return getTemplate(name+".report");
      }
    catch (Exception e)
      {
      return "Template "+name+" not found.";
      }
    }


  /**
   * Synchronized on this instance, so two image copies through the same FileManager never write
   * concurrently.
   */
  public synchronized void getGifImage(String name,OutputStream out)
    {
    copyImage(name+".gif",out);
    }

  public synchronized void getJpgImage(String name,OutputStream out)
    {
    copyImage(name+".jpg",out);
    }

  /**
   * Copies the file s from the first base path that has it into out, as getTemplate walks them.
   */
  private void copyImage(String s,OutputStream out)
    {
    for (int u=0;u<path.length;u++)
      {
      InputStream in = null;
      byte[] b = new byte[2000];
      int i=-1;
      try
        {
        in = new URL(path[u]+"/"+s).openStream();
        while((i = in.read(b)) !=-1)
          out.write(b, 0, i);
        // Returns after the first base that reads to the end; bytes already written by a base that
        // failed partway stay in out before the next base is tried.
        return;
        }
      catch(Exception e){}
      finally
        {
        try
          {
          in.close();
          }
        catch(Exception err){}
        }
      }
    // When no base works, only this log entry records it and the caller gets no exception.
    PDBasicObject.log(0,"FileManager","copyImage",2,s+" not found.");
    }

  }
