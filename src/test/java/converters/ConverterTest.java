/*
 * Tests converters 5 and 7 against a temporary root folder. The @Before writes a five-row
 * CONFIGURATION_STA table and its config file. Each test then drives a converter through check,
 * runConversion, wasSuccessFull, commit or rollBack with an Updater on that root. Afterwards it
 * reads the table back through a localdb list datasource in table() and compares files on disk.
 * The converter 7 tests also need the zipped basic_system that basicSystem writes.
 */
package converters;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import AppServer.basic.PDAppServerList;
import AppServer.basic.Session;
import AppServer.display_logic.PDMaskEquivalent;
import updater.Updater;
import wow.mobile.db.rawdata.RawDataRecordBuffer;
import wow.mobile.db.rawdata.RawDataRecordDefinition;
import wow.mobile.db.rawdata.RawDataTableBuffer;

/**
 * The converters on a root folder, with the updater stand-in as their host. The code names files
 * such as root_dir + "\\data\\CONFIGURATION_STA.data", one file name beside the root on Linux.
 */
public class ConverterTest
  {
  /**
   * Each test gets a fresh folder that is deleted afterwards, so every test starts from the same
   * table bytes.
   */
  @Rule
  public TemporaryFolder tmp=new TemporaryFolder();
  String root;
  Updater uif;
  byte[] oldData;

  /**
   * Because name starts with a backslash, on Linux the file is created beside root in the
   * temporary folder, not inside root.
   */
  void write(String name,String text) throws Exception
    {
    Files.write(new File(root+name).toPath(),text.getBytes());
    }

  /**
   * The old CONFIGURATION_STA, whose CONFIG_NAME holds 15 characters.
   */
  @Before
  public void oldTable() throws Exception
    {
    root=tmp.newFolder("root").getPath();
    // This is the same property Updater.main sets before it runs converters.
    System.setProperty("updater.root_dir",root);
    uif=new Updater(root);
    RawDataRecordDefinition def=new RawDataRecordDefinition();
    def.addField("RecordId",5,4);
    def.addField("MasterId",5,4);
    // The width 15 here is the CONFIG_NAME size the javadoc refers to.
    def.addField("CONFIG_NAME",9,15);
    def.addField("CONFIG_VALUE",10,150);
    def.addField("USER_ID",5,4);
    RawDataTableBuffer table=new RawDataTableBuffer(def);
    // The array holds name/value pairs. Stepping by 2 gives five rows, with RecordId set by index
    // 0 to i+1, that is 1, 3, 5, 7 and 9.
    String[] rows={"L_LEAKT","24122025","LS_SERV","01.02.2024","AU_TRIGG","3","AUEOBD_H","200","AU_COM","COM2"};
    for (int i=0;i<rows.length;i+=2)
      {
      RawDataRecordBuffer row=table.getInsertRow();
      row.setInt(0,i+1);
      row.setString("CONFIG_NAME",rows[i]);
      row.setString("CONFIG_VALUE",rows[i+1]);
      row.setInt("USER_ID",7);
      table.appendInsertRow();
      }
    table.writeToFile(root+"\\data\\CONFIGURATION_STA.data");
    write("\\data\\CONFIGURATION_STA.config","old config");
    // The table is read only after both files are written, so oldData is exactly what a rollback
    // must restore.
    oldData=Files.readAllBytes(new File(root+"\\data\\CONFIGURATION_STA.data").toPath());
    }

  /**
   * The datasource "T" is configured entirely through system properties with the "T." prefix. The
   * object name has no .data extension, and show(null) gives one line per row with the three
   * needed fields joined by ";".
   */
  String table() throws Exception
    {
    System.setProperty("T.datasourcetype","localdb");
    System.setProperty("T.objectname","LOCALDB:"+root+"\\data\\CONFIGURATION_STA");
    System.setProperty("T.neededfields","CONFIG_NAME;CONFIG_VALUE;USER_ID");
    PDAppServerList list=PDMaskEquivalent.getListDatasource(new Session(),"T");
    return list.show(null);
    }

  @Test
  public void converter5ConvertsTheTableAndCommits() throws Exception
    {
    write("\\start_wow.lax","language=10\n");
    write("\\wuerth_auto.modules","base=base.properties\n");
    write("\\emission_n_module\\au_saved\\bigService.rep","report");
    converters.converter_5.ConverterClass converter=new converters.converter_5.ConverterClass();
    assertTrue(converter.check(uif));
    assertTrue(converter.runConversion(uif));
    assertTrue(converter.wasSuccessFull(uif));
    converter.commit(uif);
    // Dates are expected as epoch milliseconds parsed in the default time zone, so they are
    // computed the same way here rather than fixed. The check also covers the renamed and
    // rewritten rows and the four ei_device rows appended with USER_ID 7.
    assertEquals("ebox_leaktest_last_date_succeeded;"+new SimpleDateFormat("ddMMyyyy").parse("24122025").getTime()+";7\n"
      +"ebox_service_date_otto_small_last;"+new SimpleDateFormat("dd.MM.yyyy").parse("01.02.2024").getTime()+";7\n"
      +"AU_TRIGG;1|3|4|3|TD|false|false|false|true;7\nAUEOBD_H;200;7\nebox_com_port;COM2;7\n"
      +"ei_device_gas;1;7\nei_device_smoke;1;7\nei_device_rpm;1|8|;7\nei_device_temp;1|8|;7\n",table());
    assertEquals("report",new String(Files.readAllBytes(new File(root+"\\device_ebox_module\\au_saved\\bigService.rep").toPath())));
    assertFalse(new File(root+"\\emission_n_module\\au_saved\\bigService.rep").exists());
    assertTrue(new String(Files.readAllBytes(new File(root+"\\wuerth_auto.modules").toPath())).contains("device_ebox_module=device_ebox_module.properties"));
    // Backups would appear in the temporary root because of the backslash names, so their absence
    // there shows commit removed them.
    assertFalse(Arrays.toString(tmp.getRoot().list()).contains("backup_"));
    // After a committed run, check is false, so the converter would not run again.
    assertFalse(converter.check(uif));
    }

  @Test
  public void converter5RollsBackAFailedConversion() throws Exception
    {
    converters.converter_5.ConverterClass converter=new converters.converter_5.ConverterClass();
    assertTrue(converter.check(uif));
    // With start_wow.lax missing, runConversion fails.
    assertFalse("no start_wow.lax",converter.runConversion(uif));
    assertFalse(converter.wasSuccessFull(uif));
    converter.rollBack(uif);
    assertArrayEquals(oldData,Files.readAllBytes(new File(root+"\\data\\CONFIGURATION_STA.data").toPath()));
    assertEquals("old config",new String(Files.readAllBytes(new File(root+"\\data\\CONFIGURATION_STA.config").toPath())));
    new File(root+"\\data\\CONFIGURATION_STA.config").delete();
    // A fresh instance is used so nothing from the first run carries over into the second attempt.
    converter=new converters.converter_5.ConverterClass();
    assertFalse("the config file cannot be renamed",converter.runConversion(uif));
    converter.rollBack(uif);
    // This rollBack runs after a conversion that failed before any backup was made, and it still
    // leaves the table unchanged.
    assertArrayEquals("no backup, so the table stays",oldData,Files.readAllBytes(new File(root+"\\data\\CONFIGURATION_STA.data").toPath()));
    }

  void basicSystem(String updateInfo) throws Exception
    {
    new File(root,"tmp_basics").mkdir();
    // The path uses forward slashes, so unlike the backslash names this zip lies inside root.
    ZipOutputStream out=new ZipOutputStream(new FileOutputStream(new File(root,"tmp_basics/basic_system")));
    out.putNextEntry(new ZipEntry("update_install/v1/Update_Info.txt"));
    out.write(updateInfo.getBytes());
    out.close();
    }

  @Test
  public void converter7SetsContractInfoWhenTheUpdateMentionsTheReadme() throws Exception
    {
    basicSystem("files:\nreadme.txt\n");
    assertTrue(new converters.converter_7.ConverterClass().check(uif));
    // check itself writes contract_info with 0;0 after the last old row.
    assertTrue(table().endsWith("AU_COM;COM2;7\ncontract_info;0;0\n"));
    assertTrue("edited, not inserted again",new converters.converter_7.ConverterClass().check(uif));
    // A second check must leave exactly one contract_info line at the end.
    assertTrue(table().endsWith("AU_COM;COM2;7\ncontract_info;0;0\n"));
    assertTrue(new converters.converter_7.ConverterClass().wasSuccessFull(uif));
    }

  @Test
  public void converter7WritesNothingWithoutTheReadme() throws Exception
    {
    basicSystem("files:\nother.txt\n");
    // When the update info does not list readme.txt, check is false and the table file keeps its
    // original bytes.
    assertFalse(new converters.converter_7.ConverterClass().check(uif));
    assertArrayEquals(oldData,Files.readAllBytes(new File(root+"\\data\\CONFIGURATION_STA.data").toPath()));
    assertFalse(new converters.converter_7.ConverterClass().wasSuccessFull(uif));
    }
  }
