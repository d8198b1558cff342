package wow.mobile.db.rawdata;

/**
 * One row of a raw table. Values are held as text; int fields start as "0", text fields as "".
 */
public class RawDataRecordBuffer
  {
  RawDataRecordDefinition def;
  String[] values;

  public RawDataRecordBuffer(RawDataRecordDefinition def)
    {
    this.def=def;
    values=new String[def.getFieldCount()];
    for (int i=0;i<values.length;i++)
      values[i]=def.getField(i).getFieldType()==RawDataFieldDefinition.TYPE_INT ? "0" : "";
    }

  public void setInt(int col,int value)
    {
    values[col]=""+value;
    }

  public void setInt(String name,int value) throws RawDataException
    {
    setInt(def.getColNoForName(name),value);
    }

  /**
   * A text longer than its field's len throws.
   */
  public void setString(String name,String value) throws RawDataException
    {
    int col=def.getColNoForName(name);
    if (value.length()>def.getField(col).getFieldLen())
      throw new RawDataException("Value of "+name+" is longer than "+def.getField(col).getFieldLen()+" characters.");
    values[col]=value;
    }

  public String getString(int col)
    {
    return values[col];
    }

  public String getString(String name) throws RawDataException
    {
    return values[def.getColNoForName(name)];
    }
  }
