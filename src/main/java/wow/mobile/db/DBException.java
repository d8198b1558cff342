/*
 * The checked error of the db layer, for example when saving a table description fails.
 */
package wow.mobile.db;

public class DBException extends Exception
  {
  public DBException(String message)
    {
    super(message);
    }
  }
