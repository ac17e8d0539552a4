/*
 * Sends HTTP requests through HttpURLConnection or a raw socket and turns the replies into
 * HttpResponse objects, status codes or files. Every request URL first goes through
 * RadioactiveApp.shared.prepareUrl. The POST and GET methods build and configure a connection,
 * then hand it to readFromConnection, which picks the body stream by status and reads it as bytes
 * or as decoded text. Failures are logged, reported to Crittercism when
 * RadioactiveApp.hasCrittercism is set, and turned into a status of -1 instead of being thrown.
 * The background helpers run these same calls on a new thread per call.
 */
package sg.vallavio.utils.http;

import android.os.Handler;
import android.util.Log;

import com.crittercism.app.Crittercism;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sg.vallavio.analytics.datacounter.DataCounter;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.UnicodeUtils;

public class HttpUtils {
	
	/**
	 * Read timeout in milliseconds, used when a caller passes zero or a negative timeout; caller
	 * timeouts are in seconds and are multiplied by 1000.
	 */
	public static final int kDefaultTimeout = 30000; //30 seconds
	
	//POST
	
	public static HttpResponse POST(String content, String postURL, String contentType, int timeout){
		return POST(content, postURL, contentType, timeout, null, null);
	}
	
	public static HttpResponse POST(String content, String postURL, String contentType, int timeout, Charset charset){
		return POST(content, postURL, contentType, timeout, charset, null);
	}
	
	/**
	 * Opens an uncached POST connection, sets Content-Type and the read timeout, applies any extra
	 * headers, writes the body and reads the reply; any exception gives an HttpResponse with
	 * status -1.
	 */
	public static HttpResponse POST(String content, String _postURL, String contentType, int timeout, Charset charset, Map<String, String> headers){
		
		String postURL = RadioactiveApp.shared.prepareUrl(_postURL); 
		HttpURLConnection con = null;
        DataOutputStream ostream = null;
        HttpResponse response = null;
        try{
            URL url = new URL(postURL);
            con = (HttpURLConnection)url.openConnection();
            con.setDefaultUseCaches(false);
        	con.setUseCaches(false);
        	con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            // For example, contentType "application/json" with a null charset gives
            // "application/json; charset=utf-8"; a Charset whose name is "UTF-8" also becomes
            // "utf-8".
            con.setRequestProperty("Content-Type", contentType + "; charset=" + ((charset != null) ? charset.name().toLowerCase() : "utf-8"));
            // A timeout of 15 becomes 15000 ms and 0 becomes 30000 ms; a value above about
            // 2,147,483 seconds overflows the int.
            con.setReadTimeout((timeout <= 0) ? kDefaultTimeout : timeout*1000);
            // Extra headers are set after Content-Type, so a "Content-Type" key in the map
            // replaces the header built above.
            if(headers != null && !headers.isEmpty()){
            	for(Map.Entry<String, String> et : headers.entrySet()){
            		con.setRequestProperty(et.getKey(), et.getValue());
            	}
        	}
           	ostream = new DataOutputStream(con.getOutputStream());
           	ostream.write(content.getBytes());
           	ostream.flush();
           	ostream.close();
           	// Nulling the stream after closing it keeps the finally block from flushing and
           	// closing it a second time; the finally block only closes it when writing failed
           	// partway.
           	ostream = null;
           	// The reply must be read here, before the finally block disconnects the connection.
           	response = readFromConnection(con, false, charset);
        }catch(Exception e){
        	if(RadioactiveApp.hasCrittercism){
        		Crittercism.logHandledException(e);
        	}
        	Log.e(RadioactiveApp.LOG_TAG, "Error while POSTing to " + postURL);
            e.printStackTrace();
            response = new HttpResponse(-1);
        }finally{
           	if(ostream != null){
           		try{
           			ostream.flush();
                    ostream.close();
           		}catch(IOException ex){}
           		ostream = null;
           	}
           	if(con != null){
           		con.disconnect();
           		con = null;
           	}
        }
		
		return response;
	}
	
	public static HttpResponse POST(byte[] data, String postURL, String contentType, int timeout){
		return POST(data, postURL, contentType, timeout, null);
	}
	
