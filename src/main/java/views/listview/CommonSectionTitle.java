/*
 * Builds and recycles list rows that show one themed title image. createView inflates the
 * common_section_title layout, stores a CommonSectionTitleViewHolder for its image view as the
 * view's tag, and fills it. convertView refills the holder of a view that isConvertable accepted.
 * Each fill looks the image up by name through the activity's ThemesManager.
 */
package views.listview;

import android.view.LayoutInflater;
import android.view.View;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;

public class CommonSectionTitle implements ListViewItem {
	private final RadioactiveActivity activity;
	/**
	 * Theme image name; it is resolved to a drawable on every fill, so a recycled row always shows
	 * this item's image.
	 */
	private final String img_titleResName;
	
	public CommonSectionTitle(final RadioactiveActivity activity, final String img_titleResName) {
		this.activity = activity;
		this.img_titleResName = img_titleResName;
	}
	
	@Override
	public View createView() {
		final LayoutInflater mInflate = LayoutInflater.from(this.activity);
		final View commonSectionTitleView = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("common_section_title"), null);
		
		final CommonSectionTitleViewHolder commonSectionViewHolder = new CommonSectionTitleViewHolder();
		commonSectionViewHolder.setImageViewTitle(RadioactiveViewController.findImageViewByName(commonSectionTitleView, "common_section__img_title"));
		this.setValueToItemViewHolder(commonSectionViewHolder);
		
		commonSectionTitleView.setTag(commonSectionViewHolder);
		return commonSectionTitleView;
	}
	
	@Override
	public void convertView(final View view) {
		// Unchecked cast; it holds only for views that isConvertable accepted, and any other tag
		// throws ClassCastException.
		final CommonSectionTitleViewHolder commonSectionViewHolder = (CommonSectionTitleViewHolder) view.getTag();
		this.setValueToItemViewHolder(commonSectionViewHolder);
	}
	
	@Override
	public boolean isConvertable(final View view) {
		return view.getTag() instanceof CommonSectionTitleViewHolder;
	}
	
	private void setValueToItemViewHolder(final CommonSectionTitleViewHolder commonSectionTitleViewHolder) {
		final ThemesManager tm = this.activity.themesManager;
		
		// Guards a holder whose image view was never set; the setter itself rejects null.
		if (commonSectionTitleViewHolder.getImageViewTitle() != null) {
			commonSectionTitleViewHolder.getImageViewTitle().setImageDrawable(tm.getImageDrawable(this.img_titleResName));
		}
	}
}
