/*
 * Immutable description of one menu entry: an id, a page id, an image id, image-source flag bits
 * and a link.
 */
package sg.vallavio.views.controllers.common;

public class MenuItem {
	/**
	 * Bit flags tested with a mask in MenuListAdapter; when both bits are set, the resource image
	 * takes precedence.
	 */
	public static byte DISPLAY_IMAGE_FROM_RES = 0x02; //(1 << 1)
	public static byte DISPLAY_IMAGE_FROM_CACHE = 0x04; //(1 << 2)
	
	private String id;
	private int pageId;
	private String imageId;
	private byte imageRes;
	private String link;

	public MenuItem(final String _id, final int _pageId, final String _imageId, final byte _imageRes, final String _link) {
		this.id = _id;
		this.pageId = _pageId;
		this.imageId = _imageId;
		this.imageRes = _imageRes;
		this.link = _link;
	}

	public String getId() {
		return this.id;
	}

	public int getPageId() {
		return this.pageId;
	}

	public String getImageId() {
		return this.imageId;
	}
	
	public byte getImageResType() {
		return this.imageRes;
	}
	
	public String getLink() {
		return this.link;
	}
}