	/**
	 * Same flow as the String variant, but the bytes are written unchanged and no extra headers
	 * can be passed.
	 */
	public static HttpResponse POST(byte[] data, String _postURL, String contentType, int timeout, Charset charset){
		
		String postURL = RadioactiveApp.shared.prepareUrl(_postURL); 
		
		HttpURLConnection con = null;
		DataOutputStream ostream = null;
        HttpResponse response = null;
        
        try{
        	
            URL url = new URL(postURL);
            con = (HttpURLConnection)url.openConnection();
            con.setDefaultUseCaches(false);
        	con.setUseCaches(false);
        	con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", contentType + "; charset=" + ((charset != null) ? charset.name().toLowerCase() : "utf-8"));
            con.setReadTimeout((timeout <= 0) ? kDefaultTimeout : timeout*1000);
            
           	ostream = new DataOutputStream(con.getOutputStream());
           	ostream.write(data);
           	ostream.flush();
           	ostream.close();
           	ostream = null;
           	response = readFromConnection(con, false, charset);
            
        }catch(Exception e){
        	if(RadioactiveApp.hasCrittercism){
        		Crittercism.logHandledException(e);
        	}
            Log.e(RadioactiveApp.LOG_TAG, "Error while POSTing to " + postURL);
            e.printStackTrace();
            response = new HttpResponse(-1);
        }finally{
        	if(ostream != null){
        		try{
        			ostream.flush();
                    ostream.close();
        		}catch(IOException ex){}
        		ostream = null;
        	}
        	
        	if(con != null){
        		con.disconnect();
        		con = null;
        	}
        	
        }
        
		return response;
		
	}
	
	//GET
	
	public static HttpResponse GET(String urlString, boolean isFile){
		// Timeout 0 selects the 30 second default; isFile chooses a raw byte body over decoded
		// text.
		return GET(urlString, 0, null, null, null, isFile);
	}
	
	public static HttpResponse GET(String urlString, boolean isFile, Map<String, String> headers){
		return GET(urlString, 0, null, null, headers, isFile);
	}
	
	/**
	 * Sets up an uncached connection with the default GET method and lets readFromConnection send
	 * the request and read the reply; errors give status -1.
	 */
	public static HttpResponse GET(String _urlString, int timeout, String contentType, Charset charset, Map<String, String> headers, boolean readHasBinary){
		String urlString = RadioactiveApp.shared.prepareUrl(_urlString); 
		HttpURLConnection conn = null;
        HttpResponse response = null;
        try {
        	URL url = new URL(urlString);
        	conn = (HttpURLConnection) url.openConnection();
        	conn.setDefaultUseCaches(false);
        	conn.setUseCaches(false);
        	conn.setReadTimeout((timeout <= 0) ? kDefaultTimeout : timeout*1000);
        	// The Content-Type header is added only when a content type is given, and the charset
        	// part defaults to "utf-8" as in POST.
        	if(contentType != null){
        		conn.addRequestProperty("Content-Type", contentType + "; charset=" + ((charset != null) ? charset.name().toLowerCase() : "utf-8"));
        	}
        	if(headers != null && !headers.isEmpty()){
            	for(Map.Entry<String, String> et : headers.entrySet()){
            		conn.setRequestProperty(et.getKey(), et.getValue());
            	}
        	}
        	response = readFromConnection(conn, readHasBinary, charset);
        } catch (Exception e) {
        	if(RadioactiveApp.hasCrittercism){
        		Crittercism.logHandledException(e);
        	}
            Log.e(RadioactiveApp.LOG_TAG, "Error while GETting from:" + urlString);
            e.printStackTrace();
            response = new HttpResponse(-1);
        }finally{
        	if(conn != null){
        		conn.disconnect();
        		conn = null;
        	}
        }
        return response;
	}

    public static HttpResponse readFromConnection(HttpURLConnection c, boolean readHasBinary){
        return readFromConnection(c, readHasBinary, null);
    }
	
	//GET HELPER
	
