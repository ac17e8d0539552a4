/*
 * Shows a Gallery of every photo in a container, with the title and description of the selected
 * photo and a share button that acts on it. The constructor binds the views, registers with the
 * service and posts the initial selection to the Gallery's queue, so the selection is applied
 * after construction instead of during it. applyTheme fills the labels for the current selection.
 * updateItemPicture then rebuilds the URL list, requests downloads for media that are not cached,
 * and creates or refreshes the adapter. A completed download for any listed URL only rebinds the
 * existing rows, because PhotosViewAdapter reads the cache each time it binds a row.
 */
package sg.vallavio.views.controllers.gallery;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.config.GalleryItem;
import sg.vallavio.config.GalleryItemsContainer;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class PhotosViewController extends TitleViewController implements AdapterView.OnItemSelectedListener
{	
	private PhotosViewAdapter adapter = null;

	public final Gallery imgs;
	public final TextView lbl_title, lbl_description;
	final public ImageView img_title_bg;
	public final ImageButton btn_share;
  
	public final GalleryItemsContainer items;
	
	/**
	 * Media URLs in the same order as items.itemsList, so one Gallery position indexes both lists;
	 * the adapter copies this list rather than keeping it.
	 */
	public final List<String> imgUrls = new ArrayList<String>();
	
	public PhotosViewController(RadioactiveActivity activity, View _controllerView, IRadioactiveViewListener _listener, TitleBar _title, GalleryItemsContainer _item, final int selectedItemPos)
	{
		super("photos", activity, _controllerView, _listener, _title);
		items = _item;
		
		imgs = (Gallery) findViewByName("gallery_gallery");
		if (imgs != null) imgs.setOnItemSelectedListener(this);
		
		img_bg = findImageViewByName("photo__layout");

		lbl_title = findTextViewByName("lbl_gallery_title");

		img_title_bg = findImageViewByName("img_gallery_title_bg");
		lbl_description = findTextViewByName("lbl_gallery_description");
		
		btn_share = findImageButtonByName("gallery__btn_share");
		if (btn_share != null) setOnClickListener(btn_share);
		
		mainActivity.service.registerListener(this);
			
		
		// selectedItemPos is final so the Runnable can capture it; setSelection runs when the
		// view's queue processes the post, after the constructor has returned.
		imgs.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				imgs.setSelection(selectedItemPos);				
			}
		});
	}

	@Override
	public void applyTheme()
	{
		super.applyTheme();
		
		ThemesManager themesManager = mainActivity.themesManager;

		if (btn_share != null) btn_share.setImageDrawable(themesManager.getButtonDrawable("gallery__btn_share"));

		if (img_title_bg != null) img_title_bg.setImageDrawable(themesManager.getImageDrawable("photo__title_bg"));
		
		themesManager.themeTextLabel(lbl_title, "lbl_gallery_title");
		
		themesManager.themeTextLabel(lbl_description, "lbl_gallery_description");

		// Calls the selection callback directly with null views to fill the labels for the current
		// position; if nothing is selected, getSelectedItemPosition returns -1 and both labels are
		// cleared.
		onItemSelected(null, null, imgs.getSelectedItemPosition(), 0);
		
		updateItemPicture();
	}
	
	public void updateItemPicture()
	{
		// The list is rebuilt on every call; each container item is cast to GalleryItem, so the
		// container must hold only GalleryItem instances.
		imgUrls.clear();
		if (imgs != null)
			for (ConfigItem item : items.itemsList)
			{
				GalleryItem curItem = (GalleryItem) item;
				imgUrls.add(curItem.media);
				// Only media that are not cached are requested, so applying the theme again does
				// not download cached files a second time.
				if (!RadioactiveCacheManager.IsFileExistFromUrl(curItem.media))
				{
					mainActivity.service.doDownloadAndStoreToCache(curItem.media, true);
				}
			}
			
		// The first call creates the adapter and attaches it to the Gallery; later calls pass the
		// rebuilt list, which the adapter copies.
		if (adapter == null)
		{
			adapter = new PhotosViewAdapter(mainActivity, imgUrls);
			imgs.setAdapter(adapter);
		}
		else adapter.onDataSetChanged(imgUrls);
		
	}

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) 
	{
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);
		// Completions for URLs outside this gallery, or downloads that failed, are ignored; a
		// match rebinds the rows, which then find the new file in the cache.
		if (!bCompletedWithError && imgUrls.contains(fileUrl))
		{
			adapter.onDataSetUpdated();
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long id)
	{
		// A negative position means nothing is selected and sets both labels to empty text;
		// onNothingSelected relies on this by passing -1.
		GalleryItem selectedItem = position >= 0 ? (GalleryItem) items.itemsList.get(position) : null;
		
		if (lbl_title != null)
			lbl_title.setText(selectedItem == null ? "" : StringUtils.EmptyIfNull(selectedItem.title));
			
		if (lbl_description != null)
			lbl_description.setText(selectedItem == null ? "" : StringUtils.EmptyIfNull(selectedItem.description));
	
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) 
	{
		onItemSelected(arg0, null, -1, 0);		
	}
	
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		GalleryItemViewListener l = null;
		IRadioactiveViewListener m_listener = listener.get();
		if (m_listener != null && m_listener instanceof GalleryItemViewListener) l = (GalleryItemViewListener) m_listener;
		
		if (v == btn_share && l != null)
		{
			// Share acts on the Gallery's current selection; with no selection the position is -1
			// and nothing is forwarded.
			int position = imgs.getSelectedItemPosition();
			GalleryItem item = position >= 0 ? (GalleryItem) items.itemsList.get(position) : null;
			if (item != null)
				l.GalleryItem__onBtnClickedShare(item, this);
		}
	}
}
