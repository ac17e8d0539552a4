/*
 * Lists programs in a grid and opens a detail view for the one the user picks. The constructor
 * turns each program into a grid item carrying its name, small logo and the program itself, and
 * shows the empty label only when there are no programs. getViewForItem lets a listener
 * implementing Listener build the detail view. Otherwise it picks a layout with
 * getLayoutIdForProgram and creates a sliding or a single program view according to useGallery.
 * applyTheme sets the banner and the default image that grid cells receive through
 * GridView__applyTheme.
 */
package sg.vallavio.views.controllers.program;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.config.ProgramItem;
import sg.vallavio.config.ProgramItemsContainer;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.views.controllers.common.grid.GridItemViewHolder;
import sg.vallavio.views.controllers.common.grid.GridViewController;
import sg.vallavio.views.controllers.common.grid.GridViewItem;
import sg.vallavio.views.controllers.title.TitleBar;

public class ProgramsViewController extends GridViewController
{
	public interface Listener extends IRadioactiveViewListener
	{
		RadioactiveViewController ProgramsView__getProgramViewForItem(ProgramItem item, ProgramItemsContainer items,int position, TitleBar _title, Drawable _banner);
	}
	
	/**
	 * Set by applyTheme; grid cells themed before that receive null.
	 */
	protected Drawable defaultImage = null;

	public final LayoutInflater mInflater;

	public final ProgramItemsContainer programItems;
	public final ImageView img_banner;
	public final TextView lbl_empty;

	/**
	 * When no listener builds the detail view, true gives a ProgramSlidableViewController with the
	 * whole list and position, and false gives a ProgramViewController with one program.
	 */
	public final boolean useGallery;

	protected TitleBar childTitle;
	protected Drawable banner;
	protected Drawable childBanner;

	public ProgramsViewController(RadioactiveActivity _activity,
			IRadioactiveViewListener _listener, TitleBar _title,
			Drawable _banner, TitleBar _childTitle, Drawable _childBanner,
			ProgramItemsContainer _items,
			boolean _useGallery)
	{
		super("programs",_activity, _listener, _title,
				LayoutInflater.from(_activity).inflate(RadioactiveApp.shared.getLayoutIdForName("programs"), null, false),false);
		
		mInflater = LayoutInflater.from(mainActivity);

		programItems = _items;
		banner = _banner;

		childTitle = _childTitle;
		childBanner = _childBanner;

		mainActivity.service.registerListener(this);

		useGallery = _useGallery;

		img_bg=findImageViewByName("programs__img_bg");

		img_banner = findImageViewByName("programs__img_banner");
		lbl_empty = findTextViewByName("programs__lbl_empty");

		// Grid items keep the container's order, so a grid position matches the program's index in
		// programItems; getViewForItem passes that index along with programItems.
		for (ConfigItem mItem : programItems.itemsList)
		{
			ProgramItem programItem = (ProgramItem) mItem;
			items.add(new GridViewItem(programItem.name,programItem.logo_small, programItem));
		}

		if (lbl_empty != null)
		{
			if (programItems.itemsList.size() > 0)
				lbl_empty.setVisibility(View.GONE);
			else
				lbl_empty.setVisibility(View.VISIBLE);
		}
	}

	public void applyTheme()
	{
		super.applyTheme();
		
		ThemesManager themesManager = mainActivity.themesManager;

		themesManager.themeTextLabel(lbl_empty, "program_list_lbl_empty");

		if (img_banner != null)
			img_banner.setImageDrawable(banner);

		defaultImage = themesManager.getImageDrawable("program__img_default");
	}

	protected RadioactiveViewController getViewForItem(GridViewItem item,int index)
	{
		ProgramItem programItem = (ProgramItem) item.obj;
		
		// Without a fixed child title, a new one named after the program is chained to this view's
		// title, or none when this view has no title.
		TitleBar m_childTitle = childTitle;
		if (m_childTitle == null)
			m_childTitle = (title == null ? null : new TitleBar(programItem.name, title));
		
		IRadioactiveViewListener m_listener=null;
		
		if (listener != null) m_listener=listener.get();
		
		RadioactiveViewController controller;
		
		// A listener implementing Listener gets full control over the detail view and receives the
		// child title and banner.
		if ((m_listener!=null) && (m_listener instanceof Listener))
		{
			controller = ((Listener)m_listener).ProgramsView__getProgramViewForItem(programItem,programItems,index,m_childTitle,childBanner);
		}
		else
		{
			int layoutId=getLayoutIdForProgram(programItem);

			controller = useGallery?(new ProgramSlidableViewController(mainActivity,
									LayoutInflater.from(mainActivity).inflate(layoutId, null), this,
									m_childTitle, programItems, index))
									:(new ProgramViewController(mainActivity,
									LayoutInflater.from(mainActivity).inflate(layoutId, null), this,
									m_childTitle, childBanner, programItem));
		}
		
		return controller;
	}
	
	public static int getLayoutIdForProgram(ProgramItem programItem)
	{
		int layoutId;

		// Galleries take precedence over charts: a program with both gets the media layout, and
		// one with neither gets the plain program layout.
		if((programItem.galleries!=null) && !programItem.galleries.isEmpty())
		{
			layoutId = RadioactiveApp.shared.getLayoutIdForName("program_wmedia");
		}
		else if((programItem.charts!=null) && !programItem.charts.isEmpty())
		{
			layoutId = RadioactiveApp.shared.getLayoutIdForName("chart");
		}
		else
		{
			layoutId = RadioactiveApp.shared.getLayoutIdForName("program");
		}
		
		return layoutId;
	}

	public int getProgramIndex(ProgramItem item)
	{
		// Linear search by itemId that returns the first match, or -1 when item is null or absent.
		if (item != null)
			for (int i = 0; i < programItems.itemsList.size(); i++)
			{
				ConfigItem curItem = programItems.itemsList.get(i);
				if (curItem != null && curItem.itemId.equals(item.itemId))
					return i;
			}

		return -1;
	}

	public GridItemViewHolder GridView__createItemViewHolder()
	{
		return new GridItemViewHolder(mInflater.inflate(
				RadioactiveApp.shared.getLayoutIdForName("program_item"), null, false));
	}

	public void GridView__applyTheme(GridItemViewHolder viewHolder)
	{
		// Passes defaultImage, null until applyTheme has run, so each cell has a fallback image.
		viewHolder.applyTheme(mainActivity.themesManager, defaultImage);
	}
}
