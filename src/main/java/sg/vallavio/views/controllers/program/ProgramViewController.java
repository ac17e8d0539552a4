/*
 * Shows one program's detail screen: it binds labels, a banner image and optional gallery and
 * chart lists found by view name, themes them, and reacts to clicks and download notifications.
 * The constructor wires the views and list adapters, registers with the service, and posts the
 * first banner update to the main handler. applyTheme fills the labels and picks the fallback
 * banner. List rows ask the service to download thumbnails missing from the cache and record their
 * URLs in urls_thumbnail. The download callback then refreshes the banner or the lists when a
 * matching URL arrives, and share clicks reach the listener only when it implements Listener.
 */
package sg.vallavio.views.controllers.program;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.HashSet;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.ChartItem;
import sg.vallavio.config.ChartItemsContainer;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.config.GalleryItem;
import sg.vallavio.config.GalleryItemsContainer;
import sg.vallavio.config.ProgramItem;
import sg.vallavio.service.RadioactiveServiceConnection;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.common.MainViewController;
import sg.vallavio.views.controllers.gallery.PhotoViewController;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class ProgramViewController extends TitleViewController
{
	/**
	 * Optional callback interface; onClick forwards share presses only when the registered
	 * listener implements it.
	 */
	public interface Listener extends IRadioactiveViewListener
	{
		void Program__onBtnClickedShare(ProgramItem item,ProgramViewController programController);
	}
	
	/**
	 * Fallback banner chosen by applyTheme; it stays null until then, or for good when showImg is
	 * absent, and updateItemPicture then leaves the banner unchanged if nothing else is available.
	 */
	private Drawable defaultImg = null;

	public final LayoutInflater mInflater;

	public final ImageView showImg;
	public final ImageView showframe;

	/**
	 * Banner supplied by the caller; when non-null it always wins over the program logo in
	 * updateItemPicture.
	 */
	public final Drawable banner;
	public final ProgramItem item;

	public final ImageButton btn_share;

	public final TextView header;
	public final TextView subtitle;
	public final TextView description;
	public final TextView extra_info;

	public final TextView name_title;
	public final TextView subtitle_title;
	public final TextView extra_info_title;
	public final TextView description_title;

	public final ViewFlipper flipper_showframe;
	
	public final ListView chart_list;
	/**
	 * chart and chart_list are both null when the program has no chart items, so later uses check
	 * for null.
	 */
	public final ChartItemsContainer chart;

	public final ListView gallery_list;
	/**
	 * gallery and gallery_list are both null when the program has no gallery items.
	 */
	public final GalleryItemsContainer gallery;

	// Thumbnails still being downloaded; the lists are refreshed when one of them arrives
	public HashSet<String> urls_thumbnail;

	public ProgramViewController(RadioactiveActivity activity,
			View _controllerView, IRadioactiveViewListener _listener,
			TitleBar _title, Drawable _banner,ProgramItem _item)
	{	
		super("program",activity, _controllerView, _listener, _title);
		
		banner = _banner;
		item = _item;

		mInflater = LayoutInflater.from(mainActivity);

		showframe = findImageViewByName("program__img_frame");
		showImg = findImageViewByName("program__img_banner");
		img_bg = findImageViewByName("program__img_bg");

		header = findTextViewByName("program__lbl_title");
		// Each label is looked up by name and may be missing from the layout, hence the null
		// checks; setSelected(true) lets Android run marquee scrolling on a TextView whose layout
		// asks for it.
		if (header != null)
			header.setSelected(true);

		subtitle = findTextViewByName("program__lbl_subtitle");
		if (subtitle != null)
			subtitle.setSelected(true);

		description = findTextViewByName("program__txt_description");
		if (description != null)
			description.setSelected(true);

		extra_info = findTextViewByName("program__txt_extra_info");
		if (extra_info != null)
			extra_info.setSelected(true);

		name_title = findTextViewByName("program__lbl_title_title");
		if (name_title != null)
			name_title.setSelected(true);

		subtitle_title = findTextViewByName("program__lbl_subtitle_title");
		if (subtitle_title != null)
			subtitle_title.setSelected(true);

		extra_info_title = findTextViewByName("program__txt_extra_info_title");
		if (extra_info_title != null)
			extra_info_title.setSelected(true);

		description_title = findTextViewByName("program__txt_description_title");
		if (description_title != null)
			description_title.setSelected(true);

		// The share button is optional; its clicks are handled in onClick.
		btn_share = findImageButtonByName("program__btn_share");
		if (btn_share != null)
			setOnClickListener(btn_share);
		
		flipper_showframe = (ViewFlipper) findViewByName("program__flipper_showframe");
		// Both the description text and the flipper itself advance the flipper in onClick.
		setOnClickListener(description,flipper_showframe);
		
		// Created before the adapters, because their getView adds to it.
		urls_thumbnail=new HashSet<String>();

		if ((_item.galleries != null) && _item.galleries.hasItems())
		{
			gallery = _item.galleries;
			gallery_list = (ListView) findViewByName("program__gallery_list");

			gallery_list.setAdapter(new BaseAdapter()
			{
				// Captured once, when the adapter is created.
				RadioactiveServiceConnection serviceConnection=mainActivity.service;

				public View getView(int position, View convertView, ViewGroup parent)
				{
					ImageView imgView;
					
					// A fresh row is inflated on every call and convertView is ignored, so rows
					// are never recycled.
					View resultView = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("program__gallerylist_item"), null);
					
					imgView=(ImageView)resultView.findViewById(RadioactiveApp.shared.getViewIdForName("img"));

					GalleryItem galleryItem=(GalleryItem)gallery.itemsList.get(position);
					
					Drawable img=null;
					
					// The local cache is tried first; an empty URL or an unresolved file name
					// leaves img null.
					if(!StringUtils.IsNullOrEmpty(galleryItem.thumbnail))
					{
						String fileName=RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(galleryItem.thumbnail);
						if(!StringUtils.IsNullOrEmpty(fileName))
							img=RadioactiveCacheManager.GetFileDrawable(fileName,true);
					}
					
					// On a cache miss the service is asked to fetch the thumbnail and the URL is
					// remembered, so the download callback knows to redraw the list. Until then a
					// placeholder is shown, the video one for video items.
					if(img==null)
					{						
						serviceConnection.doDownloadAndStoreToCache(galleryItem.thumbnail,true);
						
						urls_thumbnail.add(galleryItem.thumbnail);
						
						String placeholderName="program__gallery_nophoto";
						
						if(galleryItem.isVideo) placeholderName="program__gallery_novideo";
						
						imgView.setImageDrawable(mainActivity.themesManager.getImageDrawable(placeholderName));
					}
					else
					{
						imgView.setImageDrawable(img);
					}

					return resultView;
				}

				public long getItemId(int position)
				{
					return position;
				}

				public Object getItem(int position)
				{
					// Bounds-checked, unlike getView, so positions outside the list return null.
					return ((position >= 0) && (position < gallery.itemsList.size()))
							? gallery.itemsList.get(position) : null;
				}

				public int getCount()
				{
					return gallery.itemsList.size();
				}
			});
			
			gallery_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id)
				{
					// Images open a PhotoViewController stacked on top of this view, and videos go
					// to whatever app handles ACTION_VIEW for the media URI. Items that are
					// neither do nothing.
					GalleryItem galleryItem=(GalleryItem)gallery.itemsList.get(position);
					if(galleryItem!=null)
					{
						if(galleryItem.isImage)
						{
							mainActivity.view_main.showView(getViewForItem(galleryItem), MainViewController.ShowType.STACK_ADD);
						}
						else if(galleryItem.isVideo)
						{
							mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(galleryItem.media)));
						}
					}
				}
			});
		}
		else
		{
			gallery = null;
			gallery_list = null;
		}

		if ((_item.charts != null) && _item.charts.hasItems())
		{
			chart = _item.charts;
			chart_list = (ListView) findViewByName("chart_list");

			chart_list.setAdapter(new BaseAdapter()
			{
				RadioactiveServiceConnection serviceConnection=mainActivity.service;

				public View getView(int position, View convertView, ViewGroup parent)
				{
					ImageView imgView;
					TextView lbl;
					
					View resultView = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("chart_list_item"), null);

					imgView=(ImageView)resultView.findViewById(RadioactiveApp.shared.getViewIdForName("img"));

					ChartItem chartItem=(ChartItem)chart.itemsList.get(position);
					
					Drawable img=null;
					
					if(!StringUtils.IsNullOrEmpty(chartItem.thumbnail))
					{
						String fileName=RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(chartItem.thumbnail);
						if(!StringUtils.IsNullOrEmpty(fileName))
							img=RadioactiveCacheManager.GetFileDrawable(fileName,true);
					}
					
					// Same cache-miss path as the gallery rows, but always with the photo
					// placeholder.
					if(img==null)
					{						
						serviceConnection.doDownloadAndStoreToCache(chartItem.thumbnail,true);
						
						urls_thumbnail.add(chartItem.thumbnail);
						
						imgView.setImageDrawable(mainActivity.themesManager.getImageDrawable("program__gallery_nophoto"));
					}
					else
					{
						imgView.setImageDrawable(img);
					}

					lbl=(TextView)resultView.findViewById(RadioactiveApp.shared.getViewIdForName("title"));
					lbl.setText(chartItem.track);
					
					lbl=(TextView)resultView.findViewById(RadioactiveApp.shared.getViewIdForName("artist"));
					lbl.setText(chartItem.artist);

					lbl=(TextView)resultView.findViewById(RadioactiveApp.shared.getViewIdForName("rank"));
					// The rank gets a leading '#', so position 3 shows as "#3".
					lbl.setText("#"+chartItem.position);
					
					// Trend icon: a positive previousPosition shows the up icon and a negative one
					// the down icon, so 2 gives up and -1 gives down. Zero leaves the row layout's
					// icon untouched.
					if(chartItem.previousPosition!=0)
					{
						String voteIconName="chart_ico_voteup";

						if(chartItem.previousPosition<0)voteIconName="chart_ico_votedwn";

						imgView=(ImageView)resultView.findViewById(RadioactiveApp.shared.getViewIdForName("img_vote_ico"));
						imgView.setImageDrawable(mainActivity.themesManager.getImageDrawable(voteIconName));
					}

					return resultView;
				}

				public long getItemId(int position)
				{
					return position;
				}

				public Object getItem(int position)
				{
					return ((position >= 0) && (position < chart.itemsList.size()))
							? chart.itemsList.get(position) : null;
				}

				public int getCount()
				{
					return chart.itemsList.size();
				}
			});
		}
		else
		{
			chart = null;
			chart_list = null;
		}

		// Posted to the main handler so the first banner update runs after the constructor
		// returns; defaultImg is set only in applyTheme, so the default fallback applies only if
		// that has run before this task.
		mainActivity.mHandler.post(new Runnable()
		{
			public void run()
			{
				updateItemPicture();
			}
		});

		// Registers for service callbacks such as
		// RadioactiveService__onFileDownloadOperationCompleted, which refresh the banner and the
		// thumbnails.
		mainActivity.service.registerListener(this);
	}

	public void applyTheme()
	{
		super.applyTheme();
		
		ThemesManager themesManager = mainActivity.themesManager;
		
		if (btn_share != null)
			btn_share.setImageDrawable(themesManager.getButtonDrawable("program__btn_share"));

		if (chart_list != null)
			chart_list.setBackgroundDrawable(themesManager
					.getImageDrawable("program__info_bg"));

		if (header != null)
		{
			themesManager.themeTextLabel(header, "program_lbl_title");
			// Each value label is themed and filled, with a null or empty item field shown as an
			// empty string.
			header.setText(StringUtils.IsNullOrEmpty(item.name)
					? "" : item.name);
		}
		
		themesManager.themeTextLabel(name_title,"program_lbl_title_title");

		if (subtitle != null)
		{
			themesManager.themeTextLabel(subtitle, "program_lbl_subtitle");
			subtitle.setText(StringUtils.IsNullOrEmpty(item.subtitle) ? ""
					: item.subtitle);
		}
		
		themesManager.themeTextLabel(subtitle_title,"program_lbl_subtitle_title");

		if (description != null)
		{
			themesManager.themeTextLabel(description, "program_txt_description");
			description.setText(StringUtils.IsNullOrEmpty(item.description)
					? "" : item.description);
		}
		
		themesManager.themeTextLabel(description_title,"program_lbl_description_title");

		// The extra info scroll container gets the same info background as the chart list.
		if (extra_info != null)
		{
			View v = findViewByName("program__scr_extra_info");
			if (v != null)
				v.setBackgroundDrawable(themesManager
						.getImageDrawable("program__info_bg"));

			themesManager.themeTextLabel(extra_info, "program_txt_extra_info");
			extra_info.setText(StringUtils.IsNullOrEmpty(item.extra_info) ? ""
					: item.extra_info);
		}
		
		themesManager.themeTextLabel(extra_info_title,"program_txt_extra_info_title");

		if (showImg != null)
		{
			// The default banner is looked up only when the layout has a banner view: the
			// program-specific name first, then the generic program default.
			defaultImg = themesManager
					.getImageDrawable("program__banner_default");

			if (defaultImg == null)
				defaultImg = themesManager.getImageDrawable("program__img_default");
		}
		
		if(showframe!=null)showframe.setImageDrawable(themesManager.getImageDrawable("program__frame"));
	}

	public void onClick(View v)
	{
		super.onClick(v);
		
		Listener l = null;
		// listener.get() may return null, and only a listener implementing Listener receives share
		// presses.
		IRadioactiveViewListener m_listener = listener.get();
		if ((m_listener != null) && (m_listener instanceof Listener))
			l = (Listener) m_listener;
		
		// A click on the description or on the flipper shows the flipper's next child.
		if(((v==flipper_showframe) || (v==description)) && (flipper_showframe!=null))
		{
			flipper_showframe.showNext();
		}

		if ((v == btn_share) && (l != null))
			l.Program__onBtnClickedShare(item,this);
	}
	
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl,boolean bCompletedWithError)
	{
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl,bCompletedWithError);
		
		// Failed downloads are ignored.
		if(!bCompletedWithError)
		{
			if(fileUrl.equals(item.logo))
			{
				updateItemPicture();
			}
			
			// Any recorded thumbnail URL refreshes the rows; when both lists exist only the
			// gallery adapter is notified. URLs stay in the set after they arrive.
			if(urls_thumbnail.contains(fileUrl))
			{
				if(gallery_list!=null)((BaseAdapter)gallery_list.getAdapter()).notifyDataSetChanged();
				else if(chart_list!=null)((BaseAdapter)chart_list.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	/**
	 * Banner priority is the caller's banner, then the cached program logo, then defaultImg; if
	 * all are null the image keeps what it showed before. This also runs again when the logo
	 * download finishes.
	 */
	public void updateItemPicture()
	{
		if (showImg != null)
		{
			if (banner != null)
				showImg.setImageDrawable(banner);
			else
			{
				Drawable d = RadioactiveCacheManager.GetFileDrawable(
						RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(item.logo),true);

				if (d == null)
					d = defaultImg;

				if (d != null)
					showImg.setImageDrawable(d);
			}
		}
	}
	
	/**
	 * Builds a photo viewer for one gallery image, with this controller as its listener and the
	 * same title bar.
	 */
	public RadioactiveViewController getViewForItem(GalleryItem _item)
	{
		return new PhotoViewController(mainActivity,
				LayoutInflater.from(mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("photo"), null),
				this, title, _item);
	}
}
