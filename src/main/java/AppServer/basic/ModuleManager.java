/*
 * Builds process-wide module registries from a configuration file that maps module names to
 * property files, optionally filtered by two version files. The constructor fills static vectors
 * of names, template URLs, package URLs and application class names. While doing so it replaces
 * the JVM system properties with each module's properties. The static getters only read these
 * vectors, so they are empty until a ModuleManager has been constructed. Each construction appends
 * again to the same vectors.
 */
package AppServer.basic;

import java.io.FileInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class ModuleManager
{
	/**
	 * moduleNames and moduleApplications are appended together for each loaded module, so index i
	 * in both refers to the same module.
	 */
	private static Vector	moduleNames			= new Vector();

	/**
	 * Customization modules' templates sit at the front; getTemplatePaths appends root paths at
	 * the end.
	 */
	private static Vector	moduleTemplates		= new Vector();

	private static Vector	modulePackages		= new Vector();

	private static Vector	moduleApplications	= new Vector();

	public ModuleManager(String root_dir, String module_config_file)
	{
		try
		{
			FileInputStream   					modulesFile;
			Properties        					p;
			Enumeration       					e;
			String            					key, element;
			String            					cust_p = null;			
			
			// Lade Konfigurationsdatei
			modulesFile = new FileInputStream(root_dir+"/"+module_config_file);
			// System properties serve only as lookup defaults here; keys() enumerates just the
			// keys loaded from the file, so only configured modules are walked.
			p = new Properties(System.getProperties());
			p.load(modulesFile);
			modulesFile.close();

			// Filtering applies only when the version files yield at least one module; with none,
			// every configured entry is loaded.
			Vector allowedModules = getNewestModules(root_dir, "versions.dat", "versions_newest.dat");
			if(allowedModules.size() > 0)
			{
				Properties filtered = new Properties();
				Enumeration ii = allowedModules.elements();
				while(ii.hasMoreElements())
				{
					String ele = (String)ii.nextElement();
					// A module listed in the version file but absent from the config gets "" as
					// its file name, so opening root_dir/key/ fails and that module is logged as
					// not loaded.
					filtered.put(ele, p.getProperty(ele, ""));
				}
				p.clear();
				p.putAll(filtered);
			}

			// Lade alle Module, die in der Konfigurationsdatei eingetragen sind
			e = p.keys();
			while(e.hasMoreElements())
			{
				key = (String) e.nextElement();
				element = p.getProperty(key);
				try
				{
					// Example: root_dir "/app", key "billing", element "module.properties" give
					// "/app/billing/module.properties".
					FileInputStream   					propFile = new FileInputStream(root_dir+"/"+key+"/"+element);
					Properties        					prop;
					prop = new Properties(System.getProperties());
					prop.load(propFile);
					propFile.close();

					boolean cust_module;
					if("true".equalsIgnoreCase(prop.getProperty("customization", "false")))
					{
						// Only the last customization module reached is remembered; Properties key
						// order is not defined, so which one that is depends on hashing.
						cust_p = root_dir+"/"+key+"/"+element;
						cust_module = true;
					} else
					{
						// Replaces the whole system property set with prop, whose defaults are the
						// previous set, so each module's properties stack on top of those before
						// it.
						System.setProperties(prop);
						cust_module = false;
					}

					// Lade Template-Archive aus Modul-Property
					String[] template_archives = PDBasicObject.getStringArray(prop.getProperty(key+".template_base"), ",;");
					for(int i=0; i<template_archives.length; i++)
					{
						// Inserting at index 0 puts customization paths ahead of all others; a
						// later customization module lands before an earlier one.
						if(cust_module)
							moduleTemplates.add(0, prepareURL(template_archives[i]));
						else
							moduleTemplates.add(prepareURL(template_archives[i]));
					}

					// Sammle Package-Pfade aus Modul-Property
					String[] packages = Session.getStringArray(prop.getProperty(key+".packages"), ",;");
					for(int i=0; i<packages.length; i++)
					{
						if(cust_module)
							modulePackages.add(0, prepareURL(packages[i]));
						else
							modulePackages.add(prepareURL(packages[i]));
					}

					// The application entry is added even when the property is missing, which
					// keeps it aligned with moduleNames.
					moduleApplications.add(prop.getProperty(key+".application"));
					moduleNames.add(key);
				}
				catch(Exception ex)
				{
					System.out.println("Log:... [COULD NOT LOAD MODULE] "+ex.getMessage());
				}
			}

			// The customization properties are applied once more at the end, so their values win
			// over those set by ordinary modules loaded after them.
			if(cust_p != null)
			{
				try
				{
					FileInputStream cust_props = new FileInputStream(cust_p);
					Properties cust = new Properties(System.getProperties());
					cust.load(cust_props);
					cust_props.close();
					System.setProperties(cust);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

		}
		catch(Exception ex )
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Dient überprüft ob ein Modul aktiv ist
	 * 
	 * @param moduleName Name des Moduls
	 * @return true wenn Modul vorhanden ist, false wenn nicht
	 */
	public static boolean isModuleAvailiable(String moduleName)
	{
		// Only modules whose property file loaded are listed; a failed module never reaches
		// moduleNames.add.
		return moduleNames.contains(moduleName);
	}

	/**
	 * Dient dem Auslesen der Package-Pfade aller geladenen Module
	 * 
	 * @return URL[] - Pfade der einzelnen Module
	 */
	public static URL[] getPackagePaths()
	{
		String[] url_strs = (String[]) ModuleManager.modulePackages.toArray(new String[0]);
		URL[] urls = new URL[url_strs.length];
		for(int i=0; i<url_strs.length; i++)
		{
			try
			{
				// A malformed entry leaves null at its index, so the result keeps the same length
				// as modulePackages.
				urls[i] = new URL(url_strs[i]);
			} catch(Exception ex){}
		}
		return urls;
	}

	public static String[] getTemplatePaths(String[] root_templatePaths)
	{
		// Every call appends the given root paths again to the static list.
		for(int i=0; i<root_templatePaths.length; i++)
			moduleTemplates.add(prepareURL(root_templatePaths[i]));
		return (String[]) moduleTemplates.toArray(new String[0]);
	}

	public static String[] getModuleNames()
	{
		return (String[]) moduleNames.toArray(new String[0]);
	}

	public static String[] getApplicationClassNames()
	{
		return (String[]) moduleApplications.toArray(new String[0]);
	}

	/**
	 * Dient lediglich dem Austausch von Systemvariablen gegen Ihre Werte 
	 * Bsp.: %MY_WORKING_DIR%/classes.zip -> C:/my-chaos-10/classes.zip
	 * 
	 * @param _url
	 * @return Ausgewertete URL
	 */
	public static String prepareURL(String _url)
	{
		// Each call replaces the first %NAME% pair and recurses on the result: with A="/u" and
		// B="lib", "%A%/%B%/x.zip" becomes "/u/%B%/x.zip", then "/u/lib/x.zip". An unset property
		// is inserted as the text "null".
		int start = _url.indexOf("%");
		if(start == -1)
		{
			return _url;
		}
		else
		{
			int end = _url.indexOf("%", start+1);
			return prepareURL(_url.substring(0, start) + System.getProperty(_url.substring(start+1, end)) + _url.substring(end+1));
		}
	}

	/**
	 * Diese Methode liest alle Module aus der Versionsdatei.
	 * Anschließend werden nur die Module übernommen, deren Version mit der aus der neuesten Versionsdatei übereinstimmt.
	 * 
	 * @param root_dir - Verzeichnis der Versionsdateien
	 * @param fileName
	 * @param fileNameNewest
	 * @return Namen der übernommenen Module
	 */
	private Vector<String> getNewestModules(String root_dir, String fileName, String fileNameNewest)
	{
		Vector<String> newestModules = new Vector<String>();
		Properties actualConfig = readPropertiesFile(root_dir+"/"+fileName);
		Properties newestConfig = readPropertiesFile(root_dir+"/"+fileNameNewest);

		// A missing or empty newest file yields an empty vector, which the constructor treats as
		// no filter.
		if(newestConfig.size() > 0)
		{
			Enumeration keys = actualConfig.keys();
			while(keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				String actualVersion = (String) actualConfig.get(key);
				String newestVersion = (String) newestConfig.get(key);
		
				double actualVD = PDBasicObject.getDouble(actualVersion);
				double newestVD = PDBasicObject.getDouble(newestVersion);
		
				// Versions compare as doubles, so "1.10" and "1.1" count as equal.
				if(actualVD == newestVD)
					newestModules.add(key);
			}
			return newestModules;
		}
		else
			return newestModules;
	}

	private Properties readPropertiesFile(String filePath)
	{
		// On a read error the trace is printed and whatever was loaded, possibly nothing, is
		// returned.
		Properties p = new Properties();
		try
		{
			FileInputStream modulesFile = new FileInputStream(filePath);
			p.load(modulesFile);
			modulesFile.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return p;
	}
}
