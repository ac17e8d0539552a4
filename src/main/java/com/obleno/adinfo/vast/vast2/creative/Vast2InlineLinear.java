package com.obleno.adinfo.vast.vast2.creative;

import com.obleno.adinfo.LinearCreative;
import com.obleno.adinfo.vast.vast2.Vast2Ad;
import com.obleno.adinfo.vo.MediaFile;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.tracker.vast.VastClickTracker;
import com.obleno.tracker.vast.VastCustomClickTracker;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class that wraps around a VAST2 linear ad.
 * 
 */
public class Vast2InlineLinear extends LinearCreative {
	/** the media file selected for this creative */
	private MediaFile _mediaFile;

	/** array of type mediaFile that holds every media file of the element */
	private ArrayList<MediaFile> _mediaFilesArray;

	/**
	 * subclass constructor
	 * 
	 * @param adXml
	 *            xml that is passed by the subclass
	 * @param adId
	 *            the ad id
	 * @param exts
	 *            the extensions element
	 */
	public Vast2InlineLinear(Element adXml, String adId, Element exts) {
		// Unlike the companion and non-linear wrappers, the passed adId is kept, and sequence
		// comes from the direct parent.
		_adXml = adXml;
		AdID = adId;
		extensions = exts;
		sequence = (XmlUtil.checkForAttribute((Element) adXml.getParentNode(),
				"sequence"));
	}

	/**
	 * returns a mediafile
	 * 
	 * @return a mediafile
	 */
	@Override
	public MediaFile getMediaFile() {
		return _mediaFile;
	}

	/**
	 * sets the media file
	 * 
	 * @param value
	 *            mediafile to set
	 */
	@Override
	public void setMediaFile(MediaFile value) {
		_mediaFile = value;
	}

	/**
	 * Retrieve an array of MediaFile objects with the different mediafiles
	 * offered by this creative
	 * 
	 * @return the _MediaFiles array a MediaFile objects array
	 * @see com.obleno.adinfo.vo.MediaFile
	 */
	@Override
	public ArrayList<MediaFile> getMediaFiles() {
		// Files are parsed once on the first call. Later calls return the same list, even when it
		// is empty.
		if (_mediaFilesArray == null) {
			_mediaFilesArray = new ArrayList<MediaFile>();
			// Media files
			Element mediaFilesXML = XmlUtil.getNodeXMLContent(_adXml,
					"MediaFiles");
			if (mediaFilesXML != null) {
				NodeList mediaFiles = mediaFilesXML
						.getElementsByTagName("MediaFile");
				if (mediaFiles.getLength() > 0) {
					for (int i = 0; i < mediaFiles.getLength(); i++) {
						// This guards the cast to Element below.
						if (mediaFiles.item(i).getNodeType() == Node.ELEMENT_NODE) {
							Element mediaFileXml = (Element) mediaFiles.item(i);
							MediaFile mediaObject = new MediaFile();
							mediaObject.source = XmlUtil.getCharacterDataFromElement(mediaFileXml);
							Awp.debug(mediaObject.source);
							// A file with a null or blank URL is logged and skipped, so the list
							// can be shorter than the number of MediaFile elements.
							if (mediaObject.source == null
									|| !Util.isNotEmptyText(mediaObject.source)) {
								Awp.error("Mediafile's URL is empty");
								continue;// this media file is not valid
							}
							mediaObject.type = XmlUtil.checkForAttribute(
									mediaFileXml, "type",
									true);
							mediaObject.width = XmlUtil
									.getInt(XmlUtil.checkForAttribute(
											mediaFileXml, "width", true));
							mediaObject.height = XmlUtil
									.getInt(XmlUtil.checkForAttribute(
											mediaFileXml, "height", true));
							mediaObject.delivery = XmlUtil
									.checkForAttribute(mediaFileXml,
											"delivery", true);
							// Only bitrate is read with the flag set to false; width, height, type
							// and delivery pass true.
							mediaObject.bitrate = XmlUtil
									.getInt(XmlUtil.checkForAttribute(
											mediaFileXml, "bitrate", false));
							mediaObject.apiFramework = XmlUtil
									.checkForAttribute(mediaFileXml,
											"apiFramework");
							// Both flags default to true, and only the exact text "false" turns
							// them off. For example, "False" or "0" still give true.
							mediaObject.maintainAspectRatio = !"false".equals(XmlUtil
									.checkForAttribute(mediaFileXml,
											"maintainAspectRatio"));
							mediaObject.scalable = !"false".equals(XmlUtil.checkForAttribute(
									mediaFileXml, "scalable"));
							mediaObject.id = XmlUtil.checkForAttribute(
									mediaFileXml, "id");


							// This is the same list assigned at the top of the method.
							getMediaFilesArray().add(mediaObject);
						}
					}
				}
			}
		}
		return _mediaFilesArray;
	}

