/*
 * Callback reporting, as a boolean, whether a banner ad was received.
 */
package views.listeners;

import sg.vallavio.app.common.IRadioactiveViewListener;

public interface DFPBannerAdsListener extends IRadioactiveViewListener{
	 void DFPBannerAdsListener__onBannerAdAvailable(boolean isReceived);
}
