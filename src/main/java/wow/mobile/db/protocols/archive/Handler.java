package wow.mobile.db.protocols.archive;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler of the archive: protocol, found by the JVM through the system property
 * java.protocol.handler.pkgs=wow.mobile.db.protocols.
 */
public class Handler extends URLStreamHandler{
	
	protected URLConnection openConnection(URL u) {
		
		return new ArchiveURLConnection(u);
	}

}
