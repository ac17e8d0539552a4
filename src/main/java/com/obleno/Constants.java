package com.obleno;

/**
 * Class for keeping vars which are common in the whole project.
 *
 */
public class Constants {
	
	/**
	 * Names under which the listener id, session id, session time and ETag values are stored.
	 */
	public static final String LISTENER_ID_VAR_NAME = "OblenoListenerId";
	public static final String SESSION_ID_VAR_NAME = "OblenoSessionId";
	public static final String SESSION_TIME_VAR_NAME = "OblenoTimeId";
	public static final String ETAG = "OblenoETag";	
	
	/**
	 * Proxy settings are mutable statics shared across the whole process; null host and port -1
	 * mean no proxy has been set.
	 */
	public static String proxyIp = null;
	public static int proxyPort = -1;
	
	/**
	 * Keep the sesssion id after it is in the Hashtable for this number of minutes.
	 */
	public static final int SESSION_ID_LFETIME = 30;
	
	/**
	 * The time in minutes between cleanups of the Hashtable with sessions.
	 */
	public static final int UPDATE_MINUTES_TIME = 1;
	
	/**
	 * The path to the jar file with all classes.
	 */
	public static final String JAR_ADDRESS = "/www/components/phantomObleno.jar";
	
	/**
	 * The timeout for Obleno HTTP requests.
	 */
	public static final int REQUEST_TIMEOUT = 30000;
	
	public static final String HTML_RESOURCE = "HTMLResource";
	
	public static final String IFRAME_RESOURCE = "IFrameResource";
	
	public static final String STATIC_RESOURCE = "StaticResource";

}
