// Stand-in for the updater program that loads the converters: the host's part and no more.
package updater;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

/**
 * Runs converters on a root folder: java updater.Updater root_dir number...
 * Each converter's log lines are appended to root_dir/updater.log.
 */
public class Updater implements UpdaterInterface
  {
  String root_dir;

  public Updater(String root_dir)
    {
    this.root_dir=root_dir;
    }

  public void logToFile(String text)
    {
    try
      {
      FileWriter out=new FileWriter(new File(root_dir,"updater.log"),true);
      out.write(new Date()+" "+text+"\n");
      out.close();
      }
    catch (IOException e)
      {
      System.err.println(text);
      }
    }

  /**
   * A local copy, so the timeout is not needed.
   */
  public boolean copy(String source,String destination,boolean overwrite,boolean keepDate,long timeout)
    {
    File to=new File(destination);
    try
      {
      if (to.exists() && !overwrite)
        return false;
      Files.copy(new File(source).toPath(),to.toPath(),StandardCopyOption.REPLACE_EXISTING);
      if (keepDate)
        to.setLastModified(new File(source).lastModified());
      return true;
      }
    catch (IOException e)
      {
      return false;
      }
    }

  public void delete(String path)
    {
    new File(path).delete();
    }

  public static void main(String[] args) throws Exception
    {
    System.setProperty("updater.root_dir",args[0]);
    Updater uif=new Updater(args[0]);
    for (int i=1;i<args.length;i++)
      {
      String name="converter_"+args[i];
      UpdateConversionInterface converter=(UpdateConversionInterface)Class.forName("converters."+name+".ConverterClass").newInstance();
      if (!converter.check(uif))
        {
        System.out.println(name+": check says false, nothing to do");
        continue;
        }
      boolean ran=converter.runConversion(uif);
      if (converter.wasSuccessFull(uif))
        {
        converter.commit(uif);
        System.out.println(name+": runConversion says "+ran+", successful, committed");
        }
      else
        {
        converter.rollBack(uif);
        System.out.println(name+": runConversion says "+ran+", not successful, rolled back");
        }
      }
    }
  }
