/*
 * A control that renders itself as text from request parameters and can be cleared.
 */
package AppServer.basic;

import java.util.Hashtable;

public interface PDAppServerControlInterface
  {
  public String show(Hashtable params) throws PDAppServerException;

  public void clearValue();
  }
