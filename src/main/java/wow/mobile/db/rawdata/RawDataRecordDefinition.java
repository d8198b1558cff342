/*
 * Holds the column list of a raw table and the head values that come before its rows in a .data
 * file. read and write mirror each other, and RawDataTableBuffer uses them to parse and emit that
 * head: two ints, two booleans, a field count, then a name, type and len for each field. A column
 * number is the field's position in the fields vector. The data sources read RecordId and MasterId
 * as columns 0 and 1.
 */
package wow.mobile.db.rawdata;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The record definition of a raw table, written at the head of its .data file. The compress and
 * crypt methods and the options are kept in the head as given.
 */
public class RawDataRecordDefinition
  {
  int compressMethod=0;
  int cryptMethod=0;
  boolean fieldnamesOption=false;
  boolean recordHeaderOption=false;
  Vector<RawDataFieldDefinition> fields=new Vector<RawDataFieldDefinition>();

  public void setCompressMethod(int compressMethod)
    {
    this.compressMethod=compressMethod;
    }

  public void setCryptMethod(int cryptMethod)
    {
    this.cryptMethod=cryptMethod;
    }

  public void setFieldnamesOption(boolean fieldnamesOption)
    {
    this.fieldnamesOption=fieldnamesOption;
    }

  public void setRecordHeaderOption(boolean recordHeaderOption)
    {
    this.recordHeaderOption=recordHeaderOption;
    }

  public void addField(String name,int type,int len) throws RawDataException
    {
    // Only types 5, 9 and 10 are accepted. Because read calls addField, a file whose head names
    // any other type fails while it is being read.
    if (type!=RawDataFieldDefinition.TYPE_INT && type!=RawDataFieldDefinition.TYPE_STRING && type!=RawDataFieldDefinition.TYPE_TEXT)
      throw new RawDataException("Type "+type+" of field "+name+" is not supported.");
    fields.add(new RawDataFieldDefinition(name,type,len));
    }

  public RawDataFieldDefinition getField(int col)
    {
    return fields.get(col);
    }

  public int getFieldCount()
    {
    return fields.size();
    }

  public int getColNoForName(String name) throws RawDataException
    {
    // A linear search by exact, case-sensitive name. With duplicate names the first column wins,
    // and an unknown name throws instead of returning -1.
    for (int i=0;i<fields.size();i++)
      if (fields.get(i).name.equals(name))
        return i;
    throw new RawDataException("Field "+name+" not found.");
    }

  /**
   * Reads the definition from the head of the .data file path.
   */
  public void readConfigurationFromFile(String path) throws IOException, RawDataException
    {
    // Reads only the head of the file and leaves the rows after it unread.
    DataInputStream in=new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
    try
      {
      read(in);
      }
    finally
      {
      in.close();
      }
    }

  void read(DataInputStream in) throws IOException, RawDataException
    {
    compressMethod=in.readInt();
    cryptMethod=in.readInt();
    fieldnamesOption=in.readBoolean();
    recordHeaderOption=in.readBoolean();
    // Clearing first lets a definition be read again without keeping its old columns.
    fields.clear();
    int count=in.readInt();
    // Each field is read as name (UTF), then type, then len. write must keep this same order.
    for (int i=0;i<count;i++)
      addField(in.readUTF(),in.readInt(),in.readInt());
    }

  void write(DataOutputStream out) throws IOException
    {
    // The order exactly mirrors read. If one side changes, files written by the other can no
    // longer be read.
    out.writeInt(compressMethod);
    out.writeInt(cryptMethod);
    out.writeBoolean(fieldnamesOption);
    out.writeBoolean(recordHeaderOption);
    out.writeInt(fields.size());
    for (int i=0;i<fields.size();i++)
      {
      out.writeUTF(fields.get(i).name);
      out.writeInt(fields.get(i).type);
      out.writeInt(fields.get(i).len);
      }
    }
  }
