/*
 * Builds the credits screen from the layout named "credit" and keeps its background, content
 * image, version label and description label, found by resource name. applyTheme then sets the
 * content image and label styles from the activity's theme manager and puts the app version into
 * the version label's text.
 */
package sg.vallavio.views.controllers.credit;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class CreditViewController extends TitleViewController
{
	public final ImageView img_content;
	public final TextView lbl_version;
	public final TextView txt_description;

	public CreditViewController(RadioactiveActivity _activity, IRadioactiveViewListener _listener, TitleBar _title) {
		// The layout is inflated with no parent, so the root view is detached until the title
		// controller places it.
		super("credit", _activity, LayoutInflater.from(_activity).inflate(RadioactiveApp.shared.getLayoutIdForName("credit"), null), _listener, _title);

		// load the objects
		this.img_bg = findImageViewByName("credit__img_bg");
		this.img_content = findImageViewByName("credit__img_content");
		this.lbl_version = findTextViewByName("credit__lbl_version");
		this.txt_description = findTextViewByName("credit__txt_description");
	}

	@Override
	public void applyTheme()
	{
		super.applyTheme();

		this.img_content.setImageDrawable(this.mainActivity.themesManager.getImageDrawable("credit__content"));

		this.mainActivity.themesManager.themeTextLabel(this.lbl_version, "credits_title");
		this.mainActivity.themesManager.themeTextLabel(this.txt_description, "credits_description");
		if (this.lbl_version != null) {
			// The text is read back after themeTextLabel, so the version goes into whatever text
			// the label holds once themed; for example "v#VERSION" becomes "v" followed by
			// APP_VERSION.
			this.lbl_version.setText(StringUtils.EmptyIfNull(DataUtils.getStringValue(this.lbl_version.getText())).replace("#VERSION", RadioactiveApp.APP_VERSION));
		}
	}
}
