/*
 * Checks whether an update package asks for this conversion and, if so, sets the local
 * configuration entry "contract_info" to "0" and reports success when that value reads back. check
 * scans the zip at root_dir/tmp_basics/basic_system for an update_info.txt entry under an
 * update_install path. On a line containing "readme.txt" it builds a session, opens the
 * datasources through initDataSources, writes the value and reads it back. wasSuccessFull repeats
 * only the open-and-read step. The datasources are cached in fields, and root_dir must be set
 * before initDataSources because their paths are built from it.
 */
package converters.converter_7;

import AppServer.basic.PDAppServerException;
import AppServer.basic.PDAppServerList;
import AppServer.basic.PDAppServerListRow;
import AppServer.basic.PDAppServerRecord;
import AppServer.basic.Session;
import AppServer.display_logic.PDMaskEquivalent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import updater.UpdateConversionInterface;
import updater.UpdateException;
import updater.UpdaterInterface;

public class ConverterClass implements UpdateConversionInterface {
	/**
	 * Read from the updater.root_dir system property at the start of check and wasSuccessFull;
	 * initDataSources builds both datasource paths from it.
	 */
	String root_dir = "";
	/**
	 * The list and record are created on first use by initDataSources and then reused; the list
	 * answers filtered lookups, the record performs inserts and edits.
	 */
	PDAppServerList configurationList = null;
	PDAppServerRecord configurationRecord = null;

