/*
 * Reads one photo album from a JSON object: id, name, description and image as nullable strings,
 * plus a photos array turned into StationEventPhoto entries. PhotoSection builds one per album
 * object, and the constructor dereferences its argument, so it needs a non-null object. Only the
 * thumbnail getter transforms its value; toJSON writes the raw fields.
 */
package net.misalia.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.ThumbikUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class PhotoAlbum implements IJSONifyableObject
{
	private String albumId 						= null;
	private String albumName 					= null;
	private String albumDesc 					= null;
	private String albumThumbnailUrl 			= null;
	private final ArrayList<StationEventPhoto> listOfPhotos = new ArrayList<>();
	
	/**
	 * Constructor to create object from JSON
	 */
	public PhotoAlbum(JSONObject json)
	{
		// Absent or JSON-null keys give null; other values are stored in their optString form.
		albumId 			= (json.isNull("id") == false)					? json.optString("id") 			: null;
		albumName 			= (json.isNull("name") == false)				? json.optString("name") 		: null;
		albumDesc 			= (json.isNull("description") == false)			? json.optString("description") 	: null;
		albumThumbnailUrl 	= (json.isNull("image") == false)	? json.optString("image") 	: null;

		if (json.has("photos"))
		{
			// A photos value that is not an array gives null here and leaves the list empty;
			// within an array, non-object slots and photos failing isValid are dropped.
			JSONArray json_photos = json.optJSONArray("photos");
			if (json_photos != null)
			{
				for (int i=0; i < json_photos.length(); i++) 
				{
					JSONObject json_photo = json_photos.optJSONObject(i);
					if (json_photo != null)
					{
						StationEventPhoto photo = new StationEventPhoto(json_photo);
						if (photo.isValid())
						{
							listOfPhotos.add(photo);
						}
					}
				}
			}
		}
	}
	
	/**
	 * @return albumID
	 */
	public String getAlbumId() 
	{
		return albumId;
	}
	
	/**
	 * @return albumName
	 */
	public String getAlbumName() 
	{
		return albumName;
	}

	/**
	 * @return albumThumbnailUrl
	 */
	public String getAlbumThumbnailUrl() 
	{
		return ThumbikUtils.imageUrl(albumThumbnailUrl, 305, 152);
	}
	
	/**
	 * @return albumDesc
	 */
	public String getAlbumDescription()
	{
		return albumDesc;
	}
	
	/**
	 * @return list of photos
	 */
	public ArrayList<StationEventPhoto> getListOfPhotos()
	{
		// Unlike the ListOf classes, this returns the live list even when empty, so additions by a
		// caller are kept and show up in toJSON.
		return listOfPhotos;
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
 			json.put("albumId", JSONUtils.toJSON(albumId));
 			json.put("albumName", JSONUtils.toJSON(albumName));
 			json.put("albumDesc", JSONUtils.toJSON(albumDesc));
 			json.put("albumThumbnailUrl", JSONUtils.toJSON(albumThumbnailUrl));
 			json.put("listOfPhotos", JSONUtils.toJSON(listOfPhotos));
 			} catch( JSONException e) {}

 		return json;
 	}

}
