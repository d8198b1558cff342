import AppServer.basic.FileManager;
import AppServer.basic.ModuleManager;
import AppServer.basic.Session;

/**
 * Example: loads the modules of a root directory and prints a mask of their templates.
 * java -cp target/classes ShowMask root_dir modules_file template_name
 */
public class ShowMask
  {
  public static void main(String[] args)
    {
    if (System.getProperty("java.protocol.handler.pkgs")==null)
      System.setProperty("java.protocol.handler.pkgs","wow.mobile.db.protocols");
    new ModuleManager(args[0],args[1]);
    FileManager fileManager=new FileManager(new Session(),FileManager.DIRECTORY,ModuleManager.getTemplatePaths(new String[0]));
    System.out.println(fileManager.getMask(args[2]));
    }
  }
