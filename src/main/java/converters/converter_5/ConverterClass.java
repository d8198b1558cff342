package converters.converter_5;

import AppServer.basic.PDAppServerList;
import AppServer.basic.PDAppServerListRow;
import AppServer.basic.PDBasicObject;
import AppServer.basic.Session;
import AppServer.display_logic.PDMaskEquivalent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import updater.UpdateConversionInterface;
import updater.UpdateException;
import updater.UpdaterInterface;

import wow.mobile.db.AppServerFieldDesc;
import wow.mobile.db.AppServerRecordDesc;
import wow.mobile.db.DBException;
import wow.mobile.db.rawdata.RawDataException;
import wow.mobile.db.rawdata.RawDataFieldDefinition;
import wow.mobile.db.rawdata.RawDataRecordBuffer;
import wow.mobile.db.rawdata.RawDataRecordDefinition;
import wow.mobile.db.rawdata.RawDataTableBuffer;

public class ConverterClass implements UpdateConversionInterface
{
  private String root_dir = "";   // initialized while check

	/**
	 * Check if this update has to done. 
	 *
	 */
   public boolean check(UpdaterInterface uif) throws UpdateException
	 {
   	try
   	{
      // Read the definition of the current configuration table.
    	root_dir = System.getProperty("updater.root_dir");
      RawDataRecordDefinition recordDefinition = new RawDataRecordDefinition();
    	recordDefinition.readConfigurationFromFile(root_dir + "\\data\\CONFIGURATION_STA.data");
    	
    	RawDataFieldDefinition fieldDefinition = recordDefinition.getField(recordDefinition.getColNoForName("CONFIG_NAME"));
    	/*
    	 * Check conversion need with the field length of the CONFIG_NAME field.
    	 * only if this length is equal to 15 => conversion is needed
    	 */
    	if (fieldDefinition.getFieldLen() != 15)
    	{
    		return false;
    	}
   		return true; 
   	}
   	catch (Exception ex)
   	{
   		// Any failure while reading the definition, such as a missing file or missing field,
   		// counts as "no conversion needed".
   		uif.logToFile("ERROR Converter_5: An error has occured for check  Field Length ");
   		return false;
   	}
	}

	/**
	 * Commit your updates.
	 * Be aware that rollback must be possible until commit was called.
	 *
	 */
	public void commit(UpdaterInterface uif) throws UpdateException
	{
	  // Deleting the backups ends any chance of rolling back, so this must only run once the
	  // converted table is accepted.
	  if (this.configurationConfigNew != null)
	  {
	    this.configurationConfigNew.delete();
	  }
	  if (this.configurationDataNew != null)
	  {
	    this.configurationDataNew.delete();
	  }
	}
	
	/**
	 * Rollback your updates.
	 * Calling this method indicates that something during update process failed.
	 */
	public void rollBack(UpdaterInterface uif) throws UpdateException
	{
		// The rewritten files are deleted before the backups are renamed back, because renameTo
		// onto an existing file may fail. A file is only deleted if its backup exists, so a failed
		// rename or a runConversion that never ran leaves the original in place.
		if ((this.configurationConfigNew != null) && this.configurationConfigNew.exists())
		{
		  this.configurationConfig.delete();
		}
		if ((this.configurationDataNew != null) && this.configurationDataNew.exists())
		{
		  this.configurationData.delete();
		}
		if ((this.configurationConfigNew != null) && (this.configurationConfig != null))
		{
			this.configurationConfigNew.renameTo(this.configurationConfig);
		}
		if ((this.configurationDataNew != null) && (this.configurationData != null))
		{
		  this.configurationDataNew.renameTo(this.configurationData);
		}
	}
	
	
	/**
	 * Here other converters have to be included which has to be run before this converter.
	 * You can also add other converters which has used to run after this converter, 
	 * but you have to check if this other converter really exists on you system.
	 * E.g.: if this is a converter which has to run after Reference 1 =>
	 *       test if reference has been installed on your system. 
	 *       If not you can safely put this converter on the list.
	 */
	public int[] getDependencies(UpdaterInterface uif) throws UpdateException
	{
		// This converter does not depend on any other converter.
		return new int[0];
	}
	
