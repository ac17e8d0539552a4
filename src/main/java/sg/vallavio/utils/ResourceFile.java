/*
 * Describes a media resource that is a local file path, a URL whose cached copy lives on disk, or
 * a named Android resource with an extension. It resolves the real path through
 * RadioactiveCacheManager and caches the result of its existence check, rechecking a false result
 * at most once per 500 ms. It can load itself into an ImageView and convert to and from JSON.
 * Equality and hashing go by the file path or the resource id.
 */
package sg.vallavio.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class ResourceFile implements IJSONifyableObject {
	/**
	 * Minimum gap between file-system checks while the cached existence flag is false.
	 */
	public final static int ELAPSED_TIME_CHECK_MS = 500;
	
	public final String filePath;
	public final String resourceId; 
	public final String fileExtension;
	
	public final boolean bFilePathIsUrl;
	/**
	 * Only stored, read and serialised here.
	 */
	public long markDeletionTimeStamp = 0;
	
	protected boolean bFileExists = false;
	protected long lastCheckFileExistsTimeStamp = 0;
	
	/**
	 * The public constructors fill either filePath or resourceId and leave the other null, and the
	 * rest of the class branches on which one is set.
	 */
	private ResourceFile (String _filePath, boolean _bFilePathIsUrl, String _resourceId, String _fileExtension) {
		super();
		this.filePath = _filePath;
		this.resourceId = _resourceId;
		this.bFilePathIsUrl = _bFilePathIsUrl;
		markDeletionTimeStamp = 0;
		// The extension is derived only for path-based files: URLs ask the cache manager, and
		// plain paths take the lower-cased text after the last dot, so "/a/Photo.JPG" gives "jpg".
		// A name whose only dot is at index 0, such as ".nomedia", yields null.
		if (this.resourceId == null && _fileExtension == null) {
			if (this.bFilePathIsUrl) {
				this.fileExtension = RadioactiveCacheManager.GetFileExtFromUrl(this.filePath);
			} else {
				final int pos = this.filePath.lastIndexOf('.');
				if (pos > 0) {
					this.fileExtension = this.filePath.substring(pos + 1).toLowerCase().trim();
				} else {
					this.fileExtension = null;
				}
			}
		} else {
			this.fileExtension = _fileExtension;
		}
		// Runs last because checkFileExists reads filePath, resourceId and bFilePathIsUrl, which
		// are all assigned above.
		this.bFileExists = checkFileExists();
	}
	
	public ResourceFile(String _filePath) {
		this(_filePath, false, null, null);
	}
	
	public ResourceFile(String _filePath, boolean _bFilePathIsUrl) {
		this(_filePath, _bFilePathIsUrl, null, null);
	}
		
	public ResourceFile(String _resourceId, String _resourceExtension) {
		this(null, false, _resourceId, _resourceExtension);
	}
	
	public boolean assignToImageView(ImageView img, boolean bDeleteIfInvalid) {
		boolean Ok = false;
		// The forced check keeps a file deleted since the last look from being used.
		if (this.exists(true)) {
			final String imageFilePath = this.getFilePath();
			if (imageFilePath != null) {
				final Drawable drawable = RadioactiveCacheManager.GetFileDrawable(imageFilePath, bDeleteIfInvalid);
				if (drawable != null) {
					img.setImageDrawable(drawable);
					Ok = true;
				}
			} else {
				// A null path means this is a named resource, looked up by its resourceId as a
				// drawable.
				img.setImageResource(this.getImageResourceId(img.getContext()));
				Ok = true;
			}
		}
		return Ok;
	}
	
	public boolean assignToImageView(ImageView view) {
		return assignToImageView(view, false);
	}
	
	public String getFilePath() {
		// For URLs this returns the path of the local cache file, not the URL itself.
		return filePath == null
					? null
					: (bFilePathIsUrl
							? RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(filePath)
							: filePath);
	}
	
	public String getHashedUrl() {
		return filePath != null && bFilePathIsUrl
					? RadioactiveCacheManager.GetFilenameFromUrl(filePath)
					: null;
	}
	
	public int getResourceId(String resourceType, Context context) {
		final String packageName = context.getPackageName();
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(this.resourceId, resourceType, packageName);
	}
	
	public int getImageResourceId(Context context) {
		return this.getResourceId("drawable", context);
	}
	
	public int getRawResourceId(Context context) {
		return this.getResourceId("raw", context);
	}
	
	public int getAudioResourceId(Context context) {
		return this.getRawResourceId(context);
	}
	
	public int getVideoResourceId(Context context) {
		return this.getRawResourceId(context);
	}
	
	
	public boolean exists() {
		return exists(false);
	}

	/**
	 * A true flag is trusted until a forced check. A false flag is rechecked only once 500 ms have
	 * passed since the last check, so calls at 0, 200 and 600 ms touch the disk only at 600.
	 */
	public boolean exists(boolean forceTest) {
		if (forceTest) {
			bFileExists = checkFileExists();
		} else if (!bFileExists) {
			if (isTimeToCheckFileExists()) {
				bFileExists = checkFileExists();
			}
		}
		return bFileExists;
	}

	public boolean delete() {
		final String realFilePath = getFilePath();
		boolean Ok = false;
		if (realFilePath != null) {
			Ok = new File(realFilePath).delete();
			// Refreshing the flag lets exists() report the deletion right away.
			bFileExists = checkFileExists();
		}
		return Ok;
	}

	public long getMarkDeletionTimeStamp() {
		return this.markDeletionTimeStamp;
	}
	
	public void setMarkDeletionTimeStamp(long _markDeletionTimeStamp) {
		this.markDeletionTimeStamp = _markDeletionTimeStamp;
	}

	public static final String kJSON_filePath = "filePath",
							   kJSON_bFilePathIsUrl = "bFilePathIsUrl",
							   kJSON_resourceId = "resourceId",
							   kJSON_fileExtension = "fileExtension",
							   kJSON_markDeletion = "markDeletion";
	
	/**
	 * The filePath key takes precedence. Otherwise resourceId is required, and its absence makes
	 * getString throw, so null is returned. optString gives "" for a missing extension, and a
	 * missing deletion mark becomes 0.
	 */
	public static ResourceFile fromJSON (JSONObject json) {
		ResourceFile resource = null;
		try {
			if (json.has(kJSON_filePath)) {
				resource = new ResourceFile(json.getString(kJSON_filePath), json.optBoolean(kJSON_bFilePathIsUrl));
			} else {
				resource = new ResourceFile(json.getString(kJSON_resourceId), json.optString(kJSON_fileExtension));
			}
			resource.setMarkDeletionTimeStamp(json.optLong(kJSON_markDeletion));
		} catch (JSONException ignored) {
		}
		return resource;
	}
	
	@Override
	public JSONObject toJSON() {
		// Starts from the object built by JSONUtils.createJSONObject and writes the same keys that
		// fromJSON reads back.
		JSONObject obj = JSONUtils.createJSONObject (this);
		try {
			if (filePath != null) {
				obj.put(kJSON_filePath, filePath);
				obj.put(kJSON_bFilePathIsUrl, bFilePathIsUrl);
			} else {
				obj.put(kJSON_resourceId, resourceId);
				if (fileExtension != null) obj.put(kJSON_fileExtension, fileExtension);
			}
			obj.put(kJSON_markDeletion, markDeletionTimeStamp);
		} catch (JSONException ignored) {
			ignored.printStackTrace();
		}
		return obj;
	}
		
	@Override
	public int hashCode() {
		// Hashes whichever identifier is set, the resource id first; an instance with neither
		// throws NullPointerException.
		return
				resourceId != null
				? resourceId.hashCode()
				: filePath.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if (o!=null) {
			if (o instanceof ResourceFile) {
				final ResourceFile ro = (ResourceFile)o;
				// Only the identifier is compared; the extension, the URL flag and the deletion
				// mark play no part.
				b =
						filePath != null
						? filePath.equals(ro.filePath)
						: resourceId.equals(ro.resourceId);
			}
		}
		return b;
	}
	
	protected boolean checkFileExists() {
		// The timestamp is updated even for named resources, which always count as existing, so
		// isTimeToCheckFileExists measures from the latest check.
		lastCheckFileExistsTimeStamp = System.currentTimeMillis();
		
		return
				resourceId != null
				? true
				: new File(getFilePath()).exists();
		
	}
	
	protected boolean isTimeToCheckFileExists() {
		return (System.currentTimeMillis() - lastCheckFileExistsTimeStamp) > ELAPSED_TIME_CHECK_MS;
	}	
}
