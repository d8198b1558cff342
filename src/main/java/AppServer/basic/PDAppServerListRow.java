package AppServer.basic;

import java.util.Hashtable;

import wow.mobile.db.rawdata.RawDataException;
import wow.mobile.db.rawdata.RawDataRecordBuffer;

/**
 * A row of a data source: its RecordId and the values of the needed fields.
 */
public class PDAppServerListRow
  {
  public int row_id;
  String[] fields;
  Hashtable<String,String> data=new Hashtable<String,String>();

  public PDAppServerListRow(RawDataRecordBuffer row,String[] fields) throws RawDataException
    {
    this.row_id=PDBasicObject.getInt(row.getString(0));
    this.fields=fields;
    for (int i=0;i<fields.length;i++)
      data.put(fields[i],row.getString(fields[i]));
    }

  public String getData(String name)
    {
    return data.get(name);
    }

  /**
   * The needed fields' values joined by ';'.
   */
  public String toString()
    {
    String out="";
    for (int i=0;i<fields.length;i++)
      out+=(i>0 ? ";" : "")+data.get(fields[i]);
    return out;
    }
  }
