/*
 * Plain data for one grid cell: a title, an image URL with a local cache file name derived from
 * it, and an arbitrary object. setImg keeps the two image fields in step, and a null URL gives a
 * null file name.
 */
package sg.vallavio.views.controllers.common.grid;

import sg.vallavio.app.common.RadioactiveCacheManager;

public class GridViewItem
{
	public String lbl_title;
	
    public String img_url;
    public String img_fileName;
    
    public Object obj;
    
	public GridViewItem(String _label, String _imgUrl, Object _obj)
	{
		lbl_title = _label;
        obj = _obj;
        setImg(_imgUrl);
    }
	
	public void setImg(String imgUrl)
	{
        img_url = imgUrl;
        img_fileName = (img_url == null) ? img_url : RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(img_url);
	}
}
