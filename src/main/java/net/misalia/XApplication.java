package net.misalia;

import sg.vallavio.app.common.RadioactiveApp;

public abstract class XApplication extends RadioactiveApp {

    public static final int BACKGROUND_IMAGE_WIDTH = 320;
    public static final int BACKGROUND_IMAGE_HEIGHT = 480;
    public static final int THUMBNAIL_MAX_WIDTH = 100;
    public static final int THUMBNAIL_MAX_HEIGHT = 100;
    public static final int THUMBNAIL_BANNER_WIDTH = 305;
    public static final int THUMBNAIL_BANNER_HEIGHT = 152;
    public static final int BACKGROUND_IMAGE_CHANGING_FREQUENCY = 30 * 1000;

    public static String getStationName() {
        return null;
    }

    public static String getGCMSenderId() {
        return null;
    }

    @Override
    public String getDefaultStationId() {
        return null;
    }

    @Override
    public String getAppClientId() {
        return "amp";
    }

    @Override
    public boolean useMockConfig() {
        return false;
    }

    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public Class<?> app__getXMainActivityClass() {
        return XMainActivity.class;
    }

    @Override
    public String getFacebookAppUrl() {
        return "http://apps.vendor.example/amp";
    }


    @Override
    public String getStationFacebookGroupId() {
        return null;
    }

    @Override
    public String getTwitterAPIKey() {
        return null;
    }

    @Override
    public String getTwitterAPISecret() {
        return null;
    }

    @Override
    public String getTwitterCallbackUrl() {
        return null;
    }

    @Override
    public String getTwitterSearchString() {
        return null;
    }

    @Override
    public String getFacebookAppId() {
        return null;
    }

    @Override
    public String getFacebookAPIKey() {
        return null;
    }

    @Override
    public String getFacebookAPISecret() {
        return null;
    }

    @Override
    public String getFlurryAPIKey() {
        return null;
    }

    @Override
    public String getGoogleAnalyticsKey() {
        return null;
    }

    @Override
    public String getCrittercismAppId() {
        return null;
    }

    public abstract String getGTMContainerId();

    @Override
    public String getCrittercismApiSecret() {
        return null;
    }

    @Override
    public String getCrittercismApiKey() {
        return null;
    }

    @Override
    public String getSpecificPostUrl() {
        return null;
    }

    @Override
    public String getWeiboAPIKey() {
        return null;
    }

    @Override
    public String getWeiboAPISecret() {
        return null;
    }

    @Override
    public String getRenRenAppId() {
        return null;
    }

    @Override
    public String getRenRenAPIKey() {
        return null;
    }

    @Override
    public String getRenRenAPISecret() {
        return null;
    }

    @Override
    public String getAdsStations() {
        return null;
    }
}
