package wow.mobile.db;

/**
 * A field of a table's .config description: its name, its column in the raw record, its options,
 * its type and its default value.
 */
public class AppServerFieldDesc
  {
  String name;
  int column;
  int options;
  int type;
  String defaultValue;

  public AppServerFieldDesc(String name,int column,int options,int type,String defaultValue)
    {
    this.name=name;
    this.column=column;
    this.options=options;
    this.type=type;
    this.defaultValue=defaultValue;
    }
  }
