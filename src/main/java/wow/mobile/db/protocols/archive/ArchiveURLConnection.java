package wow.mobile.db.protocols.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import wow.mobile.compatibility.MobileProcs;
import wow.mobile.db.files.FileArchive;

/**
 * Resolves a URL path to a file inside a FileArchive, preferring the highest numbered archive
 * version.
 */
public class ArchiveURLConnection extends URLConnection{
	
	/*
	 * archive file connection object
	 * */
	FileArchive arc = null;
	
	public ArchiveURLConnection(URL u) {
		
		super(u);
	}
	
	public void connect() throws IOException {
		// open an archive file
		arc=new FileArchive();
		
	}
	
	public void setRequestHeader(String name, String value){
		
	}
	
	public InputStream getInputStream() throws IOException{
		/**
		 * path could be written as:
		 * 1) C:/path/config.testenv/wow_id/..... .... .... .... .... -> simple absolute path
		 * 2) C:/path/config.testenv/wow_id/..... .... {xx;yy;zz} .... -> alternatives, tried in order
		 * 
		 * This is to find out most recent version of specific wow file
		 */
		// connect
		connect();
		// get path from URL object
		String path=getURL().getPath();
		// A path without braces is tried unchanged.
		String newPaths[]={path};
		try{
			// check if file is in range
			if(path.indexOf("{")!=-1){
				// get range
				String first = path.substring(0,path.indexOf("{"));
				// Uses the first '{' and the last '}'. For "a/{x;y}/b" the candidates are "a/x/b",
				// "a/y/b" and then the original path. A parse error keeps just the original path.
				String last = path.substring(path.lastIndexOf("}")+1);
				String tmp=path.substring(path.indexOf("{")+1,path.lastIndexOf("}"));
				// split range into items
				String newPath[]=MobileProcs.splitString(tmp,';',false);
				// create path array
				newPaths = new String[newPath.length+1];
				// create paths
				for(int i=0;i<newPath.length;i++){
					newPaths[i]=first+newPath[i]+last;
				}
				// add the given path as last
				newPaths[newPath.length]=path;
			}
		}catch(Exception e){}
		// try all given paths
		for(int i=0;i<newPaths.length;i++){
			// Any failure for one candidate, such as a missing grandparent directory, moves on to
			// the next candidate.
			try{
				// new path
				String aPath=newPaths[i];
				// create file object
				File file = new File(aPath);
				// get archive name
				String aName = file.getParent();
				// get file name
				String fName = file.getName();
				// create list of versions
				ArrayList list = new ArrayList();
				// get to config directory
				String confDir[] = file.getParentFile().getParentFile().list();
				// get folder name
				String sName = file.getParentFile().getName().toLowerCase();
				// seek for most recent version
				for (int j=0;j<confDir.length;j++) {
					// Entries containing "<folder>.dir" or "<folder>.config" contribute every
					// numeric dot-separated token. For example, "wow_id.dir.12" yields 12.
					// Duplicates are kept once.
					String aFile=confDir[j].toLowerCase();
					// if actual file token is proper
					if (aFile.indexOf(sName+".dir")!=-1 || aFile.indexOf(sName+".config")!=-1) {
						// create tokenizer
						StringTokenizer token = new StringTokenizer(aFile,".");
						// parse tokens
						while (token.hasMoreElements()) {
							// get next token
							String tok = token.nextToken();
							try {
								// parse integer
								Integer version = new Integer(tok);
								if (!list.contains(version)) {
									list.add(version);
								}
							} catch (Exception ex) {}
						}
					}
				}
				// sort list
				Integer versions[] = (Integer[])list.toArray(new Integer[0]);
				Arrays.sort(versions);
				// try all versions starting at highest number
				for (int j=versions.length;j>0;j--) {
					try{
						// open archive file for input on the most recent version
						arc.archiveOpenIn(aName,""+versions[j-1]);
						// recall the given file
						InputStream is = arc.recallFileAsStream(fName);
						// if ok -> return
						if(is!=null){
							return is;
						}else{
							throw new Exception("file not found");
						}
					}catch (Exception ex){
						// close
						arc.close();
					}
				}
				// open archive in default mode
				arc.archiveOpenIn(aName);
				// recall the given file
				InputStream is = arc.recallFileAsStream(fName);
				// if ok -> return
				if(is!=null){
					return is;
				}else{
					throw new Exception("file not found");
				}
			}catch(Exception e){
				// close
				try{arc.close();}catch(Exception ex){}
			}
			
		}
		// special case: do not report .mask, .window and .frame files
		if(path.indexOf(".mask")==-1 && path.indexOf(".window")==-1 && path.indexOf(".frame")==-1){
			System.out.println("Could not load file '"+path+"'");
		}
		// not found
		throw new IOException("file not found");
	}
	
	/**
	 * Closes the archive. A null archive throws, and that is swallowed.
	 */
	public void finalize(){
		// close archive
		try{arc.close();}catch(Exception e){}
	}

}
