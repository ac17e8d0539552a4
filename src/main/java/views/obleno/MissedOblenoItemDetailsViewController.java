/*
 * Shows one ad in detail in the "missed_obleno_item_details" layout: its cached screenshot, its
 * text and an instruction label. The constructor inflates the layout and looks up the three views.
 * applyTheme then fills them from the OblenoItem, so item must not be null by the time applyTheme
 * runs.
 */
package views.obleno;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class MissedOblenoItemDetailsViewController extends RadioactiveViewController
{
	private final ImageView img_obleno;
	private final TextView lbl_oblenoDesc;
	private final TextView lbl_oblenoInstruction;

	private final OblenoItem item;
	
	public MissedOblenoItemDetailsViewController(RadioactiveActivity _mainActivity, OblenoItem item) 
	{
		super("obleno", _mainActivity , LayoutInflater.from(_mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("missed_obleno_item_details"), null), null );
		
		this.item = item;
		
		img_obleno = findImageViewByName("missed_obleno__img_albumArt"); 
		lbl_oblenoDesc = findTextViewByName("missed_obleno__item_title");
		lbl_oblenoInstruction = findTextViewByName("missed_obleno__item_instruction");
	
		setOnClickListener(img_obleno);
	}
	
	@Override
	public void onClick(View v)
	{
	}
	
	@Override
	public void applyTheme()
	{
		super.applyTheme();
		
		ThemesManager themesManager = mainActivity.themesManager;
		
		String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(item.getAdsUrl());
		
		Drawable img = RadioactiveCacheManager.GetFileDrawable(fileName,true);
		// With no cached file, the image keeps whatever the layout gave it.
		if (img != null)
		{
			img_obleno.setImageDrawable(img);
		}
		
		String adsText = item.getAdsText();
		
		// Only a non-empty text gets the instruction label themed. Null or empty text shows the
		// fixed "Information Not Available" and leaves the instruction label as inflated.
		if(!StringUtils.IsNullOrEmpty(adsText))
		{
			lbl_oblenoDesc.setText(adsText);
			themesManager.themeTextLabel(lbl_oblenoInstruction, "lbl_obleno_instruction");
		}
		else
		{
			lbl_oblenoDesc.setText("Information Not Available");
		}
		
		// Runs in both branches, so the description label is always themed.
		themesManager.themeTextLabel(lbl_oblenoDesc, "lbl_common_text_white");
	}
}