  /**
   * Checks whether the CONFIG_NAME field of the configuration table has the new length.
   */
  public boolean wasSuccessFull(UpdaterInterface uif) throws UpdateException
  {
    try
    {
      // Read the definition of the current configuration table.
      root_dir = System.getProperty("updater.root_dir");
      RawDataRecordDefinition recordDefinition = new RawDataRecordDefinition();
      recordDefinition.readConfigurationFromFile(root_dir + "\\data\\CONFIGURATION_STA.data");
      
      RawDataFieldDefinition fieldDefinition = recordDefinition.getField(recordDefinition.getColNoForName("CONFIG_NAME"));
      /*
       * Check the result with the field length of the CONFIG_NAME field.
       * if this length is not equal to 50 => conversion was not successful
       */
      if (fieldDefinition.getFieldLen() != 50)
      {
        return false;
      }
      return true; 
    }
    catch (Exception ex)
    {
      uif.logToFile("ERROR Converter_5: An error has occured for check  Field Length ");
      return false;
    }
  }

  private File configurationConfig = null;  // needed for change CONFIGURATION_STA
  private File configurationData = null;    // needed for change CONFIGURATION_STA
  private File configurationConfigNew = null; // backup file of CONFIGURATION_STA
  private File configurationDataNew = null;  // backup file of CONFIGURATION_STA

