package views.listeners;

import sg.vallavio.app.common.IRadioactiveViewListener;

import views.obleno.OblenoItem;

/**
 * Called with the item the user tapped in the missed Obleno list.
 */
public interface MissedOblenoItemListener extends IRadioactiveViewListener {

	void MissedOblenoItem__onItemClicked(OblenoItem item);

}
