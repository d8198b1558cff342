/*
 * Tests the list and record data sources end to end against a six-row ITEMS table that is written
 * fresh to a temporary folder before each test. Sources are built through PDMaskEquivalent from
 * system properties, so each test sets the L, R or X properties it needs. The checks cover value
 * filters, paging, the language filter, appending and editing rows, master-detail rendering, field
 * length limits and the refusal of non-local sources.
 */
package AppServer.basic;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import AppServer.display_logic.PDMaskEquivalent;
import wow.mobile.db.rawdata.RawDataException;
import wow.mobile.db.rawdata.RawDataRecordBuffer;
import wow.mobile.db.rawdata.RawDataRecordDefinition;
import wow.mobile.db.rawdata.RawDataTableBuffer;

public class DataSourceTest
  {
  @Rule
  public TemporaryFolder tmp=new TemporaryFolder();
  Session session=new Session();
  RawDataTableBuffer table;

  /**
   * A table ITEMS of rows RecordId, MasterId, NAME, LANGUAGE_ID.
   */
  @Before
  public void writeTable() throws Exception
    {
    RawDataRecordDefinition def=new RawDataRecordDefinition();
    def.addField("RecordId",5,4);
    def.addField("MasterId",5,4);
    def.addField("NAME",9,10);
    def.addField("LANGUAGE_ID",5,4);
    table=new RawDataTableBuffer(def);
    // The columns are RecordId, MasterId, NAME and LANGUAGE_ID. Row 6 has language 1, so the
    // session's default languageID of 0 hides it while the language filter is on.
    Object[][] rows={{1,0,"a",0},{2,0,"b",0},{3,1,"c",0},{4,2,"d",0},{5,2,"e",0},{6,2,"f",1}};
    for (int i=0;i<rows.length;i++)
      {
      RawDataRecordBuffer row=table.getInsertRow();
      row.setInt(0,(Integer)rows[i][0]);
      row.setInt(1,(Integer)rows[i][1]);
      row.setString("NAME",(String)rows[i][2]);
      row.setInt("LANGUAGE_ID",(Integer)rows[i][3]);
      table.appendInsertRow();
      }
    table.writeToFile(tmp.getRoot()+"/ITEMS.data");
    }

  PDAppServerList list(String neededFields) throws PDAppServerException
    {
    System.setProperty("L.datasourcetype","localdb");
    System.setProperty("L.objectname","LOCALDB:"+tmp.getRoot()+"/ITEMS");
    System.setProperty("L.neededfields",neededFields);
    return PDMaskEquivalent.getListDatasource(session,"L");
    }

  String names(PDAppServerListRow[] rows)
    {
    String out="";
    for (int i=0;i<rows.length;i++)
      out+=rows[i].row_id+rows[i].getData("NAME");
    return out;
    }

  @Test
  public void listFiltersAndReadsBlocks() throws Exception
    {
    PDAppServerList list=list("RecordId;NAME");
    assertEquals("1a2b3c4d5e",names(list.getBlockDataByIndex(0,-1)));
    // Start 1 skips the first match, 1a, and count 2 stops after 2b and 3c.
    assertEquals("2b3c",names(list.getBlockDataByIndex(1,2)));
    list.setFilter("NAME",PDAppServerList.FILTER_EQUAL,new String[]{"b","d","f"});
    // Only 2b and 4d are returned. f is in the value list, but the language filter still drops row
    // 6.
    assertEquals("2b4d",names(list.getBlockDataByIndex(0,-1)));
    list.disableLanguageFilter();
    // Filters stack. NAME in {b,d,f} together with MasterId 2 leaves rows 4 and 6, and row 6 now
    // passes because the language filter is off.
    list.setFilter("MasterId",PDAppServerList.FILTER_EQUAL,new String[]{"2"});
    assertEquals("4;d\n6;f\n",list.show(new Hashtable()));
    list.clearFilter();
    // clearFilter removes only the value filters. The language filter stays off, so all six rows
    // come back.
    assertEquals(6,list.getBlockDataByIndex(0,-1).length);
    try
      {
      list.setFilter("NAME",PDAppServerList.FILTER_LIKE,new String[]{"a"});
      fail("only FILTER_EQUAL");
      }
    catch (PDAppServerException e){}
    try
      {
      // A needed field that the table lacks makes the block read fail, not the building of the
      // source.
      list("NAME;PRICE").getBlockDataByIndex(0,-1);
      fail("PRICE is missing");
      }
    catch (PDAppServerException e){}
    }

  @Test
  public void recordWritesNewAndEditedRows() throws Exception
    {
    System.setProperty("R.datasourcetype","localdb");
    System.setProperty("R.objectname","LOCALDB:"+tmp.getRoot()+"/ITEMS");
    System.setProperty("R.neededfields","NAME");
    PDAppServerRecord record=PDMaskEquivalent.getRecordDatasource(session,"R");
    // The highest RecordId is 6, so the new row gets 7 with MasterId 2, and "7" becomes the
    // record's value.
    record.newRecord(new String[]{"NAME"},new String[]{"new"},2);
    assertEquals("new\n",record.show(null));
    record.editRecord(1,new String[]{"NAME"},new String[]{"edited"});
    PDAppServerList list=list("NAME;MasterId");
    list.setFilter("NAME",PDAppServerList.FILTER_EQUAL,new String[]{"new","edited"});
    // Rows come in file order, so the edited row 1 comes before the appended row 7.
    assertEquals("1edited7new",names(list.getBlockDataByIndex(0,-1)));
    // The second match is the new row, whose MasterId was set to 2.
    assertEquals("2",list.getBlockDataByIndex(1,1)[0].getData("MasterId"));
    try
      {
      record.editRecord(99,new String[]{"NAME"},new String[]{"x"});
      fail();
      }
    catch (PDAppServerException e){}
    }

  @Test
  public void masterRendersTheDetailRowsOfItsValue() throws Exception
    {
    PDAppServerList master=list("NAME");
    PDAppServerList detail=list("NAME");
    detail.setMasterSource(master);
    master.setValue("2");
    // The master's value 2 is expected to limit the detail to rows with MasterId 2 in language 0,
    // which are d and e. An empty value gives no output.
    assertEquals("d\ne\n",master.processMasterDetails(new Hashtable()));
    master.setValue("");
    assertEquals("",master.processMasterDetails(new Hashtable()));
    }

  @Test(expected=RawDataException.class)
  public void textLongerThanItsFieldIsRefused() throws Exception
    {
    // NAME has len 10, so an 11-character text is refused.
    table.getInsertRow().setString("NAME","12345678901");
    }

  @Test(expected=PDAppServerException.class)
  public void onlyLocalTablesAreSources() throws Exception
    {
    // The objectname is valid, so only the datasourcetype check rejects this source.
    System.setProperty("X.datasourcetype","sql");
    System.setProperty("X.objectname","LOCALDB:"+tmp.getRoot()+"/ITEMS");
    PDMaskEquivalent.getListDatasource(session,"X");
    }
  }
