/*
 * Loads a whole raw table into memory, where its rows are edited as record buffers, and writes it
 * back in full. The file holds the definition head, an int row count, then each row's columns in
 * definition order, with int fields written as ints and text fields as UTF. New rows go through
 * getInsertRow and then appendInsertRow. writeToFile rewrites the whole file from scratch.
 */
package wow.mobile.db.rawdata;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The rows of a raw table. Its .data file holds the record definition, the row count and the
 * rows, an int field as an int and a text field as UTF.
 */
public class RawDataTableBuffer
  {
  RawDataRecordDefinition def;
  /**
   * The row handed out by the last getInsertRow, which appendInsertRow adds. It stays null until
   * getInsertRow is first called.
   */
  RawDataRecordBuffer insertRow=null;
  public Vector<RawDataRecordBuffer> rows=new Vector<RawDataRecordBuffer>();

  public RawDataTableBuffer(RawDataRecordDefinition def)
    {
    this.def=def;
    }

  /**
   * Reads the table that writeToFile wrote to path.
   */
  public RawDataTableBuffer(String path) throws IOException, RawDataException
    {
    DataInputStream in=new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
    try
      {
      def=new RawDataRecordDefinition();
      def.read(in);
      int count=in.readInt();
      for (int r=0;r<count;r++)
        {
        RawDataRecordBuffer row=new RawDataRecordBuffer(def);
        // The row width comes from the definition's field count. An int column is kept as its
        // decimal text, for example 7 becomes "7".
        for (int c=0;c<row.values.length;c++)
          row.values[c]=def.getField(c).getFieldType()==RawDataFieldDefinition.TYPE_INT ? ""+in.readInt() : in.readUTF();
        rows.add(row);
        }
      }
    finally
      {
      in.close();
      }
    }

  public RawDataRecordDefinition getDefinition()
    {
    return def;
    }

  public RawDataRecordBuffer getInsertRow()
    {
    insertRow=new RawDataRecordBuffer(def);
    return insertRow;
    }

  public void appendInsertRow()
    {
    // Adds the insert row object itself, so later changes to it still show in rows.
    rows.add(insertRow);
    }

  public void writeToFile(String path) throws IOException
    {
    DataOutputStream out=new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
    try
      {
      def.write(out);
      // The count is written before the rows so that the reading constructor knows how many rows
      // to read.
      out.writeInt(rows.size());
      for (int r=0;r<rows.size();r++)
        for (int c=0;c<def.getFieldCount();c++)
          {
          String value=rows.get(r).values[c];
          // Int columns are parsed back from their text. A value that is not a number makes
          // Integer.parseInt throw NumberFormatException.
          if (def.getField(c).getFieldType()==RawDataFieldDefinition.TYPE_INT)
            out.writeInt(Integer.parseInt(value));
          else
            out.writeUTF(value);
          }
      }
    finally
      {
      // Closing flushes the buffered stream, so without it the end of the file could be lost.
      out.close();
      }
    }
  }
