package wow.mobile.db;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * The description of a table that its .config file holds, as plain text: the id, then one line a
 * field with name, column, options, type and default value separated by ';'.
 */
public class AppServerRecordDesc
  {
  int id;
  Vector<AppServerFieldDesc> fields=new Vector<AppServerFieldDesc>();

  public AppServerRecordDesc(int id)
    {
    this.id=id;
    }

  public void addField(AppServerFieldDesc field)
    {
    fields.add(field);
    }

  public void saveToFile(String path) throws DBException
    {
    try
      {
      PrintWriter out=new PrintWriter(new FileWriter(path));
      out.println(id);
      for (int i=0;i<fields.size();i++)
        {
        AppServerFieldDesc f=fields.get(i);
        out.println(f.name+";"+f.column+";"+f.options+";"+f.type+";"+f.defaultValue);
        }
      out.close();
      }
    catch (IOException e)
      {
      throw new DBException("Could not save "+path+": "+e.getMessage());
      }
    }
  }
