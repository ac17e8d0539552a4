/*
 * Builds YouTube URLs from a video id and recovers ids from URLs or free text. Every extractor
 * applies kYoutubeVideoIdPattern and takes group 4, and cleanYoutubeUrl and the thumbnail builder
 * work from that extracted id. extract3gp fetches a mobile watch page for each id and scrapes the
 * first link ending in 3gp from its HTML.
 */
package sg.vallavio.utils.youtube;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpResponse;
import sg.vallavio.utils.http.HttpUtils;

public class YoutubeUtils 
{
	public static final String kYoutubeWWW     = "http://www.youtube.com/v/";
	public static final String kYoutubePageWWW = "http://www.youtube.com/watch?v="; 
	public static final String kYoutubeShortWWW = "http://www.youtu.be/";
	public static final String kYoutubeEmbedWWW = "http://www.youtube.com/embed/";
	
	/**
	 * Group 4 holds the id; for example "youtu.be/_abc" yields "_abc". Matching is case-insensitive.
	 */
	public static final String kYoutubeVideoIdPattern = "(?i)youtu(be.com|.be)(/watch[?/](v=)?|/embed/|/v/|/)([a-zA-Z0-9\\-_]+)";
	
	public static String cleanYoutubeUrl(String url)
	{
		if (url == null)
			return (null);
		
		String youtubeId = StringUtils.NullIfEmpty(YoutubeUtils.extractYoutubeIdFromUrl(url));
		if (youtubeId != null)
			url = YoutubeUtils.makeYoutubeVideoUrl(youtubeId);
		
		return (url);
	}	
	
	public static String makeYoutubePageUrl(String youtubeId)
	{
		return (kYoutubePageWWW + youtubeId);
	}
	
	public static String makeYoutubeVideoUrl(String youtubeId)
	{
		return (kYoutubeWWW + youtubeId);
	}
	
	public static String makeYoutubeShortVideoUrl(String youtubeId)
	{
		return (kYoutubeShortWWW + youtubeId);
	}

	public static String makeYoutubeEmbedVideoUrl(String youtubeId)
	{
		return (kYoutubeEmbedWWW + youtubeId);
	}

	public static String extractYoutubeIdFromUrl(String youtubeUrl) 
	{
		Pattern p = Pattern.compile(kYoutubeVideoIdPattern);
		Matcher m = p.matcher(youtubeUrl);
		if (m.find())
			return (m.group(4));
		else
			return (null);			
	}
	
	/**
	 * Every match in the text is collected; the set drops repeated ids and keeps no order, and
	 * text with no match gives an empty set.
	 */
	public static HashSet<String> extractYoutubeIdsFromText(String text) 
	{
		HashSet<String> youtubeIds = new HashSet<String>();
		Pattern p = Pattern.compile(kYoutubeVideoIdPattern);
		
		Matcher m = p.matcher(text);
		while (m.find())
			youtubeIds.add(m.group(4));

		return (youtubeIds);
	}	
	
	public static String extractYoutubeThumbnailUrlFromVideoUrl(String youtubeVideoUrl) 
	{
		String youtubeId = extractYoutubeIdFromUrl(youtubeVideoUrl);
		if (StringUtils.IsNullOrEmpty(youtubeId))
			return (null);
		return ("http://img.youtube.com/vi/" + youtubeId + "/default.jpg");		
	}

	/**
	 * Retrieve the 3gp urls for the given youtube ids.
	 * 
	 * @param youtubeIds		The youtube id (NOT the full url)
	 * @return					HashMap of mapping of Youtube Id -> 3gp url.
	 */
	public static HashMap<String, String> extract3gp(String... youtubeIds)
	{
		// Delegates to the collection overload, which copies this list view into a HashSet, so a
		// repeated id is fetched once.
		return (extract3gp(Arrays.asList(youtubeIds)));
	}
			
	// KeyPath for memcache holding 3gp url
	public static final String k3gpUrlMemcacheKeyRoot =  YoutubeUtils.class.getSimpleName() + ":" + "3gp" + ":";
	// Time in seconds after a 3gp urls is retrieved from MemCache, to expire the record
	public static final int k3gpUrlMemcacheExpiry = 3600;
	
	public static HashMap<String, String> extract3gp(Collection<String> _youtubeIds)
	{
		HashMap<String, String> urls3gp = new HashMap<String, String>();
		
		// A HashSet argument is used as is; any other collection is copied, so each distinct id is
		// requested only once.
		HashSet<String> youtubeIds = _youtubeIds instanceof HashSet ? (HashSet<String>)_youtubeIds : new HashSet<String>(_youtubeIds); 
		// One try covers the whole loop: an exception on any request ends it, and the map holds
		// only the ids resolved before that.
		try 
		{
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("http_user_agent", 
				"Mozilla/5.0 (SAMSUNG; SAMSUNG-GT-S8500/S8500XXJG4; U; Bada/1.0; en-us) AppleWebKit/533.1 (KHTML, like Gecko) Dolfin/2.0 Mobile WVGA SMM-MMS/1.2.0 OPN-B");
			headers.put("http_accept", "application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
			
			// Captures the href of the first anchor whose value ends in "3gp", in single or double
			// quotes; the lazy ".+?" stops at the first such ending.
			Pattern p = Pattern.compile("(?i)<a\\s+href=['\"](.+?3gp)['\"]");
			for (String youtubeId : youtubeIds)
			{
				HttpResponse response = HttpUtils.GET("http://m.youtube.com/watch?gl=US&client=mv-samsung-bada&hl=en-GB&feature=bzb302&v=" + youtubeId, 
									 			 0, null, null, headers, false);
				
				// A page that is not 200 or has no content is skipped, as is one without a match,
				// so such ids are simply absent from the result.
				if ((response.status != 200) || (response.content == null))
					continue;
					
				Matcher m = p.matcher(response.contentToString());
				if (m.find()) 
				{
					String url3gp = m.group(1);
					urls3gp.put(youtubeId, url3gp);
				}
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return (urls3gp);
	}
}
