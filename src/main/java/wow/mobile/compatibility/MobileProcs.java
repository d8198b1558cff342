package wow.mobile.compatibility;

import java.util.Vector;

public class MobileProcs
  {
  /**
   * The items between separators in order, empty items kept, each trimmed when trim is true.
   */
  public static String[] splitString(String s,char separator,boolean trim)
    {
    Vector<String> items=new Vector<String>();
    int start=0;
    for (int i=0;i<=s.length();i++)
      {
      if (i==s.length() || s.charAt(i)==separator)
        {
        String item=s.substring(start,i);
        items.add(trim ? item.trim() : item);
        start=i+1;
        }
      }
    return items.toArray(new String[0]);
    }
  }
