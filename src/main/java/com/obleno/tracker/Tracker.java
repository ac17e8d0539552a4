/*
 * Fires one tracking URL for an ad event: execute copies the cleaned URL, fills report
 * placeholders for report and custom-click events, applies Util's special-parameter replacement,
 * then opens an HttpURLConnection and reads the response code to send the request. Failures are
 * only logged.
 */
package com.obleno.tracker;

import com.obleno.debug.Awp;
import com.obleno.utils.Util;
import com.obleno.videocomponent.valueobject.PlayerInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class Tracker
{
  protected String url;
  protected String id;
  private String _trackUrl;
  public int trackCounter = 0;

  public Tracker(String trackUrl, String trackId) {
    // Trims and strips every CR and LF, including those inside the URL; a null trackUrl throws
    // NullPointerException.
    url = trackUrl.trim().replaceAll("(\\r|\\n)", "");
    id = trackId;
    Awp.debug("new tracker " + this + ": url=" + url + " id=" + id);
  }

  public String getUrl() {
    return url;
  }

  public String getId() {
    return id;
  }

  /**
   * Returns true whenever Util.isNotEmptyText accepts the URL, even if it is malformed or the
   * request fails; false only means there was nothing to send.
   */
  public boolean execute(AdEvent e, TrackingInfo trackingInfo) {
    Awp.info(e.getType() + " executing track event:base url=" + url);
    if (Util.isNotEmptyText(url)) {
      _trackUrl = url;
      if ((e.getType() == "AdReport") || (e.getType() == "AdCustomClick")) {
        _trackUrl = decorateReportingURL(_trackUrl, e.getData());
      }
      _trackUrl = Util.replaceSpecialParameters(_trackUrl);
      Awp.debug("decorated url=" + _trackUrl);

      URL url = null;
      try {
        url = new URL(_trackUrl);
      } catch (MalformedURLException e1) {
        Awp.error("MalformedURLException::" + e1.getMessage());
      }

      HttpURLConnection urlConnection = null;
      if (url != null) {
        try {
          urlConnection = (HttpURLConnection) url.openConnection();
          urlConnection.setReadTimeout(30000);
          urlConnection.setInstanceFollowRedirects(true);
        } catch (IOException e1) {
          Awp.error("HttpURLConnection IOException::" + e1.getMessage());
        }
      }

      if (urlConnection != null) {
        int response = 0;
        try {
          // Reading the response code is what sends the request; disconnect in finally releases
          // the connection on success or failure.
          response = urlConnection.getResponseCode();
          Awp.info("Response:" + response + " on:" + _trackUrl);
        } catch (IOException e1) {
          Awp.error("IOException::response code=" + response + " " +
                  "url:" + _trackUrl +" " +
                  "error message:" + e1.getMessage());
        } finally {
          urlConnection.disconnect();
        }
      }
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Placeholders match case-insensitively in either [name] or {name} form; volume is
   * PlayerInfo.volume times 100, so 1 becomes "100", and paused is always "true".
   */
  private static String decorateReportingURL(String urlString, AdStateInfo adStateData)
  {
    boolean pausedPlayer = true;
    Awp.info(urlString + "::" + adStateData);
    String urlToReturn = urlString;
    new Date().getTime();
    int displayTime = 0;
    int volume = PlayerInfo.volume * 100;

    if (adStateData != null) {
      // With no state, display time becomes 0.
      displayTime = adStateData.getDisplayTime();
    }

    urlToReturn = urlToReturn.replaceAll("(?i:\\[volume\\]|\\{volume\\})", volume + "");
    urlToReturn = urlToReturn.replaceAll("(?i:\\[displayTime\\]|\\{displayTime\\})", displayTime + "");
    urlToReturn = urlToReturn.replaceAll("(?i:\\[paused\\]|\\{paused\\})", pausedPlayer + "");

    // A negative delta time or click coordinate leaves its placeholder untouched, so x = -1 keeps
    // "[clickx]" in the URL.
    if ((adStateData != null) && (adStateData.getDeltaTime() > -1L)) {
      urlToReturn = urlToReturn.replaceAll("(?i:\\[deltatime\\]|\\{deltatime\\})", adStateData.getDeltaTime() + "");
    }

    if ((adStateData != null) && (adStateData.x > -1)) {
      urlToReturn = urlToReturn.replaceAll("(?i:\\[clickx\\]|\\{clickx\\})", adStateData.x + "");
    }

    if ((adStateData != null) && (adStateData.y > -1)) {
      urlToReturn = urlToReturn.replaceAll("(?i:\\[clicky\\]|\\{clicky\\})", adStateData.y + "");
    }

    return urlToReturn;
  }
}
