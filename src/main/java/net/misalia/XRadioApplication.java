package net.misalia;

/**
 * The app's Application class, named in the manifest. The API endpoints are settings: null keeps the hosts written in the
 * code, and a run on a test machine points them at its own servers with -Dradio.endpoint.apps/ads/meta=host:port.
 * The sign-in credentials are settings too (-Dradio.twitter.key/secret/callback/search, -Dradio.facebook.appId,
 * -Dradio.weibo.key/secret, -Dradio.renren.appId/key/secret), and so are the station's Facebook group
 * (-Dradio.facebook.groupId) and the Google Analytics key (-Dradio.google.analyticsKey): null by default, which keeps
 * those features off.
 */
public class XRadioApplication extends XApplication {

    @Override
    public String getDefaultStationId() {
        return "stn1";
    }

    @Override
    public String getAppName() {
        return "radio";
    }

    @Override
    public String getGTMContainerId() {
        return "GTM-RADIO";
    }

    @Override
    public String getAPIEndpointApps() {
        return System.getProperty("radio.endpoint.apps");
    }

    @Override
    public String getAPIEndpointAds() {
        return System.getProperty("radio.endpoint.ads");
    }

    @Override
    public String getAPIEndpointMeta() {
        return System.getProperty("radio.endpoint.meta");
    }

    @Override
    public String getTwitterAPIKey() {
        return System.getProperty("radio.twitter.key");
    }

    @Override
    public String getTwitterAPISecret() {
        return System.getProperty("radio.twitter.secret");
    }

    @Override
    public String getTwitterCallbackUrl() {
        return System.getProperty("radio.twitter.callback");
    }

    @Override
    public String getTwitterSearchString() {
        return System.getProperty("radio.twitter.search");
    }

    @Override
    public String getFacebookAppId() {
        return System.getProperty("radio.facebook.appId");
    }

    @Override
    public String getStationFacebookGroupId() {
        return System.getProperty("radio.facebook.groupId");
    }

    @Override
    public String getGoogleAnalyticsKey() {
        return System.getProperty("radio.google.analyticsKey");
    }

    @Override
    public String getWeiboAPIKey() {
        return System.getProperty("radio.weibo.key");
    }

    @Override
    public String getWeiboAPISecret() {
        return System.getProperty("radio.weibo.secret");
    }

    @Override
    public String getRenRenAppId() {
        return System.getProperty("radio.renren.appId");
    }

    @Override
    public String getRenRenAPIKey() {
        return System.getProperty("radio.renren.key");
    }

    @Override
    public String getRenRenAPISecret() {
        return System.getProperty("radio.renren.secret");
    }
}
