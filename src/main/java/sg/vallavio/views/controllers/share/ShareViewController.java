/*
 * Drives the share screen: it shows the artist, track and item title of a SharedItem and shows an
 * album cover either in its own image view or as a faded background. It also sends taps on five
 * share buttons to the activity's content sharer. Every constructor ends in the main one, which
 * looks up the views, registers click handling and posts the label and cover update to the
 * activity's handler, so that work runs after construction returns. applyTheme shows or hides each
 * share button by whether the theme supplies its drawable.
 */
package sg.vallavio.views.controllers.share;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.sharing.ShareAPI;
import sg.vallavio.app.sharing.SharedItem;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class ShareViewController extends TitleViewController {

	/**
	 * A field initializer, so this lookup runs after the superclass constructor has finished and
	 * before the constructor body below.
	 */
	public final ImageView img_albumCover = findImageViewByName("img_albumCover");
	public final ImageButton btn_facebook, btn_email, btn_twitter, btn_renren, btn_weibo;
	public final TextView lbl_artist, lbl_title, lbl_itemTitle;
	/**
	 * Stays null when a constructor without an item is used, until set_sharedItem is called with
	 * one; onClick passes it on as it is.
	 */
	protected SharedItem sharedItem = null;
	
	/**
	 * Main constructor; _bAlbumAsBg chooses whether the cover fills img_bg instead of
	 * img_albumCover (see updateAlbumCover).
	 */
	public ShareViewController(
			RadioactiveActivity activity,
			View _controllerView,
			IRadioactiveViewListener _listener,
			TitleBar _title,
			final SharedItem _sharedItem,
			final boolean _bAlbumAsBg
			){

		
		// Super constructor
		super("share", activity, _controllerView, _listener, _title);

		
		// btns
		img_bg = findImageViewByName("share__bg", "share__img_bg");
		btn_facebook = findImageButtonByName("btn_share_facebook", "share__btn_facebook");
		btn_email = findImageButtonByName("btn_share_email", "share__btn_email");
		btn_twitter = findImageButtonByName("btn_share_twitter", "share__btn_twitter");
		btn_renren = findImageButtonByName("btn_share_renren", "share__btn_renren");
		btn_weibo = findImageButtonByName("btn_share_weibo", "share__btn_weibo");
		
		
		// labels
		this.lbl_artist = this.findTextViewByName("lbl_shareArtistName");	
		// Selecting a TextView is what lets marquee ellipsizing scroll, if the layout asks for it;
		// any lookup may return null, so every use of these labels is null-checked.
		if(this.lbl_artist != null){ lbl_artist.setSelected(true); }
		this.lbl_title = this.findTextViewByName("lbl_shareTrackTitle");
		if(this.lbl_title != null){ lbl_title.setSelected(true); }
		this.lbl_itemTitle = this.findTextViewByName("lbl_shareItemTitle");
		if(this.lbl_itemTitle != null){ lbl_itemTitle.setSelected(true); }
		

		// set selectors
		this.setOnClickListener(this.btn_facebook, this.btn_email, this.btn_twitter, this.btn_renren, this.btn_weibo);
		
		// synchronize buttons
		mainActivity.mHandler.post(new Runnable(){public void run(){
			
			
			// shared item labels
			set_sharedItem(_sharedItem);
			
			
			// album cover
			ShareViewController.this.updateAlbumCover(_bAlbumAsBg);
			
		}});
		
	}
	

	
	/**
	 * No item and the theme background; the labels come out empty until set_sharedItem is given an
	 * item.
	 */
	public ShareViewController(
			RadioactiveActivity activity,
			View _controllerView,
			IRadioactiveViewListener _listener,
			TitleBar _title
			){
		
		this(
				activity,
				_controllerView,
				_listener,
				_title,
				null,
				false
			);
		
	}
	
	
	
	public ShareViewController(
			RadioactiveActivity activity,
			View _controllerView,
			IRadioactiveViewListener _listener,
			TitleBar _title,
			final boolean _bAlbumAsBg){
		
		this(
				activity,
				_controllerView,
				_listener,
				_title,
				null,
				_bAlbumAsBg
		);
		
	}
	
	

	
	public ShareViewController(
			RadioactiveActivity activity,
			View _controllerView,
			IRadioactiveViewListener _listener,
			TitleBar _title,
			final Station _station,
			final Song _meta,
			final boolean _bAlbumAsBg
			){
		
		
		this(
				activity,
				_controllerView,
				_listener,
				_title,
				new SharedItem(_station, _meta),
				_bAlbumAsBg
				);
		
	}
	
	
	
	public ShareViewController(
			RadioactiveActivity activity,
			View _controllerView,
			IRadioactiveViewListener _listener,
			TitleBar _title,
			Station _station,
			ConfigItem _configItem
			){

		
		this(
				activity,
				_controllerView,
				_listener,
				_title,
				new SharedItem(_station, _configItem),
				false
				);
		
	}
	
	
	
	/**
	 * Stores the item and fills the three labels; a null item, null song or null or empty field
	 * gives an empty string, so a label never keeps text from an earlier item. The cover is not
	 * redrawn here.
	 */
	public void set_sharedItem(final SharedItem _sharedItem){
		
		this.sharedItem = _sharedItem;

		
		
		if(this.lbl_artist != null){
			this.lbl_artist.setText(
					(sharedItem == null || sharedItem.song == null || StringUtils.IsNullOrEmpty(sharedItem.song.artist) ? "" : sharedItem.song.artist));
		}
		
		
		if(this.lbl_title != null){
			this.lbl_title.setText(
					(sharedItem == null || sharedItem.song == null || StringUtils.IsNullOrEmpty(sharedItem.song.title) ? "" : sharedItem.song.title));
		}

		
		if(this.lbl_itemTitle != null){
			String itemTitle;
			// itemTitle is assigned inside the test, so title() is called once and its result
			// reused as the text.
			this.lbl_itemTitle.setText(
					StringUtils.IsNullOrEmpty(itemTitle = (sharedItem != null ? sharedItem.title() : null)) ? "" : itemTitle);
		}
		
		
	}
	
	
	public void set_sharedItem(final Station station, final ConfigItem _item){

		this.set_sharedItem( new SharedItem(station, _item) );
		
	}
	
	
	
	public void set_sharedItem(final Station station, final Song _song){

		this.set_sharedItem( new SharedItem(station, _song) );
		
	}
	

	@Override
	public void applyTheme(){

		super.applyTheme();

		
		if(img_bg != null){ this.img_bg.setImageDrawable(mainActivity.themesManager.getImageDrawable("share__bg")); }
		mainActivity.themesManager.themeTextLabel(lbl_artist, "lbl_shareArtistName");
		mainActivity.themesManager.themeTextLabel(lbl_title, "lbl_shareTrackTitle");
		mainActivity.themesManager.themeTextLabel(lbl_itemTitle, "lbl_shareItemTitle");
		
		
		Drawable img;
		
		
		// Each share button is shown only when the theme supplies its drawable and is removed from
		// layout (GONE) otherwise, so a theme hides a service by leaving out its image.
		if(this.btn_facebook != null){
			if((img = mainActivity.themesManager.getButtonDrawable("share__btn_facebook")) != null){
				this.btn_facebook.setImageDrawable(img);
				this.btn_facebook.setVisibility(View.VISIBLE);
			}else{
				this.btn_facebook.setVisibility(View.GONE);
			}
		}
		
		if(this.btn_email != null){
			if((img = mainActivity.themesManager.getButtonDrawable("share__btn_email")) != null){
				this.btn_email.setImageDrawable(img);
				this.btn_email.setVisibility(View.VISIBLE);
			}else{
				this.btn_email.setVisibility(View.GONE);
			}
		}
		
		
		if(this.btn_twitter != null){
			if((img = mainActivity.themesManager.getButtonDrawable("share__btn_twitter")) != null){
				this.btn_twitter.setImageDrawable(img);
				this.btn_twitter.setVisibility(View.VISIBLE);
			}else{
				this.btn_twitter.setVisibility(View.GONE);
			}
		}
		
		if(this.btn_renren != null){
			if((img = mainActivity.themesManager.getButtonDrawable("share__btn_renren")) != null){
				this.btn_renren.setImageDrawable(img);
				this.btn_renren.setVisibility(View.VISIBLE);
			}else{
				this.btn_renren.setVisibility(View.GONE);
			}
		}
		
		
		if(this.btn_weibo != null){
			if((img = mainActivity.themesManager.getButtonDrawable("share__btn_weibo")) != null){
				this.btn_weibo.setImageDrawable(img);
				this.btn_weibo.setVisibility(View.VISIBLE);
			}else{
				this.btn_weibo.setVisibility(View.GONE);
			}
		}

		
	}
	
	
	
	/**
	 * With img_albumCover present and bAlbumAsBg false, the cover goes into img_albumCover;
	 * otherwise img_bg, if present, shows either the cover or the theme background. A missing
	 * img_albumCover with bAlbumAsBg false therefore takes the theme background branch.
	 */
	protected void updateAlbumCover(final boolean bAlbumAsBg){
		
		
		
		final Song meta = (sharedItem != null ? sharedItem.song : null);

		
		
		// display cached cover or default
		if(img_albumCover != null && !bAlbumAsBg){
			
			String fileName;
			
			// The cover is looked up only in the local cache, by the file name derived from
			// cover_url; a missing song, URL or cached file falls back to the app's default album
			// art.
			Drawable img = (meta == null || meta.cover_url == null ? null : RadioactiveCacheManager.GetFileDrawable(fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(meta.cover_url), true));
			
			if(img == null){
				
				img_albumCover.setImageBitmap(RadioactiveApp.shared.app__getResourceAsBitmap(RadioactiveApp.DrawableRes.defaultAlbumCover));
				
			}else{
				
				img_albumCover.setImageDrawable(img);
				
			}
			
		}else{
			
			if(this.img_bg != null){
				
				// display bg
				this.img_bg.setVisibility(View.VISIBLE);

				// The alpha set below is 255 / 4, which integer division makes 63, so the cover
				// shows at about a quarter opacity.
				if(bAlbumAsBg){
					// album cover as bg

					img_bg.setAlpha(255 / 4);

					
					String fileName;
					Drawable img = (meta == null || meta.cover_url == null ? null : RadioactiveCacheManager.GetFileDrawable(fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(meta.cover_url), true));
					
					if(img == null){
						
						img_bg.setImageBitmap(RadioactiveApp.shared.app__getResourceAsBitmap(RadioactiveApp.DrawableRes.defaultAlbumCover));
						
					}else{
						
						// newDrawable gives img_bg its own Drawable instance built from the cached
						// one's constant state, so its bounds and state are not shared with other
						// users of that drawable.
						img_bg.setImageDrawable(img.getConstantState().newDrawable());
						
					}
					
				}else{
					// theme bg

					Drawable img;
					// With no theme background image the view is hidden again, undoing the VISIBLE
					// set above.
					if((img = mainActivity.themesManager.getImageDrawable("share__bg")) != null){

						img_bg.setImageDrawable(img);

					}else{

						img_bg.setVisibility(View.GONE);

					}

					
				}
				

			}
			
		}
		
	}
	
	
	/**
	 * The superclass handler runs first for every click; then at most one share action fires,
	 * matched by view identity.
	 */
	@Override
	public void onClick(View v){
		
		// parent handler
		super.onClick(v);


		if(v == this.btn_email){
			
			mainActivity.contentSharer.doShareEmail(sharedItem);
			
		}else if(v == this.btn_facebook){
			
			mainActivity.contentSharer.doPostStatus(ShareAPI.FACEBOOK, sharedItem);
			
		}else if(v == this.btn_twitter){
			
			mainActivity.contentSharer.doPostStatus(ShareAPI.TWITTER, sharedItem);
			
		}else if(v == this.btn_renren){

			mainActivity.contentSharer.doPostStatus(ShareAPI.RENREN, sharedItem);
					
		}else if(v == this.btn_weibo){

			mainActivity.contentSharer.doPostStatus(ShareAPI.WEIBO, sharedItem);
			

		}

		
		
	}
	
	

}
