package com.obleno.adinfo;

import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vast.vast2.Vast2AdInfoComposite;
import com.obleno.adinfo.vast.vast2.Vast2AdInfoLeaf;
import com.obleno.adinfo.vo.AdSettings;
import com.obleno.adinfo.vo.Protocol;
import com.obleno.debug.Awp;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parent of all AdInfos.
 *
 */
public class AdInfo implements AdRequestListenerInterface{
	/**
	 * Holds the ad info built from a response; the base class only logs "Override" errors and
	 * returns empty results.
	 */
	public String type = "";
	protected boolean complete = false;
	
	
	public ArrayList<AdSettings> ad_settings(AdMatch adMatch){
		Awp.error("46 Override");
		return null;
	}
	
	/**
	 * Returns the Protocol used in the xml response.
	 * 
	 * @param _adResponse
	 * @return Protocol "VAST" 1.1 or 2.0, or "OBLENO" 1.6
	 */
	public static Protocol responseProtocol(Element _adResponse){
		// The root tag name is matched case-insensitively: a name containing "template" means VAST
		// 1.1, one containing "vast" means VAST 2.0, and any other tag means OBLENO 1.6.
		if(_adResponse.getTagName().toLowerCase().contains("template")){
			return new Protocol("VAST", "1.1");
		}else{
			if(_adResponse.getTagName().toLowerCase().contains("vast")){
				return new Protocol("VAST", "2.0");
			}else{
				return new Protocol("OBLENO", "1.6");
			}
		}
	}
	
	/**
	 * Creates the AdInfo object from an xml ad response element.
	 * 
	 * @param _adResponse
	 * @return
	 */
	public static AdInfo factory(Element _adResponse){
		// Returns null for the OBLENO protocol, for VAST 1.1 with a single ad, and when no Ad tag
		// exists.
		AdInfo _adInfo = null;
		Element _adInfoElement = null;
		Protocol _protocol = AdInfo.responseProtocol(_adResponse);
		
		if(_protocol.getName().equalsIgnoreCase("VAST")){
			int numberOfAds = _adResponse.getElementsByTagName("Ad").getLength();
			Awp.debug("numberOfAds="+numberOfAds);
			// With several ads, VAST 1.1 yields an AdInfoComposite with no children.
			if(numberOfAds > 1){
				_adInfo = new AdInfoComposite();
				if(_protocol.getVersion().equals("2.0")){
					
					Element tmpXMLElementAd;
					NodeList adis = _adResponse.getElementsByTagName("Ad");
					for (int i = 0; i < adis.getLength(); i++) {
						tmpXMLElementAd = (Element)adis.item(i);
						// A Wrapper child becomes a composite that loads more XML later; anything
						// else is treated as InLine.
						if(XmlUtil.childNodeIs(tmpXMLElementAd, true, "Wrapper", "InLine").equalsIgnoreCase("Wrapper")){
							((AdInfoComposite)_adInfo).add(new Vast2AdInfoComposite(XmlUtil.getNodeXMLContent(tmpXMLElementAd, "Wrapper", true)));
						}else{
							((AdInfoComposite)_adInfo).add(new Vast2AdInfoLeaf(XmlUtil.getNodeXMLContent(tmpXMLElementAd, "InLine", true)));
						}
					}
				}
			}else{
				if(numberOfAds > 0){
					_adInfoElement = XmlUtil.getNodeXMLContent(_adResponse, "Ad", true);
					Awp.debug("adXML="+_adInfoElement);
					
					if(_protocol.getVersion().equals("2.0")){
						if(XmlUtil.childNodeIs(_adInfoElement, true, "Wrapper", "InLine").equalsIgnoreCase("Wrapper")){
							Awp.debug("Wrapper ad");
							_adInfo = new Vast2AdInfoComposite(XmlUtil.getNodeXMLContent(_adInfoElement, "Wrapper", true));
						}else{
							Awp.debug("InLine ad");
							// A NullPointerException while building the InLine leaf makes this
							// method return null instead of throwing.
							try{
								 _adInfo = new Vast2AdInfoLeaf(XmlUtil.getNodeXMLContent(_adInfoElement, "InLine", true));
							}catch(NullPointerException e){
								_adInfo=null;
								e.printStackTrace();
							}
						}
					}
				
				}else{
					Awp.error("No Ad tag found in the vast xml response!");
				}
			}
		}
		
		return _adInfo;
	}
	
	public void adRequestCompleted(){
		Awp.error("Override 213");
	}
	
	public void adRequestError(){
		Awp.error("Override 219");
	}
	
	public void setListener(AdRequestListenerInterface i){
		Awp.error("Override 224");
	}
}
