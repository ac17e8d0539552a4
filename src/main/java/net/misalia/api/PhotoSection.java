/*
 * Reads a photo section's name, image and albums from a JSON object, building one PhotoAlbum per
 * object in the albums array with no validity filter. When the object is non-null, a missing or
 * JSON-null name or image becomes an empty string rather than null. The thumbnail getter rewrites
 * relative media paths into absolute URLs before handing them to ThumbikUtils.
 */
package net.misalia.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.ThumbikUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class PhotoSection implements IJSONifyableObject
{
	private String photoSectionName 				= null;
	private String photoSectionThumbnailUrl 		= null;
	private final ArrayList<PhotoAlbum> listOfPhotoAlbums = new ArrayList<>();
	
	/**
	 * Constructor to create object from JSON
	 */
	public PhotoSection(JSONObject json)
	{
		if (json != null)
		{
			photoSectionName 			= (json.isNull("name") == false)		? json.optString("name") 	: "";
			photoSectionThumbnailUrl 	= (json.isNull("image") == false)	? json.optString("image") 	: "";		
			
			
			if (json.has("albums"))
			{
				JSONArray json_album = json.optJSONArray("albums");
				if (json_album != null)
				{
					for (int i=0; i < json_album.length(); i++) 
					{
						// Slots that are not objects are skipped, since PhotoAlbum dereferences
						// its argument and would throw on null.
						JSONObject json_item = json_album.optJSONObject(i);
						if (json_item == null)
							continue;
						PhotoAlbum photoAlbum = new PhotoAlbum(json_item);
						listOfPhotoAlbums.add(photoAlbum);
					}
				}
			}
		}
	}
	
	/**
	 * @return photoSectionThumbnailUrl
	 */
	public String getPhotoSectionThumbnailUrl() 
	{
		// Only values starting with ~/getmedia are rewritten: every ~ is replaced by the fixed
		// host prefix, so ~/getmedia/a.jpg becomes that host followed by /getmedia/a.jpg, which is
		// then passed to ThumbikUtils.imageUrl with 305 and 152; other values are returned
		// unchanged.
		return photoSectionThumbnailUrl.startsWith("~/getmedia") ? ThumbikUtils.imageUrl(photoSectionThumbnailUrl.replace("~", "http://content.example"), 305, 152) : photoSectionThumbnailUrl;
	}
	
	/**
	 * @return photoSectionName
	 */
	public String getPhotoSectionName() 
	{
		return photoSectionName;
	}
	
	/**
	 * @return list of albums
	 */
	public ArrayList<PhotoAlbum> getListOfAlbums()
	{
		// Returns the live list, so changes by a caller show up in toJSON.
		return listOfPhotoAlbums;
	}
	
	@Override
 	public String toString()
 	{
 		return this.toJSON().toString();
 	}

	@Override
 	public JSONObject toJSON() 
 	{
 		JSONObject json = new JSONObject();
 		try {
 			json.put("photoSectionName", JSONUtils.toJSON(photoSectionName));
 			json.put("photoSectionThumbnailUrl", JSONUtils.toJSON(photoSectionThumbnailUrl));
 			json.put("listOfPhotoAlbums", JSONUtils.toJSON(listOfPhotoAlbums));
 			} catch( JSONException e) {}

 		return json;
 	}


}
