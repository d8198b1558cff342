/*
 * A container that accepts controls, each registered under a name.
 */
package AppServer.basic;

public interface PDAppServerControlContainerInterface
  {
  public void registerControl(PDAppServerControlInterface control,String name);
  }
