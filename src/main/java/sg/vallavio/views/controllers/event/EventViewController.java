/*
 * Shows the detail screen for one EventItem. The constructor looks up the labels, images, share
 * button and extra-info view by resource name, and shows the poster if it is already cached. It
 * then registers this controller with the activity's service and asks the service to download the
 * poster. When the service reports the poster downloaded without error, the banner is reloaded
 * from cache. applyTheme sets theme drawables and label styles and writes the item's text fields.
 * A share tap is passed to the listener when it implements Listener.
 */
package sg.vallavio.views.controllers.event;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.config.EventItem;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class EventViewController extends TitleViewController
{
	// external listener
	public static interface Listener extends IRadioactiveViewListener
	{
		/**
		 * Called from onClick with this controller's item and the controller itself, so the
		 * receiver can read the event and reach the screen.
		 */
		void Event__onBtnClickedShare(EventItem eventItem, EventViewController _this);

	}

	// members
	public final EventItem item;
	public final ImageView img_frame;
	public final ImageView img_banner;
	public final TextView txt_title_title;
	public final TextView txt_title;
	public final TextView txt_subtitle_title;
	public final TextView txt_subtitle;
	public final TextView txt_location_title;
	public final TextView txt_location;
	public final TextView txt_date_title;
	public final TextView txt_date;
	public final TextView txt_description_title;
	public final TextView txt_description;
	public final ImageView img_subtitle_bg;
	public final ImageButton btn_share;
	public final View view_extrainfo;

	/**
	 * _controllerView arrives already inflated, for example by EventsViewController.getViewForItem
	 * from the "event" layout. _item must not be null, since its poster is read here. The
	 * controller registers with the service before it requests the download, so a completion
	 * reported after the request reaches the download callback below.
	 */
	public EventViewController(RadioactiveActivity _activity, View _controllerView, IRadioactiveViewListener _listener, TitleBar _title, EventItem _item) {
		super("event", _activity, _controllerView, _listener, _title);

		this.item = _item;

		this.img_frame = findImageViewByName("event__img_frame");
		this.img_banner = findImageViewByName("event__img_banner");
		this.img_bg = findImageViewByName("event__img_bg");
		this.txt_title = findTextViewByName("event__lbl_title");
		if (this.txt_title != null) {
			this.txt_title.setEnabled(true);
		}
		this.txt_title_title = findTextViewByName("event__lbl_title_title");
		this.txt_subtitle = findTextViewByName("event__lbl_subtitle");
		if (this.txt_subtitle != null) {
			this.txt_subtitle.setEnabled(true);
		}
		this.txt_subtitle_title = findTextViewByName("event__lbl_subtitle_title");
		this.txt_description = findTextViewByName("event__txt_extra_info");
		if (this.txt_description != null) {
			this.txt_description.setEnabled(true);
		}
		this.txt_description_title = findTextViewByName("event__txt_extra_info_title");
		this.txt_location = findTextViewByName("event__lbl_location");
		if (this.txt_location != null) {
			this.txt_location.setEnabled(true);
		}
		this.txt_location_title = findTextViewByName("event__lbl_location_title");
		this.txt_date = findTextViewByName("event__lbl_date");
		if (this.txt_date != null) {
			this.txt_date.setEnabled(true);
		}
		this.txt_date_title = findTextViewByName("event__lbl_date_title");
		this.img_subtitle_bg = findImageViewByName("event__img_subtitle_bg");
		this.btn_share = findImageButtonByName("event__btn_share");
		if (this.btn_share != null) {
			// Sends the button's taps to this controller's onClick, where they are matched against
			// btn_share.
			this.setOnClickListener(this.btn_share);
		}
		this.view_extrainfo = findViewByName("event__scr_extra_info");

		// update item's picture
		updateItemPicture();

		// register for event changes
		this.mainActivity.service.registerListener(this);

		// start download
		this.mainActivity.service.doDownloadAndStoreToCache(_item.poster, true);
	}

	/**
	 * Each label is styled with a theme key equal to its resource name. Each text field of the
	 * item that is null or empty is written as an empty string; for example a null subtitle leaves
	 * txt_subtitle showing "".
	 */
	public void applyTheme()
	{
		super.applyTheme();

		final ThemesManager themesManager = this.mainActivity.themesManager;
		// The banner starts from the theme's default image.
		if (this.img_banner != null) { this.img_banner.setImageDrawable(themesManager.getImageDrawable("event__img_default")); }
		if (this.img_subtitle_bg != null) { this.img_subtitle_bg.setImageDrawable(themesManager.getImageDrawable("event__subtitle_bg")); }
		if (this.btn_share != null) { this.btn_share.setImageDrawable(themesManager.getButtonDrawable("event__btn_share")); }

		if (this.txt_title != null) {
			themesManager.themeTextLabel(this.txt_title, "event__lbl_title");
			this.txt_title.setText((StringUtils.IsNullOrEmpty(this.item.title)? "" : this.item.title));
		}
		themesManager.themeTextLabel(this.txt_title_title, "event__lbl_title_title");
		if (this.txt_subtitle != null) {
			themesManager.themeTextLabel(this.txt_subtitle, "event__lbl_subtitle");
			this.txt_subtitle.setText((StringUtils.IsNullOrEmpty(this.item.subtitle)? "" : this.item.subtitle));
		}
		themesManager.themeTextLabel(this.txt_subtitle_title, "event__lbl_subtitle_title");
		if (this.txt_location != null) {
			themesManager.themeTextLabel(this.txt_location, "event__lbl_location");
			this.txt_location.setText((StringUtils.IsNullOrEmpty(this.item.location)? "" : this.item.location));
		}
		themesManager.themeTextLabel(this.txt_location_title, "event__lbl_location_title");
		if (this.txt_date != null) {
			themesManager.themeTextLabel(this.txt_date, "event__lbl_date");
			this.txt_date.setText((StringUtils.IsNullOrEmpty(this.item.date)? "" : this.item.date));
		}
		themesManager.themeTextLabel(this.txt_date_title, "event__lbl_date_title");
		themesManager.themeTextLabel(this.txt_description, "event__txt_extra_info");
		if (this.txt_description != null) {
			this.txt_description.setText((StringUtils.IsNullOrEmpty(this.item.description)? "" : this.item.description));
		}
		if (this.view_extrainfo != null) {
			// The extra-info container gets its background from the theme rather than from the
			// layout.
			this.view_extrainfo.setBackgroundDrawable(this.mainActivity.themesManager.getImageDrawable("event__info_bg"));
		}
		themesManager.themeTextLabel(this.txt_description_title, "event__txt_extra_info_title");

		if (this.img_frame != null) {
			this.img_frame.setImageDrawable(this.mainActivity.themesManager.getImageDrawable("event__frame"));
		}
	}

	/**
	 * Reads the poster only from the local cache. If the file is not cached yet or there is no
	 * banner view, the banner keeps its current image. That is why it can run in the constructor
	 * and again once the download completes.
	 */
	public void updateItemPicture()
	{
		// load event cover from cache
		Drawable d = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(this.item.poster), true);
		if (d != null && this.img_banner != null) {
			this.img_banner.setImageDrawable(d);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// When the listener is gone or does not implement Listener, the tap gets only the
		// superclass handling.
		final IRadioactiveViewListener m_listener = this.listener.get();
		final Listener l = (m_listener instanceof Listener ? (Listener)m_listener : null);
		if (v == this.btn_share && l != null) {
			l.Event__onBtnClickedShare(this.item, this);
		}
	}

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError)
	{
		// The superclass handles the callback first. Only a successful download whose URL equals
		// this item's poster reloads the banner; other files the service finishes are ignored.
		// fileUrl must not be null, since equals is called on it.
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);

		// check which file is completed
		if (!bCompletedWithError && fileUrl.equals(this.item.poster)) {
			// update item's picture
			updateItemPicture();
		}
	}

}
