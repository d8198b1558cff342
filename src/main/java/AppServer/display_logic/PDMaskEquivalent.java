/*
 * Turns the name of a mask data source into a list source or a record source on a local table.
 * Each call reads the source's settings from system properties, so properties that are set just
 * before the call take effect. Both factories share getTable, which rejects any source that is not
 * local before a source object is built.
 */
package AppServer.display_logic;

import AppServer.basic.PDAppServerException;
import AppServer.basic.PDAppServerList;
import AppServer.basic.PDAppServerRecord;
import AppServer.basic.PDBasicObject;
import AppServer.basic.Session;

/**
 * Builds the data sources of a mask from the system properties NAME.datasourcetype ("localdb"),
 * NAME.objectname ("LOCALDB:" + table) and NAME.neededfields (';'-separated).
 */
public class PDMaskEquivalent
  {
  public static PDAppServerList getListDatasource(Session session,String name) throws PDAppServerException
    {
    // A missing neededfields property gives an empty field list, because getStringArray turns null
    // into an empty array.
    return new PDAppServerList(session,getTable(name),PDBasicObject.getStringArray(System.getProperty(name+".neededfields"),";"));
    }

  public static PDAppServerRecord getRecordDatasource(Session session,String name) throws PDAppServerException
    {
    return new PDAppServerRecord(getTable(name),PDBasicObject.getStringArray(System.getProperty(name+".neededfields"),";"));
    }

  private static String getTable(String name) throws PDAppServerException
    {
    String objectname=System.getProperty(name+".objectname","");
    // Both checks must pass. For an objectname of "LOCALDB:/tmp/ITEMS" the table is "/tmp/ITEMS",
    // which the sources then open as /tmp/ITEMS.data.
    if (!"localdb".equals(System.getProperty(name+".datasourcetype")) || !objectname.startsWith("LOCALDB:"))
      throw new PDAppServerException("Datasource "+name+" is not of type localdb.");
    return objectname.substring("LOCALDB:".length());
    }
  }
