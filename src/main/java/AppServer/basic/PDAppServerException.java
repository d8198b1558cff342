/*
 * The checked error of the app server, which carries only a message.
 */
package AppServer.basic;

public class PDAppServerException extends Exception
  {
  public PDAppServerException(String message)
    {
    super(message);
    }
  }
