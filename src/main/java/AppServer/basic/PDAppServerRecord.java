package AppServer.basic;

import java.util.Hashtable;

import wow.mobile.db.rawdata.RawDataRecordBuffer;
import wow.mobile.db.rawdata.RawDataTableBuffer;

/**
 * A record data source on a local table T (the file T.data). Its value is the RecordId of its
 * record.
 */
public class PDAppServerRecord extends PDAppServerDataSource
  {
  String table;
  String[] neededFields;

  public PDAppServerRecord(String table,String[] neededFields)
    {
    this.table=table;
    this.neededFields=neededFields;
    }

  /**
   * Appends a row with the next RecordId and masterId as MasterId, sets the given fields and
   * writes the table.
   */
  public void newRecord(String[] fields,String[] values,int masterId) throws PDAppServerException
    {
    try
      {
      RawDataTableBuffer t=new RawDataTableBuffer(table+".data");
      int id=0;
      for (int r=0;r<t.rows.size();r++)
        id=Math.max(id,getInt(t.rows.get(r).getString(0)));
      RawDataRecordBuffer row=t.getInsertRow();
      row.setInt(0,id+1);
      row.setInt(1,masterId);
      for (int i=0;i<fields.length;i++)
        row.setString(fields[i],values[i]);
      t.appendInsertRow();
      t.writeToFile(table+".data");
      value=""+(id+1);
      }
    catch (Exception e)
      {
      throw new PDAppServerException(table+": "+e.getMessage());
      }
    }

  public void editRecord(int row_id,String[] fields,String[] values) throws PDAppServerException
    {
    try
      {
      RawDataTableBuffer t=new RawDataTableBuffer(table+".data");
      RawDataRecordBuffer row=findRow(t,row_id);
      if (row==null)
        throw new PDAppServerException("Record "+row_id+" not found.");
      for (int i=0;i<fields.length;i++)
        row.setString(fields[i],values[i]);
      t.writeToFile(table+".data");
      value=""+row_id;
      }
    catch (Exception e)
      {
      throw new PDAppServerException(table+": "+e.getMessage());
      }
    }

  private RawDataRecordBuffer findRow(RawDataTableBuffer t,int row_id)
    {
    for (int r=0;r<t.rows.size();r++)
      if (getInt(t.rows.get(r).getString(0))==row_id)
        return t.rows.get(r);
    return null;
    }

  /**
   * The record as the list renders a row, or "" when there is none.
   */
  @Override
  public String show(Hashtable params) throws PDAppServerException
    {
    try
      {
      RawDataRecordBuffer row=findRow(new RawDataTableBuffer(table+".data"),getInt(value,-1));
      return row==null ? "" : new PDAppServerListRow(row,neededFields)+"\n";
      }
    catch (Exception e)
      {
      throw new PDAppServerException(table+": "+e.getMessage());
      }
    }

  @Override
  public void registerControl(PDAppServerControlInterface control,String name)
    {
    controls.put(name,control);
    }
  }
