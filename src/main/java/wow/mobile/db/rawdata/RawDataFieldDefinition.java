package wow.mobile.db.rawdata;

/**
 * A field of a raw table: type 5 is an int of len 4, types 9 and 10 are texts of at most len
 * characters.
 */
public class RawDataFieldDefinition
  {
  public static int TYPE_INT=5;
  public static int TYPE_STRING=9;
  public static int TYPE_TEXT=10;

  String name;
  int type;
  int len;

  public RawDataFieldDefinition(String name,int type,int len)
    {
    this.name=name;
    this.type=type;
    this.len=len;
    }

  public int getFieldType()
    {
    return type;
    }

  public int getFieldLen()
    {
    return len;
    }
  }
