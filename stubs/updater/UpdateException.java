// Stand-in for the updater program that loads the converters: its exception.
package updater;

public class UpdateException extends Exception
  {
  }
