/*
 * Shows one line of themed text as a list row, following the ListViewItem create, convert and
 * isConvertable contract. createView inflates the "on_air_footer" layout and keeps the found label
 * in an OnAirFooterViewHolder stored as the view's tag. Both createView and convertView fill that
 * label through setValueToItemViewHolder. isConvertable accepts only views tagged with that
 * holder, which is what lets the cast in convertView hold.
 */
package views.onair;

import android.view.LayoutInflater;
import android.view.View;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;

import views.listview.ListViewItem;

/**
 * 
 *         simple TextView as a list item
 */
public class CommonListViewItemWithText implements ListViewItem {

	/**
	 * Activity context
	 */
	private final RadioactiveActivity activity;

	/**
	 * text to display
	 */
	private String textToDisplay = null;

	public CommonListViewItemWithText(RadioactiveActivity activity,
			String text) {
		this.activity = activity;
		this.textToDisplay = text;
	}

	@Override
	public View createView() {
		View view = LayoutInflater.from(activity).inflate(
				RadioactiveApp.shared.getLayoutIdForName("on_air_footer"), null);

		OnAirFooterViewHolder holder = new OnAirFooterViewHolder();
		holder.setTextViewMsg(RadioactiveViewController.findTextViewByName(
				view, "on_air_footer__lbl_msg"));

		setValueToItemViewHolder(holder);

		view.setTag(holder);
		return view;
	}

	@Override
	public void convertView(View convertView) {

		OnAirFooterViewHolder holder = (OnAirFooterViewHolder) convertView
				.getTag();

		setValueToItemViewHolder(holder);

	}

	@Override
	public boolean isConvertable(View convertView) {
		return convertView.getTag() instanceof OnAirFooterViewHolder;
	}

	private void setValueToItemViewHolder(OnAirFooterViewHolder holder) {
		ThemesManager tmgr = activity.themesManager;
		// A null label leaves the row untouched, so neither the text nor the theme style is
		// applied.
		if (holder.getTextViewMsg() != null) {
			holder.getTextViewMsg().setText(textToDisplay);
			tmgr.themeTextLabel(holder.getTextViewMsg(),
					"lbl_common_text_white");
		}
	}

}
