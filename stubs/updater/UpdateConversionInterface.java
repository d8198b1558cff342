// Stand-in for the updater program that loads the converters: the interface a converter implements.
package updater;

public interface UpdateConversionInterface
  {
  public boolean check(UpdaterInterface uif) throws UpdateException;

  public boolean runConversion(UpdaterInterface uif) throws UpdateException;

  public boolean wasSuccessFull(UpdaterInterface uif) throws UpdateException;

  public void commit(UpdaterInterface uif) throws UpdateException;

  public void rollBack(UpdaterInterface uif) throws UpdateException;

  public int[] getDependencies(UpdaterInterface uif) throws UpdateException;
  }
