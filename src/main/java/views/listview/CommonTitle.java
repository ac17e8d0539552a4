/*
 * Builds and recycles list rows that show a themed text title. createView inflates common_title,
 * stores a CommonTitleViewHolder for its label as the view's tag, and fills it. convertView
 * refills the holder of a view that isConvertable accepted, because it casts the tag without
 * checking. Each fill sets the text and reapplies the lbl_common_title_text style.
 */
package views.listview;

import android.view.LayoutInflater;
import android.view.View;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;

public class CommonTitle implements ListViewItem {
	/**
	 * Always 0: the field is final and initialised to 0, so getHeight returns 0 for every item.
	 */
	private final int height = 0;
	private final RadioactiveActivity activity;
	private final String title;
	
	public CommonTitle(final RadioactiveActivity activity, final String title) {
		this.activity = activity;
		this.title = title;
	}
	
	@Override
	public View createView() {
		final LayoutInflater mInflate = LayoutInflater.from(this.activity);
		final View commonTitleView = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("common_title"), null);
		
		final CommonTitleViewHolder commonTitleViewHolder = new CommonTitleViewHolder();
		commonTitleViewHolder.setTextViewTitle(RadioactiveViewController.findTextViewByName(commonTitleView, "common_title__lbl_title"));
		
		this.setValueToItemViewHolder(commonTitleViewHolder);
		
		commonTitleView.setTag(commonTitleViewHolder);
		return commonTitleView;
	}
	
	@Override
	public void convertView(final View view) {
		// Throws ClassCastException if the tag is another holder type; isConvertable is the check
		// that guards this cast.
		final CommonTitleViewHolder commonTitleViewHolder = (CommonTitleViewHolder) view.getTag();
		this.setValueToItemViewHolder(commonTitleViewHolder);
	}
	
	@Override
	public boolean isConvertable(final View view) {
		return view.getTag() instanceof CommonTitleViewHolder;
	}
	
	private void setValueToItemViewHolder(final CommonTitleViewHolder commonTitleViewHolder) {
		final ThemesManager tm = this.activity.themesManager;
		
		// Skips a holder whose label was never set; the setter rejects null, so holders built by
		// createView always pass.
		if (commonTitleViewHolder.getTextViewTitle() != null) {
			commonTitleViewHolder.getTextViewTitle().setText(this.title);
			tm.themeTextLabel(commonTitleViewHolder.getTextViewTitle(), "lbl_common_title_text");
		}
	}

	public int getHeight() {
		return this.height;
	}
}