	public static HttpResponse readFromConnection(HttpURLConnection c, boolean readHasBinary, Charset charset){
		InputStream istream = null;
		OutputStream ostream = null;
		HttpResponse response = null;
		int responseCode = -1;
		try{
            // getResponseCode sends the request if the connection has not been opened yet, which
            // is how the GET path is actually performed.
            responseCode = c.getResponseCode();
            response = new HttpResponse(responseCode, null, c.getContentType());
            
            byte[] buffer = new byte[32768]; //32k input buffer
            int readBytes = 0;
            
            // Statuses of 400 and above take their body from the error stream, so a 404 page is
            // still returned with status 404.
            if(response.status < 400){
            	istream = c.getInputStream();
            }else{
            	istream = c.getErrorStream();
            }
            
            // The binary path copies the body in 32 KB chunks and adds each chunk's size to the
            // "all" usage counter; the text path does no counting here.
            if(readHasBinary){
                ostream = new ByteArrayOutputStream();
            	while((readBytes = istream.read(buffer)) != -1){
            		ostream.write(buffer, 0, readBytes);
                    DataCounter.shared().updateUsage("all", readBytes);
            	}
            	response.content =  ((ByteArrayOutputStream) ostream).toByteArray();
            }else{
            	response.content = UnicodeUtils.ReadUnicodeDataFromStream(istream, charset);
            }
            
        }catch(Exception e){
        	if(RadioactiveApp.hasCrittercism){
        		Crittercism.logHandledException(e);
        	}
        	Log.e(RadioactiveApp.LOG_TAG, "Error reading from:" + c.getURL().toString() + " -> " + responseCode + "::" + e.getMessage());
            e.printStackTrace();
            // A failure while reading the body also drops the status already read and returns -1.
            response = new HttpResponse(-1);
        }finally{
        	if(istream != null){
        		try{
        			istream.close();
        		}catch(IOException ex){}
        		istream = null;
        	}
        	if(ostream != null){
        		try{
        			ostream.close();
        		}catch(IOException ex){}
        		ostream = null;
        	}
        }
		return response;
	}

	/**
	 * Streams a GET body into the caller's stream and returns 0 on status 200, the status code for
	 * other non-error statuses, or -1 on an IOException; the caller owns and closes os.
	 */
	public static int GET2OS(String urlString, OutputStream os){
		InputStream input = null;
		HttpURLConnection conn = null;
        try {
        	
        	String theUrl = urlString;
            if(!theUrl.contains("?")){
            	theUrl += "?";
            }
        	theUrl += ("&_=" + System.currentTimeMillis());
        	
        	URL url = new URL(RadioactiveApp.shared.prepareUrl(theUrl));
        	conn = (HttpURLConnection) url.openConnection();
        	conn.setDefaultUseCaches(false);
        	conn.setUseCaches(false);
            // The input stream is opened before the status is checked, and HttpURLConnection
            // throws an IOException here for statuses of 400 and above, so those come back as -1.
            input = conn.getInputStream();
            int responseCode = conn.getResponseCode();
            if(responseCode == 200){
            	byte[] buffer = new byte[32768]; //32k input buffer
                int readBytes = 0;
                while((readBytes = input.read(buffer)) != -1){
                	os.write(buffer, 0, readBytes);
                	DataCounter.shared().updateUsage("all", readBytes);
                }
            	return 0;
            }else{
            	return responseCode;
            }
        } catch (IOException e) {
            Log.e(RadioactiveApp.LOG_TAG, "Error while GETting from:" + urlString + " to OS");
            e.printStackTrace();
            return -1;
        }finally{
            if(input != null){
            	try {
            		input.close();
            	} catch (IOException e) {}
            }
        	if(conn != null){
        		conn.disconnect();
        	}
        }
	}
	
	/**
	 * Downloads into fileName plus ".temp" and only then replaces fileName, so a partial download
	 * does not overwrite the existing file; returns 0, -1 or -2, or a non-zero code from GET2OS.
	 */
	public static int GET2File(String fileName, String urlString){
		int error = 0;
		File file;
		File tempFile = new File(fileName + ".temp");
		OutputStream os = null;
		try {
			
			os = new FileOutputStream(tempFile);
            error = GET2OS(urlString, os);
            // An HTTP status or -1 from GET2OS is returned at once, and the finally block still
            // closes the temp file stream.
            if(error != 0){
            	return error;
            }
            
            // a failed close is ignored here; the stream is closed again below
            try{
            	// The stream must be closed before the rename so that all written data reaches the
            	// temp file.
            	os.close();
            	os = null;
            }catch(IOException ex){}
            
            file = new File(fileName);
    		if(file.exists()){
    			try{
    				file.delete();
    			}catch(Exception ex){
                    ex.printStackTrace();
                }
    		}
    		boolean success = tempFile.renameTo(file);
    		
    		if(!success){
    			tempFile.delete();
    		}
    		// -2 means the downloaded data could not be renamed into place, and the temp file has
    		// already been deleted.
    		error = success ? 0 : -2;
        } catch (Exception e) {
        	if(RadioactiveApp.hasCrittercism){
        		Crittercism.logHandledException(e);
        	}
        	Log.e(RadioactiveApp.LOG_TAG, "Error while GETting from:" + urlString + " to " + fileName);
            e.printStackTrace();
            error = -1;
        }finally{
            if(os != null){
            	try {
            		os.close();
            	} catch (IOException e) {}
            	os = null;
            }
        }
        return error;
	}
	