  /**
   * Converts the configuration table of the currently used database.
   */
	public boolean runConversion(UpdaterInterface uif) throws UpdateException
	{
		try
		{
			/*
			 * Getting the configuration table and write it out in a new format. As well the new configuration entries where added.
			 */
		  if ("".equals(this.root_dir))
		  {
		    this.root_dir = System.getProperty("updater.root_dir");
		  }
	    
	    Session session = new Session();
	    session.addParam("root_dir", this.root_dir);
      // read from WOW_ConfigurationList
      System.setProperty("WOW_ConfigurationList.datasourcetype", "localdb");
      System.setProperty("WOW_ConfigurationList.neededfields", "CONFIG_NAME;CONFIG_VALUE;USER_ID");
      System.setProperty("WOW_ConfigurationList.objectname", "LOCALDB:" + this.root_dir + "\\data\\CONFIGURATION_STA");
      PDAppServerList WOW_ConfigurationList = PDMaskEquivalent.getListDatasource(session, "WOW_ConfigurationList");
      WOW_ConfigurationList.disableLanguageFilter(); 
      WOW_ConfigurationList.clearFilter();
      // All rows are read through the datasource before the files are renamed below, because
      // afterwards nothing remains under the original names to read from.
      PDAppServerListRow[] rows = WOW_ConfigurationList.getBlockDataByIndex(0, -1);
      // The millisecond stamp keeps the backup names distinct between runs, e.g.
      // "CONFIGURATION_STA.data.backup_<millis>".
      String timeStamp = "" + System.currentTimeMillis();
      this.configurationConfig = new File(this.root_dir + "\\data\\CONFIGURATION_STA.config");
      this.configurationData = new File(this.root_dir + "\\data\\CONFIGURATION_STA.data");
      this.configurationConfigNew = new File(this.root_dir + "\\data\\CONFIGURATION_STA.config.backup_" + timeStamp);
      this.configurationDataNew = new File(this.root_dir + "\\data\\CONFIGURATION_STA.data.backup_" + timeStamp);
      // The original config file is moved aside under a backup name rather than copied, so
      // rollBack can restore it by renaming and commit can discard it by deleting. The data file
      // is renamed only if this first rename succeeded.
      if (this.configurationConfig.renameTo(this.configurationConfigNew))
      {
        if (this.configurationData.renameTo(this.configurationDataNew))
        {
          try
          {
	          FileInputStream fis = new FileInputStream(this.root_dir + "\\start_wow.lax");
	          Properties start_wow = new Properties();
	          start_wow.load(fis);
	          fis.close();

          	RawDataRecordDefinition rawdef_CONFIGURATION_STA = this.createRawDefinition_CONFIGURATION_STA();
          	AppServerRecordDesc def_CONFIGURATION_STA = this.createDefinition_CONFIGURATION_STA();
          	RawDataTableBuffer raw_CONFIGURATION_STA = new RawDataTableBuffer(rawdef_CONFIGURATION_STA);
          	
            /*
             * Die Configuration-Werte der Emissions-Devices werden teilweise umbenannt.
             */
            int row_id = 0;
            int user_id = 0;
            boolean is_snooper_active = false;
            // The emission-device reorganisation runs only when start_wow.lax has language=10. A
            // missing key defaults to "0", which means no reorganisation.
            boolean reorg_emission_devices = "10".equals(start_wow.getProperty("language", "0"));
            
            if (reorg_emission_devices)
            {
            	try
            	{
            		File target = new File(this.root_dir + "\\device_ebox_module\\au_saved");
            		if (!target.exists() && !target.mkdirs())
            		{
            			uif.logToFile("converter5 ERROR cannot create dir=" + root_dir + "\\device_ebox_module\\au_saved");
            		}
            		// EBOX-Dateien verschieben
                this.copyAndDelete(uif, this.root_dir + "\\emission_n_module\\au_saved\\bigService.rep", this.root_dir + "\\device_ebox_module\\au_saved\\bigService.rep");
                this.copyAndDelete(uif, this.root_dir + "\\emission_n_module\\au_saved\\smallService.rep", this.root_dir + "\\device_ebox_module\\au_saved\\smallService.rep");
                this.copyAndDelete(uif, this.root_dir + "\\emission_n_module\\au_saved\\smallDieselService.rep", this.root_dir + "\\device_ebox_module\\au_saved\\smallDieselService.rep");
                // Alte Verzeichnisse löschen
                this.deleteRecursiv(uif, this.root_dir + "\\emission_n_module\\bedienung");
                this.deleteRecursiv(uif, this.root_dir + "\\emission_n_module\\E_Box_Tester");
                this.deleteRecursiv(uif, this.root_dir + "\\emission_n_module\\wizards");
            	}
            	catch (Exception e)
            	{
            		// File moves are best effort: a failure is logged and the table conversion
            		// still proceeds.
            		uif.logToFile("converter5 ERROR cannot move files. root_dir=" + root_dir);
            	}
            	// in wuerth_auto.modules müssen 5 neue (oder verschobene) Devices aufgenommen werden.
            	try
            	{
            		String wm_name = this.root_dir + "\\wuerth_auto.modules";
            		FileInputStream wmfis = new FileInputStream(wm_name);
            		Properties wmp = new Properties(); 
            		wmp.load(wmfis);
            		wmfis.close();

            		wmp.setProperty("device_simulator_module"	, "device_simulator_module.properties");
            		wmp.setProperty("device_dtb_module"		, "device_dtb_module.properties");
              	wmp.setProperty("device_ebox_module"		, "device_ebox_module.properties");
              	wmp.setProperty("device_snooper_module"	, "device_snooper_module.properties");
              	wmp.setProperty("device_wda3_module" 		, "device_wda3_module.properties");

              	// Properties.store rewrites the whole file, so existing comments and ordering are
              	// lost. Existing keys are kept, and the five device keys are overwritten if
              	// already present.
              	FileOutputStream fos = new FileOutputStream(wm_name);
            		wmp.store(fos, "");
            		fos.close();
            	}
            	catch (Exception ex)
            	{
       				uif.logToFile("converter5 ERROR cannot add property to wuerth_auto.modules.");
            	}
            }
            /*
             * loop trough to get all data from table
             */
          	for (int i = 0;i<rows.length;i++)
          	{
          		// row_id and user_id keep the last row's values after the loop. The four new
          		// entries use the ids that follow it, e.g. last row_id 40 gives 41..44, and they
          		// take the last row's USER_ID. With no rows, they get ids 1..4 and USER_ID 0.
          		row_id = rows[i].row_id;
          		user_id = PDBasicObject.getInt(rows[i].getData("USER_ID"));
          		String config_name = rows[i].getData("CONFIG_NAME");
          		String config_value = rows[i].getData("CONFIG_VALUE");
              /*
               * write new file from configuration table
               * do some changes for the E-box modul
               */
          		if (reorg_emission_devices)
          		{
          			// These two leak-test dates are stored as ddMMyyyy, while the service dates
          			// below use dd.MM.yyyy. Both are replaced by the long returned from
          			// convertDateToLong.
          			if ("L_LEAK_H".equals(config_name) || "L_LEAKT".equals(config_name))
                {
          			  uif.logToFile("Converter5 " + config_name+"="+config_value);
                  config_value = ""+PDBasicObject.convertDateToLong(config_value, "ddMMyyyy");
                  uif.logToFile("Converter5 " + config_name+"="+config_value);
                }
          			if ("LS_DSERV".equals(config_name) || "NS_DSERV".equals(config_name) || "LS_SERV".equals(config_name) || "NS_SERV".equals(config_name) || "LB_SERV".equals(config_name) || "NB_SERV".equals(config_name))
          			{
                  uif.logToFile("Converter5 " + config_name+"="+config_value);
                  config_value = ""+PDBasicObject.convertDateToLong(config_value, "dd.MM.yyyy");
                  uif.logToFile("Converter5 " + config_name+"="+config_value);
                }
          			else if ("AUEOBD_H".equals(config_name))
          			{
          			  uif.logToFile("Converter5 " + config_name+"="+config_value);
                  // is_snooper_active is only known after the loop, which is why the rpm and temp
                  // entries are appended afterwards.
                  if ("200".equals(config_value) || "201".equals(config_value))
                    is_snooper_active = true;
                }
          			else if ("AU_TRIGG".equals(config_name))
          			{
          			  uif.logToFile("Converter5 " + config_name+"="+config_value);
          			  // Any AU_TRIGG value other than 2, 3, 4 or 7, including empty, becomes the
          			  // TRIGGER_GRIPPER setting.
          			  if ("2".equals(config_value))
          	        config_value = "1|2|4|2|BATTERY|false|true|false|true";
          			  else if ("3".equals(config_value))
          	        config_value = "1|3|4|3|TD|false|false|false|true";
          			  else if ("4".equals(config_value))
          	        config_value = "1|4|4|4|CLAMP1|false|false|false|true";
          			  else if ("7".equals(config_value))
          	        config_value = "1|7|1|7|PIEZO|false|false|false|true";
          			  else
          	        config_value = "1|6|1|6|TRIGGER_GRIPPER|false|true|true|true";
          			  uif.logToFile("Converter5 " + config_name+"="+config_value);
          			}
          		}
              // Columns 0 and 1 are RecordId and MasterId, in the order of the raw definition.
              // MasterId is always 0.
              RawDataRecordBuffer row = raw_CONFIGURATION_STA.getInsertRow();
              row.setInt(0,row_id);
              row.setInt(1,0);
              // Renamed names are at most 35 characters long, which needs the widened 50-character
              // CONFIG_NAME field.
              row.setString("CONFIG_NAME",reorg_emission_devices ? this.replaceConfigName(config_name) : config_name);
              row.setString("CONFIG_VALUE",config_value);
              row.setInt("USER_ID",user_id);
              raw_CONFIGURATION_STA.appendInsertRow();
        	}
        	/*----------------------------------------------------------------------------------------------
        	 * add new entrys to configuration table
        	 *---------------------------------------------------------------------------------------------*/
          row_id++;
          this.addNewConfigurationEntry(raw_CONFIGURATION_STA, row_id, "ei_device_gas", "1", user_id);
          row_id++;
          this.addNewConfigurationEntry(raw_CONFIGURATION_STA, row_id, "ei_device_smoke", "1", user_id);
          row_id++;
          this.addNewConfigurationEntry(raw_CONFIGURATION_STA, row_id, "ei_device_rpm", is_snooper_active ? "1|8|" : "1|", user_id);
          row_id++;
          this.addNewConfigurationEntry(raw_CONFIGURATION_STA, row_id, "ei_device_temp", is_snooper_active ? "1|8|" : "1|", user_id);
          // save the configuration table
        	def_CONFIGURATION_STA.saveToFile(this.root_dir + "\\data\\CONFIGURATION_STA.config");
          raw_CONFIGURATION_STA.writeToFile(this.root_dir + "\\data\\CONFIGURATION_STA.data");
          uif.logToFile("Converter5 runconversion done. Result OK. ");
          }
          catch (Exception ex)
          {
            // Only the message of the inner exception is kept. The stack trace logged below is
            // that of this wrapping exception.
            throw new Exception("Could not write the new CONFIGURATION_STA ! " + ex.getMessage());
          }
        }
        else
        {
          throw new Exception("Could not rename the CONFIGURATION_STA.data-file"); 
        }
      }
      else
      {
        throw new Exception("Could not rename the CONFIGURATION_STA.config-file"); 
      }
      // The new table is re-read through the same datasource. If it cannot be read, the method
      // returns false instead of accepting the new files.
      try
      {
        PDAppServerList WOW_ConfigurationList_test = PDMaskEquivalent.getListDatasource(session, "WOW_ConfigurationList");
        WOW_ConfigurationList_test.disableLanguageFilter(); 
        WOW_ConfigurationList_test.clearFilter();
        WOW_ConfigurationList_test.getBlockDataByIndex(0, -1);
      }
      catch (Exception ex)
      {
        throw new Exception("Error runConversion: the check from CONFIGURATION_STA found an error! " + ex.getMessage());
      } 
      // if everything was okay =>
      return true;
		}
		catch (Exception ex)
    {
		  // Every failure is logged with its stack trace and reported as false rather than as an
		  // UpdateException.
		  StringBuffer buffer = new StringBuffer();
		  StackTraceElement[] stack = ex.getStackTrace();
		  for (int i = 0;i<stack.length;i++)
		  {
		    buffer.append(stack[i].toString());
		    buffer.append("\r\n");
		  }
      uif.logToFile("ERROR runConversion: " + ex.getMessage() +"\r\n"+buffer.toString());
		  return false;
    }
	}

