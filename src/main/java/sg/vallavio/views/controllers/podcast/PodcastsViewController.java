/*
 * Root podcasts screen: it shows an empty-state label when there are no items and embeds a
 * sections list for the same items. It acts as the listener for that list and for every list or
 * feed opened from it. Each tap pushes a nested sections list, a feed or a single podcast view
 * onto the main view stack. The pushed view gets the background drawable last set on this screen.
 */
package sg.vallavio.views.controllers.podcast;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.PodcastItem;
import sg.vallavio.config.PodcastItemsContainer;
import sg.vallavio.views.controllers.common.MainViewController;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class PodcastsViewController extends TitleViewController implements PodcastsSectionsViewController.Listener {

	// ===========================================================
	// Fields
	// ===========================================================

	public final TextView lbl_empty;
	
	/**
	 * Embedded list bound to the podcasts__sections view of this layout.
	 */
	protected PodcastsSectionsViewController view_sections = null;

	/**
	 * Last background set through setBackgroundDrawable, copied to every view pushed from here.
	 */
	protected Drawable background_image = null;

	protected final PodcastItemsContainer items;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public PodcastsViewController( final RadioactiveActivity context, View v, final IRadioactiveViewListener listener, final TitleBar headerObject, final PodcastItemsContainer items) {
		super("podcasts", context, v, listener, headerObject);

		this.items = items;

		this.lbl_empty = this.findTextViewByName("podcasts__lbl_empty");

		// The label may be absent from the layout. When items are not empty, its visibility is
		// left as the layout defines it.
		if (items.isEmpty() && (this.lbl_empty != null))
			this.lbl_empty.setVisibility(View.VISIBLE);
			
		// Passing this as the listener routes taps in the embedded list back to this controller.
		view_sections = new PodcastsSectionsViewController(mainActivity, this.findViewByName("podcasts__sections"), this, this.title, items);
		view_sections.setVisibility(View.VISIBLE);
			
		// img_bg is inherited from the superclass.
		img_bg = this.findImageViewByName("podcasts__img_bg");
		
		mainActivity.service.registerListener(this);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void setBackgroundDrawable(Drawable image) 
	{
		// Stored before delegating, so views opened later get the same image.
		this.background_image = image;
		super.setBackgroundDrawable(image);
	}
	
	@Override
	public void MoreSectionsList__openView_sectionFeed(final PodcastItemsContainer item, final RadioactiveViewController view) 
	{
		// Nested lists and feeds also get this controller as their listener, so every deeper level
		// reports back here.
		final RadioactiveViewController nextView;
		if (item.hasContainerItems()) {
			// A section that contains sub-sections opens another sections list, and a leaf section
			// with items a feed view, each freshly inflated. Sections with neither do nothing.
			nextView = new PodcastsSectionsViewController(mainActivity, LayoutInflater.from(mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("podcasts_sections"), null), this, (this.title == null ? null : new TitleBar(item.title, this.title)), item);
		} else if (item.hasItems()) {
			// The title bar chains the item's title onto the current one. It stays null when this
			// screen has no title.
			nextView = new PodcastsFeedViewController(mainActivity, LayoutInflater.from(mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("podcasts_feed"), null), this, (this.title == null ? null : new TitleBar(item.title, this.title)), item);	
		} else {
			return;
		}
		
		// Copied only when a background was set; otherwise the new view keeps its own.
		if (background_image != null)
			nextView.setBackgroundDrawable(background_image);
		// STACK_ADD pushes the new view on top of the current one.
		mainActivity.view_main.showView(nextView, MainViewController.ShowType.STACK_ADD);		
	}
	
	@Override
	public void MoreSectionsList__openView_sectionItem(final PodcastItem item, final RadioactiveViewController view) 
	{
		// A single podcast reuses this screen's title bar as it is, unlike sections and feeds,
		// which get a chained TitleBar with the item's title.
		final PodcastViewController viewController = new PodcastViewController(mainActivity, LayoutInflater.from(mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("podcast"), null), this, this.title, item);
		if (background_image != null)
			viewController.setBackgroundDrawable(background_image);
		mainActivity.view_main.showView(viewController, MainViewController.ShowType.STACK_ADD);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public PodcastsSectionsViewController getView_sections() {
		return view_sections;
	}

}
