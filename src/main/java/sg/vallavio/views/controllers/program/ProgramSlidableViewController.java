/*
 * Shows the logos of a program container in a horizontal gallery, with labels for the name,
 * subtitle and description of the selected program. The gallery starts at the index passed to the
 * constructor. Its adapter is built from a URL list that applyTheme refreshes. Selection events
 * rewrite the labels from the item at the same index, and completed downloads of listed logos ask
 * the adapter to redraw.
 */
package sg.vallavio.views.controllers.program;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.config.ProgramItem;
import sg.vallavio.config.ProgramItemsContainer;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.gallery.PhotosViewAdapter;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class ProgramSlidableViewController extends TitleViewController implements AdapterView.OnItemSelectedListener
{
	/**
	 * Created on the first updateItemPicture call and reused afterwards.
	 */
	private PhotosViewAdapter adapter = null;

	public final ProgramItemsContainer items;

	/**
	 * One logo URL per item in itemsList order, so a gallery position is also an itemsList index.
	 */
	public final List<String> imgUrls = new ArrayList<String>();

	// ===========================================================
	// Fields
	// ===========================================================

	public final Gallery imgs;
	private final TextView header;
	private final TextView subTitle;
	private final TextView description;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public ProgramSlidableViewController(final RadioactiveActivity context, final View v, final IRadioactiveViewListener listener, final TitleBar headerObject, final ProgramItemsContainer items, final int pos) {
		super("programslidabe", context, v, listener, headerObject);

		this.items = items;
		ProgramItem photoItem = null;
		// pos must be a valid index when the list is not empty. An empty list leaves photoItem
		// null and all three labels blank.
		if (!this.items.itemsList.isEmpty())
			photoItem = (ProgramItem) this.items.itemsList.get(pos);
			
		// Layout lookups may return null, so each view is checked before its text is set below.
		this.imgs = (Gallery) this.findViewByName("program_gallery");
		if (this.imgs != null)
			this.imgs.setOnItemSelectedListener(this);
		
		this.img_bg = this.findImageViewByName("photo__layout");
		
		this.header = this.findTextViewByName("program__lbl_title");
		mainActivity.themesManager.themeTextLabel(this.header, "program__lbl_title");
		if (this.header != null)
			this.header.setText(StringUtils.EmptyIfNull((photoItem != null) ? photoItem.name : ""));

		this.subTitle = this.findTextViewByName("program__lbl_subtitle");
		mainActivity.themesManager.themeTextLabel(this.subTitle, "program__lbl_subtitle");
		if (this.subTitle != null)
			this.subTitle.setText(StringUtils.EmptyIfNull((photoItem != null) ? photoItem.subtitle : ""));
		
		this.description = this.findTextViewByName("program__txt_description");
		mainActivity.themesManager.themeTextLabel(this.description, "program__txt_description");
		if (this.description != null)
			this.description.setText(StringUtils.EmptyIfNull((photoItem != null) ? photoItem.description : ""));

		// Registration enables the download callback handled below.
		mainActivity.service.registerListener(this);
		// Posted so the selection is made once applyTheme has given the gallery its adapter; imgs
		// is dereferenced here without the null check used above.
		this.imgs.post(new Runnable() {
			@Override
			public void run() {
				imgs.setSelection(pos);
			}
		});
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public void applyTheme() {
		// The superclass runs first, then the gallery data is rebuilt, so each theme application
		// refreshes the logo list.
		super.applyTheme();
		this.updateItemPicture();
	}
	
	public void updateItemPicture() {
		// Cleared and refilled in place rather than replaced, then passed to the adapter. Example:
		// three programs give three URLs, with null logos included as they are.
		this.imgUrls.clear();

		if (this.imgs != null) {
			ProgramItem curItem = null;
			for (ConfigItem c : this.items.itemsList) {
				curItem = (ProgramItem) c;
				this.imgUrls.add(curItem.logo);
			}
		}

		// The first call builds the adapter and attaches it to the gallery; later calls hand it
		// the refreshed list through onDataSetChanged.
		if (this.adapter == null) {
			this.adapter = new PhotosViewAdapter(mainActivity, this.imgUrls);
			this.imgs.setAdapter(this.adapter);
		} else {
			this.adapter.onDataSetChanged(this.imgUrls);
		}
	}

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) 
	{
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);

		// Only a successful download of a listed logo triggers onDataSetUpdated.
		if ((bCompletedWithError == false) && this.imgUrls.contains(fileUrl))
			this.adapter.onDataSetUpdated();
	}

	@Override 
	 public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int position, final long id) 
	 {
		// position indexes itemsList directly, relying on imgUrls being built in the same order. A
		// null entry leaves the labels blank.
		final ProgramItem curItem = (ProgramItem) this.items.itemsList.get(position);
		if (this.header != null)
			this.header.setText(StringUtils.EmptyIfNull((curItem != null) ? curItem.name : ""));

		if (this.subTitle != null)
			this.subTitle.setText(StringUtils.EmptyIfNull((curItem != null) ? curItem.subtitle : ""));

		if (this.description != null)
			this.description.setText(StringUtils.EmptyIfNull((curItem != null) ? curItem.description : ""));
	 }

	@Override 
	public void onNothingSelected(final AdapterView<?> arg0) 
	{
		// Clears all three labels when the gallery loses its selection.
		if (this.header != null)
			this.header.setText("");

		if (this.subTitle != null)
			this.subTitle.setText("");

		if (this.description != null)
			this.description.setText("");
	 }

}