	 private RawDataRecordDefinition createRawDefinition_CONFIGURATION_STA() throws RawDataException
	 {
  	 // CONFIG_NAME is defined with length 50 here, and check and wasSuccessFull compare against
  	 // that value.
  	 RawDataRecordDefinition recordDefinition = new RawDataRecordDefinition();
	   recordDefinition.setCompressMethod(1);
	   recordDefinition.setCryptMethod(2);
  	 recordDefinition.setFieldnamesOption(true);
  	 recordDefinition.setRecordHeaderOption(false);
  	 
  	 recordDefinition.addField("RecordId", RawDataFieldDefinition.TYPE_INT, 4);
  	 recordDefinition.addField("MasterId", RawDataFieldDefinition.TYPE_INT, 4);
  	 recordDefinition.addField("CONFIG_NAME", RawDataFieldDefinition.TYPE_STRING, 50);
  	 recordDefinition.addField("CONFIG_VALUE", RawDataFieldDefinition.TYPE_TEXT, 150);
  	 recordDefinition.addField("USER_ID", RawDataFieldDefinition.TYPE_INT, 4);
  	 return recordDefinition;
	 }
  	 
	 private AppServerRecordDesc createDefinition_CONFIGURATION_STA() throws RawDataException, DBException
	 {
   	 AppServerRecordDesc appRecordDefinition = new AppServerRecordDesc(101);
   	 appRecordDefinition.addField(new AppServerFieldDesc("CONFIG_NAME", 2, 0, 0, ""));
   	 appRecordDefinition.addField(new AppServerFieldDesc("CONFIG_VALUE", 3, 0, 3, ""));
   	 appRecordDefinition.addField(new AppServerFieldDesc("USER_ID", 4, 0, 1, ""));
   	 return appRecordDefinition;
	 }
	 
