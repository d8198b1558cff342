package AppServer.basic;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import wow.mobile.db.rawdata.RawDataException;
import wow.mobile.db.rawdata.RawDataRecordBuffer;
import wow.mobile.db.rawdata.RawDataTableBuffer;

/**
 * A list data source on a local table T (the file T.data), read afresh on every call.
 */
public class PDAppServerList extends PDAppServerDataSource
  {
  Session session;
  String table;
  String[] neededFields;
  boolean languageFilter=true;
  Vector<String> filterFields=new Vector<String>();
  Vector<String[]> filterValues=new Vector<String[]>();

  public PDAppServerList(Session session,String table,String[] neededFields)
    {
    this.session=session;
    this.table=table;
    this.neededFields=neededFields;
    }

  public void clearFilter()
    {
    filterFields.clear();
    filterValues.clear();
    }

  /**
   * Keeps the rows whose field equals one of the values. Filters are ANDed.
   */
  public void setFilter(String field,int operator,String[] values) throws PDAppServerException
    {
    if (operator!=FILTER_EQUAL)
      throw new PDAppServerException("Filter operator "+operator+" is not supported.");
    filterFields.add(field);
    filterValues.add(values);
    }

  /**
   * The language filter keeps only rows whose LANGUAGE_ID is the session's languageID, on tables
   * that have that field.
   */
  public void disableLanguageFilter()
    {
    languageFilter=false;
    }

  /**
   * The matching rows from start on, count of them or all when count is -1. A detail (masterRecordID
   * not -1) matches only the rows whose MasterId is masterRecordID.
   */
  public PDAppServerListRow[] getBlockDataByIndex(int start,int count) throws PDAppServerException
    {
    Vector<PDAppServerListRow> block=new Vector<PDAppServerListRow>();
    try
      {
      RawDataTableBuffer t=new RawDataTableBuffer(table+".data");
      for (int i=0;i<neededFields.length;i++)
        t.getDefinition().getColNoForName(neededFields[i]);
      int languageCol=-1;
      try
        {
        if (languageFilter)
          languageCol=t.getDefinition().getColNoForName("LANGUAGE_ID");
        }
      catch (RawDataException e){}
      int matches=0;
      for (int r=0;r<t.rows.size();r++)
        {
        RawDataRecordBuffer row=t.rows.get(r);
        boolean match=masterRecordID==-1 || getInt(row.getString(1))==masterRecordID;
        match&=languageCol==-1 || getInt(row.getString(languageCol))==session.languageID;
        for (int f=0;f<filterFields.size();f++)
          match&=Arrays.asList(filterValues.get(f)).contains(row.getString(filterFields.get(f)));
        if (match && matches++>=start && (count==-1 || block.size()<count))
          block.add(new PDAppServerListRow(row,neededFields));
        }
      }
    catch (Exception e)
      {
      throw new PDAppServerException(table+": "+e.getMessage());
      }
    if (log_on)
      log(0,"PDAppServerList","getBlockDataByIndex",3,table+": "+block.size()+" rows from "+start);
    return block.toArray(new PDAppServerListRow[0]);
    }

  /**
   * The matching rows, one line a row.
   */
  @Override
  public String show(Hashtable params) throws PDAppServerException
    {
    String out="";
    PDAppServerListRow[] rows=getBlockDataByIndex(0,-1);
    for (int i=0;i<rows.length;i++)
      out+=rows[i]+"\n";
    return out;
    }

  @Override
  public void registerControl(PDAppServerControlInterface control,String name)
    {
    controls.put(name,control);
    }
  }
