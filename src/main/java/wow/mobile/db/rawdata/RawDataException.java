/*
 * The checked error of raw tables: unknown field names, unsupported types and overlong texts.
 */
package wow.mobile.db.rawdata;

public class RawDataException extends Exception
  {
  public RawDataException(String message)
    {
    super(message);
    }
  }