	 /**
	  * Replace the old configurtion name to the new one for the CONFIGURATION_STA table.
	  */
	 private String replaceConfigName(String oldName)
	 {
	 	if ("L_LEAKT".equals(oldName))
		{
			return "ebox_leaktest_last_date_succeeded";
		}
	 	else if ("AU_COM".equals(oldName))
		{
			return "ebox_com_port";
		}
		else if ("EI_MOTYP".equals(oldName))
		{
			return "ei_motor_type_selection";
		}
		else if ("L_LEAK_H".equals(oldName))
		{
			return "ebox_leaktest_last_date_hint";
		}
		else if ("LS_SERV".equals(oldName))
		{
			return "ebox_service_date_otto_small_last";
		}
		else if ("NS_SERV".equals(oldName))
		{
			return "ebox_service_date_otto_small_next";
		}
		else if ("LB_SERV".equals(oldName))
		{
			return "ebox_service_date_otto_big_last";
		}
		else if ("NB_SERV".equals(oldName))
		{
			return "ebox_service_date_otto_big_next";
		}
		else if ("LS_DSERV".equals(oldName))
		{
			return "ebox_service_date_diesel_small_last";
		}
		else if ("NS_DSERV".equals(oldName))
		{
			return "ebox_service_date_diesel_small_next";
		}
		else if ("au_no".equals(oldName))
		{
			return "ebox_no_activation";
		}
		else if ("au_notyp".equals(oldName))
		{
			return "ebox_no_typ";
		}
		else if ("au_reali".equals(oldName))
		{
			return "ei_mechanic_realising_last";
		}
		// keep the old one
		return oldName;
	 }
	 
