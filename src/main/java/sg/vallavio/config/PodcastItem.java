/*
 * A gallery entry of its own type that reads, copies and writes exactly what GalleryItem does.
 */
package sg.vallavio.config;

import org.json.JSONObject;

public class PodcastItem extends GalleryItem {

	private static final long serialVersionUID = 6789032786185775404L;

	public PodcastItem(JSONObject _json) {
		super(_json);
	}

	public PodcastItem(PodcastItem ref) {
		super(ref);
	}
}
