// Stand-in for the updater program that loads the converters: what it offers a converter.
package updater;

public interface UpdaterInterface
  {
  public void logToFile(String text);

  /**
   * Copies the file source to destination, replacing it when overwrite is true; says whether it
   * did.
   */
  public boolean copy(String source,String destination,boolean overwrite,boolean keepDate,long timeout) throws UpdateException;

  /**
   * Deletes a file or an empty folder.
   */
  public void delete(String path) throws UpdateException;
  }
