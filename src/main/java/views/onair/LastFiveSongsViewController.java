/*
 * Shows recently played songs as one row, building one child view per song inside the row's frame.
 * The list passed at construction is stored as is, and updatePreviousSongsList edits it. A song
 * whose id differs from the head is pushed to the front and the last entry is dropped, so the
 * length stays fixed. The holder last bound by createView or convertView is kept in a field, so an
 * update can redraw the frame at once.
 */
package views.onair;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.Song;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;

/**
 * Shows last 5 songs playing on radio
 */
public class LastFiveSongsViewController implements ListViewItem {

	/**
	 * View holder
	 */
	private PreviousSongsFrameViewHolder holder = null;

	/**
	 * List of past songs
	 */
	private List<Song> listOfPreviousSongs = new ArrayList<Song>(5);

	/*
	 * ==================================================
	 * 			VIEW CONTROLLER MEMBERS
	 * ==================================================
	 */
	/**
	 * activity context
	 */
	private final RadioactiveActivity mainActivity;

	public LastFiveSongsViewController(RadioactiveActivity activity, List<Song> listToView) {
		mainActivity = activity;
		listOfPreviousSongs = listToView;
	}

	@Override
	public View createView() {
		LayoutInflater mInflate = LayoutInflater.from(mainActivity);
		View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("previous_songs_layout"), null);
		holder = new PreviousSongsFrameViewHolder();

		holder.setViewFrame(RadioactiveViewController.findViewByName(view, "previous_songs__frame"));
		setValueToItemViewHolder(holder);

		view.setTag(holder);

		return view;
	}

	@Override
	public void convertView(View convertView) {
		holder = (PreviousSongsFrameViewHolder) convertView.getTag();

		setValueToItemViewHolder(holder);

	}

	@Override
	public boolean isConvertable(View convertView) {
		return convertView.getTag() instanceof PreviousSongsFrameViewHolder;
	}

	/**
	 * set the view holder items
	 * 
	 * @param holder
	 */
	private void setValueToItemViewHolder(PreviousSongsFrameViewHolder holder) {
		if (holder.getViewFrame() != null) {
			// An empty list leaves whatever children the frame already had.
			if (!listOfPreviousSongs.isEmpty()) {
				if (((ViewGroup) holder.getViewFrame()).getChildCount() < 0) {
					for (Song s : listOfPreviousSongs) {
						PreviousSongItemViewController song = new PreviousSongItemViewController(mainActivity, s);
						((ViewGroup) holder.getViewFrame()).addView(song.controllerView);
					}
				}
				else {
					((ViewGroup) holder.getViewFrame()).removeAllViewsInLayout();
					// The frame is cleared first so a recycled row does not keep earlier song
					// views; one PreviousSongItemViewController view is then added per song, in
					// list order.
					for (Song s : listOfPreviousSongs) {
						PreviousSongItemViewController song = new PreviousSongItemViewController(mainActivity, s);
						((ViewGroup) holder.getViewFrame()).addView(song.controllerView);
					}
				}
			}
		}
	}

	public void updatePreviousSongsList(Song songs) {
		// A non-empty list is required because the method compares with the head and removes the
		// tail; with an empty list, every update is ignored.
		if (songs != null && !listOfPreviousSongs.isEmpty()) {
			String newsong = StringUtils.EmptyIfNull(songs.songId);
			String currentsong = StringUtils.EmptyIfNull(listOfPreviousSongs.get(0).songId);

			// Null ids count as empty, so a new song with a null id matches a head with a null id
			// and is not added. For a different id, the list [B,C,D,E,F] with new song A becomes
			// [A,B,C,D,E].
			if (!newsong.equals(currentsong)) {
				listOfPreviousSongs.remove(listOfPreviousSongs.size() - 1);
				listOfPreviousSongs.add(0, songs);

				if (holder != null) {
					// The frame is redrawn only when it already has children; an empty frame stays
					// as it is until the next bind.
					if (((ViewGroup) holder.getViewFrame()).getChildCount() > 0) {
						((ViewGroup) holder.getViewFrame()).removeAllViewsInLayout();
						for (Song s : listOfPreviousSongs) {
							PreviousSongItemViewController song = new PreviousSongItemViewController(mainActivity, s);
							((ViewGroup) holder.getViewFrame()).addView(song.controllerView);
						}
					}
				}
			}
		}
	}

}