   private void addNewConfigurationEntry(RawDataTableBuffer raw_CONFIGURATION_STA, int row_id, String name, String value, int user_id) throws RawDataException
   {
     RawDataRecordBuffer row = raw_CONFIGURATION_STA.getInsertRow();
     row.setInt(0,row_id);
     row.setInt(1,0);
     row.setString("CONFIG_NAME", name);
     row.setString("CONFIG_VALUE", value);
     row.setInt("USER_ID", user_id);
     raw_CONFIGURATION_STA.appendInsertRow();
	 }
   
   private void copyAndDelete(UpdaterInterface uif, String source, String destination) throws UpdateException
   {
   	// The source is deleted only if the copy reports success. Otherwise it stays in place and the
   	// failure is only logged.
   	if (uif.copy(source, destination, true, true, 10000L))
   		uif.delete(source);
   	else
   		uif.logToFile("converter5 ERROR cannot move file " + source);
   }
   
   /**
    * Entries are deleted before their directory, so the directory is empty by the time it is
    * deleted. A path that does not exist is still passed to uif.delete.
    */
   private void deleteRecursiv(UpdaterInterface uif, String deleteFile) throws UpdateException
   {
     // Check if the delete file is a directory.
     File f = new File(deleteFile);
     if (f.isDirectory())
     {
       File[] files = f.listFiles();
       for (int i = 0;i<files.length;i++)
       {
         this.deleteRecursiv(uif, files[i].getAbsolutePath());
       }
     }
     // Delete the given file or just the current directory.
     uif.delete(f.getAbsolutePath());
   } // deleteRecursive
}
