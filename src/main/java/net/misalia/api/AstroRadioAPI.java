package net.misalia.api;

import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.utils.Base64Coder;
import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpResponse;
import sg.vallavio.utils.http.HttpUtils;

import views.scribblelive.ListOfScribbleLiveEventPosts;

public class AstroRadioAPI
{
    public static final String  API_BASE_ENDPOINT = "https://content.media.example";

    private static final String API_ENDPOINT_FISHTANK="https://content.media.example/rest/content/site/ContentFishtank/en-us/all?";

    private static final String API_ENDPOINT="https://www.station.example/rest/content/site/hitz/en-us/all?";

    private static final String USERNAME = "YOUR_API_USERNAME";
    private static final String PASSWORD = "YOUR_API_PASSWORD";

    public static enum LanguageCode
    {
        English("ENG"), Bahasa("BM"), Tamil("TML"), Chinese("CHN");

        public final String languageCode;

        private LanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }
    }

    public static enum SiteName
    {
        Hitz("Hitz"), Mix("Mix"), My("My"), Era("Era"), Lite("Lite"), Melody("Melody"), Raaga("Raaga"), Gegar("Gegar"), Sinar("Sinar");

        public final String siteName;

        private SiteName(String siteName) {
            this.siteName = siteName;
        }
    }

    public static enum SectionName {
        Celeb("celebnation"), AOF("artist on fire"), AOM("artist of the month"), Shoutouts("shoutouts"), Hitzinvasion("hitzinvasion");

        public final String sectionName;

        private SectionName(String sectionName) {
            this.sectionName = sectionName;
        }
    }

    public static enum ColumnFilter
    {
        Id("NodeID"), Title("Name"), Description("MobileContent"), FullImage("IPhone5BackgroundImage"), BannerImage("MobileImage");

        public final String columnName;

        private ColumnFilter(String columnName) {
            this.columnName = columnName;
        }
    }

    public static enum APIClassName
    {
        Show("AstroRadio.show"), DJ("astroradio.announcer"), Article("astroradiocontent.article"),
        ContestOrPromos("AstroRadio.contest"), Video("astroradiocontent.videos");

        public final String className;

        private APIClassName(String classname) {
            this.className = classname;
        }
    }

    public enum APIQueryParam
    {
        Article, Video, Photo
    }

    public static enum RenderType
    {
        JSON("&format=json"), RSS("&format=rss20"), ATOM("&format=atom10");

        public final String renderFormat;

        private RenderType(String renderFormat) {
            this.renderFormat = renderFormat;
        }
    }

    private String prepareAPIQueryParam(APIQueryParam param, SiteName siteName, LanguageCode languageCode, SectionName sectionName)
    {
        StringBuilder builder = null;

        if (param == APIQueryParam.Article)
            builder = new StringBuilder(StringUtils.URLEncode("ArticleID IN (SELECT ArticleID FROM AstroRadioContent_ArticleLinkage WHERE SiteName='"));

        else if (param == APIQueryParam.Video)
            builder = new StringBuilder(StringUtils.URLEncode("VideosID IN (SELECT VideoID FROM AstroRadioContent_VideosLinkage WHERE SiteName='"));
        else
            builder = new StringBuilder("");

        if (siteName != null)
            builder.append(StringUtils.URLEncode(siteName.siteName));

        if (languageCode != null)
            builder.append(StringUtils.URLEncode("' AND LanguageCode='")).append(StringUtils.URLEncode(languageCode.languageCode));

        if (sectionName != null)
            builder.append(StringUtils.URLEncode("' AND SectionName='")).append(StringUtils.URLEncode(sectionName.sectionName));

        builder.append(StringUtils.URLEncode("' AND Status='USE')"));

        return builder.toString();
    }


    public ListOfRadioShows getRadioShowsList(boolean bShowMinimumShowData)
    {
        StringBuilder builder = null;
        HttpResponse response = null;

        if (!bShowMinimumShowData)
            builder = new StringBuilder(API_ENDPOINT).append("classnames=").append(StringUtils.URLEncode(APIClassName.Show.className)).append(AstroRadioAPI.RenderType.JSON.renderFormat);
        else
        {
            builder = new StringBuilder(API_ENDPOINT).append("classnames=").append(StringUtils.URLEncode(APIClassName.Show.className)).append(AstroRadioAPI.RenderType.JSON.renderFormat).
                    append("&columns=").append(ColumnFilter.Id.columnName).append(","+ColumnFilter.BannerImage.columnName).append(","+ ColumnFilter.Description.columnName).append(","+ColumnFilter.FullImage.columnName).append(","+ColumnFilter.Title.columnName);

        }

        response = makeAPICall(builder.toString());
        ListOfRadioShows radioShows = null;

        if (response != null && response.status == 200)
        {

        }

        return radioShows;
    }

    public ListOfScribbleLiveEventPosts getScribbleLiveEventPosts(String _apiUrl)
    {
        ListOfScribbleLiveEventPosts posts = null;
        String apiUrl = _apiUrl;
        HttpResponse response = makeAPICall(apiUrl);

        if (response != null && response.status == 200)
        {
            posts = new ListOfScribbleLiveEventPosts(response.contentToJSONObject());
        }

        return posts;
    }

    public ListOfRadioDJs getRadioDJsList()
    {
        HttpResponse response = makeAPICall(API_ENDPOINT+"classnames="+StringUtils.URLEncode(APIClassName.DJ.className)+ AstroRadioAPI.RenderType.JSON.renderFormat);
        ListOfRadioDJs radioDJs = null;
        if (response != null)
            Log.i("XXX", DataUtils.getStringValue(response.toJSON()));
        if (response != null && response.status == 200)
        {
            radioDJs = new ListOfRadioDJs(response.contentToJSONObject());
        }

        return radioDJs;
    }

    public ListOfEntertainmentNewsSections getEntertainmentNewsList()
    {
        HttpResponse response = makeAPICall(API_ENDPOINT_FISHTANK+"classnames="+StringUtils.URLEncode(APIClassName.Article.className)+"&where="+prepareAPIQueryParam(APIQueryParam.Article, SiteName.Hitz, LanguageCode.English, SectionName.Celeb)+AstroRadioAPI.RenderType.JSON.renderFormat);
        ListOfEntertainmentNewsSections newsItems = null;

        if (response != null && response.status == 200)
        {

        }

        return newsItems;
    }

    public ListOfContestsAndPromos getContestsAndPromosList()
    {
        HttpResponse response = makeAPICall(API_ENDPOINT+"classnames="+APIClassName.ContestOrPromos.className+ RenderType.JSON.renderFormat);
        ListOfContestsAndPromos contests = null;

        if (response != null && response.status == 200)
        {

        }

        return contests;
    }

    public PhotoSection getPhotosFeedList()
    {
        String api = API_ENDPOINT_FISHTANK+"classnames=astroradiocontent.photo&where=NodeParentID%20IN%20(SELECT%20NodeID%20FROM%20AstroRadioContent_PhotoAlbumLinkage%20WHERE%20SiteName='Hitz'%20AND%20LanguageCode='ENG'%20AND%20SectionName='hitz.fm%20Hangs%20Out%20With...'%20AND%20Status='USE')&format=json&columns=PhotoID,PhotoThumbnail250,PhotoImageWeb,PhotoLikes,PhotoTitle,DocumentModifiedWhen";
        HttpResponse response = makeAPICall(api);
        PhotoSection section = null;

        if (response != null && response.status == 200)
        {
            section = new PhotoSection(response.contentToJSONObject());
        }

        return section;
    }

    public Map<String, String> getRequestHeader()
    {
        // set basic authentication header
        StringBuilder authString = new StringBuilder(USERNAME).append(":").append(PASSWORD);
        String authEncBytes = Base64Coder.encodeString(authString.toString());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Basic " + authEncBytes);
        return headers;
    }

    public static interface APIResponseListener
    {
        void AstroRadioAPI__onResponse(AstroRadioAPIResponse response);
        Handler AstroRadioAPI__getThreadHandler();
    }

    private HttpResponse makeAPICall(String apiUrl)
    {
        RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(apiUrl);

        HttpResponse response = HttpUtils.GET(apiUrl,false, getRequestHeader());

        if (response != null && response.isValid())
        {
            response.contentToString();
        }
        return response;
    }

    public void deleteCachedFile()
    {
    }
}
