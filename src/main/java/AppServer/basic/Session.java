package AppServer.basic;

import java.util.Hashtable;

/**
 * A user's session: its template styles, language and parameters.
 */
public class Session extends PDBasicObject
  {
  public String templateStyle="";
  public String templateBaseStyle="";
  public int languageID=0;
  public Hashtable<String,String> params=new Hashtable<String,String>();

  public void addParam(String name,String value)
    {
    params.put(name,value);
    }
  }
