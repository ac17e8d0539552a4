/*
 * Keeps a weighted pool of ad unit ids read from an XML config and builds banner AdViews for them.
 * configUpdated fills the pool, and getRandomPublisherId draws from it, falling back to the id
 * given to Init when the pool is empty. GetAdView loads one shared AdRequest into a new banner.
 * Every method is synchronized on the class, so the pool, the default id and the random generator
 * are used by one thread at a time.
 */
package sg.vallavio.xapi.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.XMLUtils;

public class AdMobUtils {
	public static final long UPDATE_PUBLISHER_ID_INTERVAL_SECONDS = 60;
	public static String defaultPublisherId = "";
	/**
	 * Each id appears once per full ten percent of its configured share, so a uniform pick from
	 * this list follows the shares.
	 */
	private static final ArrayList<String> publishersIds = new ArrayList<String>();
	private static final Random randomGen = new Random();
	/**
	 * Built once in the static block below and reused by every AdView this class creates.
	 */
	private static final AdRequest request;
	
	static {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		request = adRequestBuilder.build();
	}
	
	public synchronized static void Init(String defaultId) {
		defaultPublisherId = defaultId;
	}
	
	public static synchronized AdView GetAdView(RadioactiveActivity activity, String publisherId) {
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(publisherId);
		adView.loadAd(request);
		return adView;
	}

	public synchronized static String getRandomPublisherId() {
		String pubId = defaultPublisherId;
		if (publishersIds.size() > 0) {
			// Example: id A at 70 and id B at 30 give seven A entries and three B entries, so A is
			// drawn with probability 7/10.
			pubId = publishersIds.get(randomGen.nextInt(publishersIds.size()));
		}
		return pubId;
	}
	
	public synchronized static void configUpdated(String fileName) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// refuse DOCTYPE declarations so no external entities get resolved
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document doc = docBuilder.parse(new FileInputStream(fileName));
			NodeList items = doc.getElementsByTagName("item");
			// Throwing here, before the clear, leaves the previous pool in place when the file has
			// no item elements.
			if (items.getLength() < 1) {
				throw new Exception("Invalid AdMob config");
			}
			
			publishersIds.clear();
			int nbItems = items.getLength();
			for (int i=0;i<nbItems;i++) {
				Node item = items.item(i);
				String pubId = null; int percent = 0;
				NodeList children = item.getChildNodes();
				int nbChildren = children.getLength();
				for (int c=0;c<nbChildren;c++) {
					Node n = children.item(c);
					if (n.getNodeName().equals("pub_id")) {
						pubId = XMLUtils.GetCDATA(n);
					}
					else if (n.getNodeName().equals("percentage")) {
						// A non-numeric value makes parseInt throw, and the catch below then
						// leaves the pool holding only the items added before this one.
						percent = Integer.parseInt(XMLUtils.GetCDATA(n));
					}
				}
				
				// Integer division drops the remainder: 35 gives three entries, and a share under
				// 10 or an item without a pub_id adds none.
				if (percent >= 10 && !StringUtils.IsNullOrEmpty(pubId)) {
					percent = percent/10; // every 10 percent
					for (int p=0;p<percent;p++) {
						publishersIds.add(pubId); // so that randomly we will pick this one based on percentage
					}
				}
			}
		}
		catch (FactoryConfigurationError e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
