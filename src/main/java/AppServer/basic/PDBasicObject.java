package AppServer.basic;

import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base of the server's objects: static helpers for parsing settings and for logging.
 */
public class PDBasicObject
  {
  public static boolean getBool(String s)
    {
    return "true".equalsIgnoreCase(s);
    }

  public static int getInt(String s)
    {
    return getInt(s,0);
    }

  public static int getInt(String s,int fallback)
    {
    try
      {
      return Integer.parseInt(s.trim());
      }
    catch (Exception e)
      {
      return fallback;
      }
    }

  public static double getDouble(String s)
    {
    try
      {
      return Double.parseDouble(s.trim());
      }
    catch (Exception e)
      {
      return 0;
      }
    }

  /**
   * Splits s at any of the delimiters. Tokens are trimmed and empty ones dropped; null gives an
   * empty array.
   */
  public static String[] getStringArray(String s,String delimiters)
    {
    Vector<String> items=new Vector<String>();
    if (s!=null)
      {
      StringTokenizer token=new StringTokenizer(s,delimiters);
      while (token.hasMoreTokens())
        {
        String item=token.nextToken().trim();
        if (item.length()>0)
          items.add(item);
        }
      }
    return items.toArray(new String[0]);
    }

  /**
   * Milliseconds of date read with the SimpleDateFormat pattern, not lenient. 0 when it does not
   * parse.
   */
  public static long convertDateToLong(String date,String pattern)
    {
    try
      {
      SimpleDateFormat format=new SimpleDateFormat(pattern);
      format.setLenient(false);
      return format.parse(date).getTime();
      }
    catch (Exception e)
      {
      return 0;
      }
    }

  /**
   * Levels 1 and 2 are always printed, level 3 only while the system property development_mode
   * is true.
   */
  public static void log(int id,String className,String method,int level,String message)
    {
    if (level<3 || getBool(System.getProperty("development_mode")))
      System.out.println("Log:... ["+className+"."+method+"] "+message);
    }
  }