	/**
	 * @see updater.UpdateConversionInterface#check(UpdaterInterface)
	 */
	public boolean check(UpdaterInterface uif) throws UpdateException {
		ZipFile zip = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		InputStream is = null;
		/*
		 * 1. search update_install/.../update_info.txt in /tmp_basics/basic_system for a line with "readme.txt"
		 * 2. set CONFIGURATION_STA.contract_info to 0 and check that it reads back as "0"
		 */
		try {
			root_dir = System.getProperty("updater.root_dir");
			zip = new ZipFile(root_dir + "/tmp_basics/basic_system");
			Enumeration entries = zip.entries();
			while(entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry)entries.nextElement();
				// Names are lowercased before matching, so an entry such as
				// "Update_Install/UPDATE_INFO.TXT" also matches.
				String name=entry.getName().toLowerCase();
				if (name.indexOf("update_install")!=-1 && name.endsWith("update_info.txt")) {
					is = zip.getInputStream(entry);
					isr = new InputStreamReader(is);
					br = new BufferedReader(isr);
					// Each line containing "readme.txt" triggers a write and read-back; the method
					// returns true as soon as one yields "0", otherwise scanning continues.
					while(br.ready()) {
						String line = br.readLine();
						if (line.indexOf("readme.txt")!=-1) {
							Session session = new Session(); //Create empty session

							session.addParam("root_dir",root_dir); // Set root_dir
							initDataSources(session);			
							// setConfigurationParameter catches and prints its own exceptions, so
							// a failed write shows up only as the read-back below not returning
							// "0".
							setConfigurationParameter();
							String storageConfig = getConfigurationParameter();
							if ("0".equals(storageConfig)) {
								return true;
							}
						}
					}
				}
			}
			// Reached when no entry or line matched, or when every read-back returned something
			// other than "0".
			return false;
		} catch (Exception ex) {
			uif.logToFile("ERROR Converter_2 in check: An error has occured for write versions.dat");
			ex.printStackTrace();
			return false;
		} finally {
			// Each resource is closed separately and close errors are ignored, so one failing
			// close does not stop the zip from being closed.
			if (is!=null) try { is.close();} catch (java.io.IOException e) {}
			is = null;
			if (isr!=null) try { isr.close();} catch (java.io.IOException e) {}
			isr = null;
			if (br!=null) try { br.close();} catch (java.io.IOException e) {}
			br = null;
			if (zip!=null) try { zip.close();} catch (java.io.IOException e) {}
			zip=null;
		}
	}

	/**
	 * @see updater.UpdateConversionInterface#commit(UpdaterInterface)
	 */
	public void commit(UpdaterInterface uif) throws UpdateException {
	}

	/**
	 * @see updater.UpdateConversionInterface#rollBack(UpdaterInterface)
	 */
	public void rollBack(UpdaterInterface uif) throws UpdateException {
	}

	/**
	 * @see updater.UpdateConversionInterface#getOrderNumber(UpdaterInterface)
	 */
	public int getOrderNumber(UpdaterInterface uif) throws UpdateException {
		return 0;
	}

	/**
	 * @see updater.UpdateConversionInterface#getDependencies(UpdaterInterface)
	 */
	public int[] getDependencies(UpdaterInterface uif) throws UpdateException {
		return new int[0];
	}

   /**
	* @see updater.UpdateConversionInterface#wasSuccessFull(UpdaterInterface)
	*/
	public boolean wasSuccessFull(UpdaterInterface uif) throws UpdateException {
		try {
			// Unlike check, nothing is written here; any exception, or a value other than "0",
			// counts as not successful.
			root_dir = System.getProperty("updater.root_dir");
			Session session = new Session(); //Create empty session

			session.addParam("root_dir",root_dir); // Set root_dir
			initDataSources(session);			
			String storageConfig = getConfigurationParameter();
			if ("0".equals(storageConfig)) {
				return true;
			}
			else {
				return false;
			}
		}
		catch (Exception e) {
			return false;
		}
	}
	

	/**
	 * @see updater.UpdateConversionInterface#runConversion(UpdaterInterface)
	 */
	public boolean runConversion(UpdaterInterface uif) throws UpdateException {
			return false;
	}


	private void initDataSources(Session session) throws PDAppServerException {
		// Each datasource is described through system properties keyed by its name, set just
		// before the lookup that uses that name. With root_dir "/opt/app" the object name becomes
		// "LOCALDB:/opt/app\data\CONFIGURATION_STA".
		if (configurationList==null) {
			System.setProperty("WOW_ConfigurationList.datasourcetype","localdb");
			System.setProperty("WOW_ConfigurationList.objectname","LOCALDB:" + root_dir + "\\data\\CONFIGURATION_STA");
			System.setProperty("WOW_ConfigurationList.neededfields","USER_ID;CONFIG_NAME;CONFIG_VALUE");
			configurationList = PDMaskEquivalent.getListDatasource(session,"WOW_ConfigurationList");
		}
		
		if (configurationRecord == null) {
			System.setProperty("WOW_ConfigurationRecord.datasourcetype","localdb");
			System.setProperty("WOW_ConfigurationRecord.objectname","LOCALDB:" + root_dir + "\\data\\CONFIGURATION_STA");
			System.setProperty("WOW_ConfigurationRecord.neededfields","USER_ID;CONFIG_NAME;CONFIG_VALUE");
			configurationRecord = PDMaskEquivalent.getRecordDatasource(session,"WOW_ConfigurationRecord");
		}
	}

	/**
	 * Sets the configuration entry "contract_info" to "0", creating it if missing.
	 */
	public void setConfigurationParameter() {
		try {
			configurationList.disableLanguageFilter();
			configurationList.clearFilter();
			// Only rows whose CONFIG_NAME equals "contract_info" are fetched, starting at index 0
			// with -1 passed as the end.
			configurationList.setFilter("CONFIG_NAME",PDAppServerList.FILTER_EQUAL, new String[] {"contract_info"});
			PDAppServerListRow rows[] = configurationList.getBlockDataByIndex(0, -1);
			// No row inserts the entry with "0", exactly one row is edited by its row_id, and more
			// than one throws, which is caught below so the existing rows stay unchanged.
			if (rows.length == 0) {
				configurationRecord.newRecord(
					new String[] { "CONFIG_NAME","CONFIG_VALUE" },
					new String[] { "contract_info","0" },0);
			}
			else {
				if (rows.length == 1) {
					configurationRecord.editRecord(rows[0].row_id,
						new String[] { "CONFIG_NAME","CONFIG_VALUE" },
						new String[] { "contract_info","0" });
				}
				else {
					throw new Exception();
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the value of "contract_info", or an empty string if it is not found exactly once.
	 */
	public String getConfigurationParameter() {
		try {
			configurationList.clearFilter();
			configurationList.setFilter("CONFIG_NAME",PDAppServerList.FILTER_EQUAL, new String[] {"contract_info"});
			PDAppServerListRow rows[] = configurationList.getBlockDataByIndex(0, -1);
			// Returns "" for no match, for duplicates and on any failure, so callers comparing
			// against "0" treat all of these as not done.
			if (rows.length != 1) {
				return "";
			}
			else {
				return rows[0].getData("CONFIG_VALUE");
			}
		} catch (Exception ex) {
			return "";
		}
	}

}
