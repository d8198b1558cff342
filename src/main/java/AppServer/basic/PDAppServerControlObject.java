package AppServer.basic;

/**
 * A control with a value, such as the selected record of a data source.
 */
public class PDAppServerControlObject extends PDBasicObject
  {
  protected String value="";
  protected boolean cleared=false;

  public void setValue(String value)
    {
    this.value=value;
    }
  }
