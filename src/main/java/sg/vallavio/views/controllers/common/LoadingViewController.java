/*
 * Drives a loading screen. The constructor picks the "progress_spinner" or "progress_bar" view
 * according to bUseSpinner, shows it, themes the label and registers with the service. Callers
 * then report progress through onProgressUpdated or switch to an error state with onErrorLoading.
 */
package sg.vallavio.views.controllers.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;

public class LoadingViewController extends RadioactiveViewController {
	protected final ProgressBar progress_loading;
	protected final TextView lbl_loading;
	protected final ImageView img_loading_bg;

	protected boolean bUseSpinner = false;
	
	public LoadingViewController(RadioactiveActivity activity, View _controllerView, IRadioactiveViewListener _listener, boolean _bUseSpinner) {
		super("loading",
			activity,
			_controllerView,
			_listener
		);
		
		this.bUseSpinner = _bUseSpinner;
		// Only the chosen variant is looked up; the other one, if present in the layout, stays as
		// inflated.
		this.progress_loading = (ProgressBar) findViewByName(this.bUseSpinner ? "progress_spinner" : "progress_bar");
		if (this.progress_loading != null) {
			this.progress_loading.setVisibility(View.VISIBLE);
		}
		
		this.lbl_loading = findTextViewByName("lbl_loading");
		mainActivity.themesManager.themeTextLabel(this.lbl_loading, "lbl_loading");
		
		this.img_loading_bg = findImageViewByName("loading__bg");
		
		mainActivity.service.registerListener(this);
	}
	
	@Override
	public void applyTheme() {
		super.applyTheme();
		
		// The background image is themed only once the app singleton exists.
		if (RadioactiveApp.shared != null) {
			if (this.img_loading_bg != null) {
				this.img_loading_bg.setImageDrawable(mainActivity.themesManager.getImageDrawable("loading__bg"));
			}
		}
	}
	
	public void onErrorLoading(final String errorMessage) {
		if (this.img_loading_bg != null) {
			// On error the background is painted opaque black, the progress view is hidden and the
			// message replaces the loading text.
			this.img_loading_bg.setBackgroundColor(0xFF000000);
		}
		if (this.progress_loading != null) {
			this.progress_loading.setVisibility(View.GONE);
		}
		if (this.lbl_loading != null) {
			this.lbl_loading.setText(errorMessage);
			this.lbl_loading.setVisibility(View.VISIBLE);
		}
	}
	
	public void onProgressUpdated(final int percent) {
		if (this.progress_loading != null) {
			this.progress_loading.setProgress(percent);
		}
	}
	
	public ProgressBar getProgressLoadingCircle() {
		return this.progress_loading;
	}
}
