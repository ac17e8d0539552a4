/*
 * Sets up the Facebook login screen. The constructor finds the SDK login button, asks only for
 * birthday read permission, and strips the button's own background, icon and text. That leaves a
 * blank button that applyTheme paints with a themed drawable, next to a themed cancel image. The
 * getters hand both buttons to callers, which attach their own behaviour.
 */
package views.facebook;

import android.view.View;
import android.widget.ImageButton;

import com.facebook.widget.LoginButton;

import java.util.Arrays;

import net.misalia.R;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;

public class FacebookLoginViewController extends RadioactiveViewController
{
	private final LoginButton btn_login;
	private final ImageButton btn_cancel;
	
	public FacebookLoginViewController(RadioactiveActivity _mainActivity, View _viewController, IRadioactiveViewListener _listener)
	{
		super("facebookLogin", _mainActivity, _viewController, _listener);
		// The login button is looked up across the whole activity, while the cancel button is
		// looked up by resource name through the base class.
		btn_login = (LoginButton) mainActivity.findViewById(R.id.facebook_login__btn_login);
		btn_login.setReadPermissions(Arrays.asList("user_birthday"));
		btn_login.setBackgroundResource(0); // Set to 0 to remove the background
		btn_login.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); // Set to 0 to remove the left icon
		btn_login.setText(""); // Set to "" to remove text
		btn_cancel = findImageButtonByName("facebook_login__btn_cancel");
	}

	@Override
	public void applyTheme()
	{
		super.applyTheme();

		ThemesManager themesManager = mainActivity.themesManager;
		// This replaces the background cleared in the constructor; until applyTheme runs, the
		// login button shows no background, icon or text.
		btn_login.setBackgroundDrawable(themesManager.getButtonDrawable("login__btn_facebook"));
		btn_cancel.setImageDrawable(themesManager.getButtonDrawable("login__btn_perhapslater"));
	}
	
	public LoginButton getLoginButton()
	{
		return btn_login;
	}
	
	public ImageButton getCancelButton()
	{
		return btn_cancel;
	}
}