	/**
	 * returns an array of Strings with the clickThrough of the creative
	 * 
	 * @return array of Strings with the clickThrough of the creative
	 */
	@Override
	public ArrayList<String> getClickThrough() {
		// This is cached after the first call. It holds at most one URL, and it stays empty when
		// VideoClicks is missing or ClickThrough is empty.
		if (_clickThrough == null) {

			Element videoClicks = XmlUtil.getNodeXMLContent(_adXml,
					"VideoClicks");
			_clickThrough = new ArrayList<String>();
			// Copy the clickThrough url if not empty
			if (videoClicks != null) {

				String clickThroughUrl = XmlUtil.getNodeSimpleValue(
						videoClicks, "ClickThrough");
				if (clickThroughUrl != null && !clickThroughUrl.equals("")) {
					_clickThrough.add(clickThroughUrl);
				} else {
					Awp.error("No url for clickThrough!");
				}

			}

		}
		return _clickThrough;
	}

	/**
	 * returns an array of tracker objects with the clickTracking of the creative
	 * 
	 * @return an array of tracker objects with the clickTracking of the creative
	 */
	@Override
	public ArrayList<Tracker> getClickTrackings() {
		// This is built once. Each tracker gets the element's text and its id attribute, and DOM
		// getAttribute gives "" when id is absent.
		if (_clickTrackings == null) {
			_clickTrackings = new ArrayList<Tracker>();
			Element videoClicks = XmlUtil.getNodeXMLContent(_adXml,
					"VideoClicks");
			if (videoClicks != null) {

				NodeList clickTrackingsList = XmlUtil
						.getNodesXMLContent(videoClicks, "ClickTracking");

				if (clickTrackingsList != null) {

					for (int i = 0; i < clickTrackingsList.getLength(); i++) {
						Element clickTrackingXml = (Element) clickTrackingsList
								.item(i);
						if (Util.isNotEmptyText(clickTrackingXml.toString())) {
							_clickTrackings
									.add(new VastClickTracker(
											XmlUtil.getCharacterDataFromElement(clickTrackingXml),
											clickTrackingXml
													.getAttribute("id") // Get ID
									));									
						} else {
							Awp.error("No url for clicktracking");
						}
					}

				}

			}
		}
		return _clickTrackings;

	}

	/**
	 * returns an array of tracker objects with the customClicks of the creative
	 * 
	 * @return an array of tracker objects with the customClicks of the creative
	 */
	@Override
	public ArrayList<Tracker> getCustomClicks() {
		Awp.info();
		// This is built once, the same way as the click trackings, but it uses CustomClick
		// elements and VastCustomClickTracker.
		if (_customClicks == null) {

			Element videoClicks = XmlUtil.getNodeXMLContent(_adXml,
					"VideoClicks");
			_customClicks = new ArrayList<Tracker>();

			if (videoClicks != null) {

				NodeList customClicksList = XmlUtil.getNodesXMLContent(
						videoClicks, "CustomClick");
				if (customClicksList != null) {

					for (int i = 0; i < customClicksList.getLength(); i++) {
						Element customClickXml = (Element) customClicksList
								.item(i);
						if (Util.isNotEmptyText(customClickXml.toString())) {
							_customClicks
									.add(new VastCustomClickTracker(
											XmlUtil.getCharacterDataFromElement(customClickXml),
											customClickXml.getAttribute("id")));

						} else {
							Awp.error("No url for customClick");
						}

					}
				}

			}
		}

		Awp.debug("customClicks=" + _customClicks);
		return _customClicks;
	}

	/**
	 * returns the duration of the creative in seconds
	 * 
	 * @return the duration of the creative in seconds
	 */
	@Override
	public int getDuration() {
		// A value of 0 means not yet computed. If the conversion yields 0 or less, it is logged
		// and retried on the next call.
		if (_duration == 0) {

			_duration = Util.toSeconds(XmlUtil.getNodeSimpleValue(_adXml,
					"Duration", true));
			if (_duration <= 0) {
				Awp.error("Invalid duration!");
			}
		}
		return _duration;
	}

	/**
	 * returns an object that holds all the tracking events for this creative
	 * 
	 * @return an object that holds all the tracking events for this creative
	 */
	@Override
	public HashMap<String, Object> getTrackingEvents() {
		// This is built once. Custom events are added to the map from Vast2Ad.
		if (_trackingEvents == null) {
			_trackingEvents = Vast2Ad.getTrackingEvents(_adXml);
			_trackingEvents = addCustomTrackingEvents(_trackingEvents);
		}

		return _trackingEvents;
	}

	/**
	 * This returns null until getMediaFiles has run once.
	 */
	public ArrayList<MediaFile> getMediaFilesArray() {
		return _mediaFilesArray;
	}
}
