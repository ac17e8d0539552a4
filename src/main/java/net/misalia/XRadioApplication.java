package net.misalia;

/**
 * The app's Application class, named in the manifest. The API endpoints are settings: null keeps the hosts written in the
 * code, and a run on a test machine points them at its own servers with -Dradio.endpoint.apps/ads/meta=host:port.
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
}