	/**
	 * Sends a bare HTTP/1.0 GET over a plain socket and returns the value of the first
	 * Content-Type header line, or null if none is found or any step fails.
	 */
	public static String GetContentType(String url){
        
        String contentType = null;

        Socket sock = null;
        
        try{

        	URL mUrl = new URL(RadioactiveApp.shared.prepareUrl(url));
            
            int port = mUrl.getPort();
            // getPort returns -1 when the URL names no port, so this falls back to 80.
            port = (port <= 0) ? 80 : port;
            String host = mUrl.getHost();

            sock = new Socket(host, port);
            sock.setSoTimeout(5000);
            
            BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()), 1024);
            PrintWriter outw = new PrintWriter(sock.getOutputStream(), false);
            
            String res = StringUtils.IsNullOrEmpty(mUrl.getPath()) ? "/" : mUrl.getPath();
            if(mUrl.getQuery() != null){
                res += ("?" + mUrl.getQuery());
            }
            // HTTP/1.0 without keep-alive lets the server close the socket after the reply, which
            // ends readLine with null.
            outw.print("GET " + res + " HTTP/1.0\r\n");
            outw.print("Host: " + host + "\r\n");
            outw.print("Accept: */*\r\n");
            outw.print("\r\n");
            outw.flush();
            
            int maxBuffer = 1024;

            String line;
            long readChars = 0L;
            
            Pattern pattern = Pattern.compile("Content-Type\\s*:\\s*(.+)?[\r\n]*", Pattern.CASE_INSENSITIVE);

            // Scanning stops after about 1024 characters of header text, not counting line breaks,
            // so a Content-Type line far down the headers is not found.
            while(readChars < maxBuffer){
                
                line = in.readLine();
                
                if(line == null){
                    break; 
                }
                
                readChars += (long)line.length();
                
                Matcher matcher = pattern.matcher(line);
                if(matcher.find()){
                    // For "Content-Type: text/html; charset=utf-8" this returns "text/html;
                    // charset=utf-8"; the first matching line wins.
                    contentType = matcher.group(1).trim();
                    break;
                }
                
            }
        }catch(Exception e){
        	if(RadioactiveApp.hasCrittercism){
        		Crittercism.logHandledException(e);
        	}
        	Log.e(RadioactiveApp.LOG_TAG, "Error while GETting content type from:" + url);
            e.printStackTrace();
       
        }finally{

            if(sock != null){
                try{
                    sock.close();
                }catch(IOException ex){
                    ex.printStackTrace();
                }
            }
        }
        return contentType;
	}

    /**
     * The response is read and then discarded; only the request reaching the server matters to
     * callers.
     */
    public static void PINGUrl(String url){
    	if(!StringUtils.IsNullOrEmpty(url)){
    		GET(url, false);
    	}
    }

    /**
     * Same as the single-argument ping, but sends the given headers and sets a 30 second read
     * timeout.
     */
    public static void PINGUrl(String url, Map<String, String> headers){
    	if(!StringUtils.IsNullOrEmpty(url)){
    		// 30 is passed as the timeout in seconds here.
    		GET(url, 30, null, null, headers, false);
    	}
    }

    /**
     * Starts a new unpooled thread for each ping, and nothing is reported back to the caller.
     */
    public static void PINGUrlInBackground(final String url){
    	 Thread t = new Thread(new Runnable(){
             @Override
             public void run() {
            	 HttpUtils.PINGUrl(url);
             }
         });
         t.start();
    }
    
    public static void PINGUrlInBackground(final String url, final Map<String, String> headers){
        Thread t = new Thread(new Runnable(){
           @Override
            public void run() {
                HttpUtils.PINGUrl(url, headers);
            }
        });
        t.start();
    }
    
    /**
     * Callback for GETInBackground; it receives the response, which has status -1 when the request
     * failed.
     */
    public static interface ResultListener{
    	public void onResult(HttpResponse r);
    }
    
    /**
     * Runs GET on a new thread and delivers the result to listener if one is given.
     */
    public static void GETInBackground(final String urlString, final boolean isFile, final ResultListener listener, final Handler handler){
    	Thread t = new Thread(new Runnable(){
            @Override
            public void run() {
            	final HttpResponse result = GET(urlString, isFile);
            	if(listener != null){
            		// With a Handler the callback runs on that Handler's thread, such as the UI
            		// thread; without one it runs on the worker thread.
            		if(handler != null){
                		handler.post(new Runnable(){
                            @Override
                            public void run() {
                            	listener.onResult(result);
                            }
                        });
                	}else{
                		listener.onResult(result);
                	}
            	}
            }
        });
        t.start();
    }
}
