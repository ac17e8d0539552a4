/*
 * Fetches an ad XML document over HTTP, parses it into an AdInfo and reports the outcome to one
 * listener. load runs on the calling thread. It opens the connection, arms a timer that aborts a
 * slow response, requires status 200, parses with external entities disabled, and then builds the
 * AdInfo. A composite result is loaded further with this object as its listener, so its outcome
 * passes through adRequestCompleted or adRequestError to the outer listener; any other result
 * completes at once. setListener must be called before load for the outcome to be delivered.
 */
package com.obleno.adinfo.adrequest;

import com.obleno.Constants;
import com.obleno.adinfo.AdInfo;
import com.obleno.adinfo.AdInfoComposite;
import com.obleno.adinfo.AdRequestListenerInterface;
import com.obleno.adinfo.EmptyAdInfoLeaf;
import com.obleno.debug.Awp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AdRequest implements AdRequestListenerInterface {

	private AdInfo _adInfo;
	private AdRequestListenerInterface _listener;
	/**
	 * Set once the response is parsed; the timer task reads it to decide whether to abort.
	 */
	private boolean responseReady = false;
	/**
	 * Milliseconds, shared by every AdRequest, used for the connect timeout, the read timeout and
	 * the abort timer.
	 */
	public static int timeout;
	private HttpURLConnection httpURLConnection = null;
	private String _prepareRequestId;

	public void load(String request) {
		Awp.info("load " + request);
		URL url;
		try {
			url = new URL(request);
		} catch (MalformedURLException e) {
			errorExit(e.toString());
			return;
		}

		try {
			// When a proxy IP is configured, connects through it as an HTTP proxy on port 8888.
			if (Constants.proxyIp != null) {
				Inet4Address inet4 = (Inet4Address) InetAddress
						.getByName(Constants.proxyIp);
				InetSocketAddress soc4 = new InetSocketAddress(inet4, 8888);
				java.net.Proxy p = new java.net.Proxy(Proxy.Type.HTTP,
						soc4);
				httpURLConnection = (HttpURLConnection) url
						.openConnection(p);
			} else
				httpURLConnection = (HttpURLConnection) url
				.openConnection();

			httpURLConnection.setReadTimeout(timeout);
			httpURLConnection.setConnectTimeout(timeout);
		} catch (IOException e) {
			errorExit(e.toString());
			return;
		}

		// abort the request if no response has been parsed before the timeout
		Awp.info("set timer at " + timeout + " miliseconds");
		TimerTask ft = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread after timeout milliseconds; if the response has not
				// been parsed yet, it closes the stream and disconnects to end the pending
				// request.
				if (responseReady == false) {
					try {
						httpURLConnection.getInputStream().close();
					} catch (IOException e) {
						Awp.error("could not close input stream for receiving response");
					}
					httpURLConnection.disconnect();
					Awp.error("timer expired, disconecting ad request");
				} else
					Awp.info("TTTTTTTTTTTTTTTTTTTTt timer but response ready");
			}
		};
		Timer aTimer = new Timer();
		aTimer.schedule(ft, timeout);

		int response = 0;
		InputStream inputStream = null;
		try {
			response = httpURLConnection.getResponseCode();
			if (response != 200) {
				errorExit("INCORRECT RETURN CODE: " + response);
				return;
			}
			inputStream = httpURLConnection.getInputStream();
		} catch (IOException e) {
			errorExit(e.toString());
			return;
		}

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities in the downloaded XML
		dbf.setExpandEntityReferences(false);
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			Awp.error("could not disable external entities: " + e);
		}
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			errorExit(e.toString());
		}

		try {
			Document doc = db.parse(new InputSource(inputStream));
			httpURLConnection.disconnect();
			// Marked only after parsing, so a timer that fires during a slow download still aborts
			// it.
			responseReady = true;
			doc.getDocumentElement().normalize();
			// A null result skips the composite branch and still reports completion.
			_adInfo = AdInfo.factory(doc.getDocumentElement());
			if (_adInfo != null && _adInfo.type.equalsIgnoreCase("composite")) {
				AdInfoComposite adInfo = (AdInfoComposite) _adInfo;
				adInfo.setListener(this);
				adInfo.load();
			} else
				adRequestCompleted();
		} catch (SAXException e) {
			errorExit(e.toString());
		} catch (IOException e) {
			errorExit(e.toString());
		}
	}

	/**
	 * Reports failure to the listener without changing _adInfo.
	 */
	private void errorExit(String msg) {

		Awp.error("errorExit " + msg);
		if(_listener != null)
			_listener.adRequestError();
	}

	public void setListener(AdRequestListenerInterface listener) {
		_listener = listener;
	}

	@Override
	public void adRequestCompleted() {
		Awp.info("Request completed:" + _adInfo);
		Awp.info("anounce listener:" + _listener);
		if (_listener != null)
			_listener.adRequestCompleted();
	}

	/**
	 * Swaps in an EmptyAdInfoLeaf before notifying, so a later getAdInfo yields one empty settings
	 * entry instead of the failed ad.
	 */
	@Override
	public void adRequestError() {
		_adInfo = new EmptyAdInfoLeaf();
		if(_listener != null)
			_listener.adRequestError();
	}

	/**
	 * Returns the loaded ad, which can be a single ad or a composite ad.
	 */
	public AdInfo getAdInfo() {
		return _adInfo;
	}
	public void setAdInfo(AdInfo adInfo){
		_adInfo = adInfo;
	}
	public String getZoneId() {
		return null;
	}

	public String getPrepareRequestId() {
		return _prepareRequestId;
	}

	public void setPrepareRequestId(String value) {
		_prepareRequestId = value;
	}

}
