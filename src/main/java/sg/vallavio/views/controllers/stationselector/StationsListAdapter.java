/*
 * Feeds a ListView with one row per StationsListItem. It inflates a row layout looked up by name
 * and keeps the row's child views in a ViewHolder stored as the row's tag, so recycled rows skip
 * the lookups. The adapter keeps the list reference it was given rather than a copy, so changes
 * that callers make to items reach the screen only after onDataSetUpdated asks the list to redraw.
 * Each row shows the item's image (enabled only when the item is ready), the station name and
 * description, and a divider on every row except the last.
 */
package sg.vallavio.views.controllers.stationselector;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;

public class StationsListAdapter extends BaseAdapter {
    
    /**
     * Child views found once per inflated row. A field stays null when the layout has no view of
     * that name or of the expected type, and getView checks each field before use.
     */
    static class ViewHolder {
        ImageView img_station;
        ImageView img_divider;
        TextView lbl_stationTitle;
        TextView lbl_stationSubTitle;        
    }
    
    private final RadioactiveActivity mainActivity;
    /**
     * Same list object the caller passed in, read live by getCount and getView, so the adapter
     * sees changes made through the caller's reference.
     */
    private List<StationsListItem> stationItems;
    
    public StationsListAdapter(RadioactiveActivity _mainActivity, List<StationsListItem> _stationItems) {
        super();
        this.mainActivity = _mainActivity;
        this.stationItems = _stationItems;
    }
    
    @Override
    public int getCount() {
        return stationItems.size();
    }

    @Override
    public Object getItem(int pos) {
        // A position outside the items, for example -1 or one equal to the item count, yields null
        // instead of an exception; getSelectedItem relies on this.
        StationsListItem res = null;
        if (pos >= 0 && pos < stationItems.size()) {
            res = stationItems.get(pos);
        }
        return res;
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids shift whenever the list contents change.
        return pos;
    }

    @Override
    public View getView(int pos, View _convertView, ViewGroup parent) {
        View convertView = _convertView;
        
        // Not range-checked, unlike getItem; it relies on the ListView asking only for positions
        // below getCount.
        StationsListItem stationItem = stationItems.get(pos);
        ViewHolder holder;
        
        // A new row is inflated only when there is no recycled view. The labels are themed here
        // once, so a recycled row keeps the styling it was created with.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(this.mainActivity);
            convertView = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("stations_item"), null);
            
            holder = new ViewHolder();
            View cur_view;
            
            cur_view = convertView.findViewById(RadioactiveApp.shared.getViewIdForName("stations__img_select"));
            if (cur_view instanceof ImageView) {
                holder.img_station = (ImageView)cur_view;
            }
            
            cur_view = convertView.findViewById(RadioactiveApp.shared.getViewIdForName("stations__img_divider"));
            if (cur_view instanceof ImageView) {
                holder.img_divider = (ImageView)cur_view;
            }
            
            cur_view = convertView.findViewById(RadioactiveApp.shared.getViewIdForName("stations__lbl_title"));
            if (cur_view instanceof TextView) {
                holder.lbl_stationTitle = (TextView)cur_view;
                this.mainActivity.themesManager.themeTextLabel(holder.lbl_stationTitle, "stations__lbl_title");
            }
            
            cur_view = convertView.findViewById(RadioactiveApp.shared.getViewIdForName("stations__lbl_subTitle"));
            if (cur_view instanceof TextView) {
                holder.lbl_stationSubTitle = (TextView)cur_view;
                this.mainActivity.themesManager.themeTextLabel(holder.lbl_stationSubTitle, "stations__lbl_subTitle");
            }
            
            // Storing the holder lets the else branch below recover the cached views from a
            // recycled row.
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        if (holder.img_station != null) {
            holder.img_station.setImageDrawable(stationItem.getStationImage());
            // A row whose theme is not ready gets a disabled image; the controller's click handler
            // separately ignores such rows.
            holder.img_station.setEnabled(stationItem.getIsReady());
        }
        
        if (holder.img_divider != null) {
            // With three items lastIndex is 2, so rows 0 and 1 get the divider and row 2 gets
            // null. Clearing it matters because a recycled view may still show a divider from
            // another row.
            int lastIndex = stationItems.size() - 1;
            if (pos < lastIndex) {
                holder.img_divider.setImageDrawable(stationItem.getDividerImage());
            } else {
                holder.img_divider.setImageDrawable(null);
            }
        }
        
        if (holder.lbl_stationTitle != null) {
            holder.lbl_stationTitle.setText(stationItem.station.name);
            
            // Marquee text only scrolls while its view is selected, so selecting it starts the
            // scroll.
            if (holder.lbl_stationTitle.getEllipsize() == TextUtils.TruncateAt.MARQUEE) {
                holder.lbl_stationTitle.setSelected(true);
            }
        }
        
        if (holder.lbl_stationSubTitle != null) {
            holder.lbl_stationSubTitle.setText(stationItem.station.description);
            
            if (holder.lbl_stationSubTitle.getEllipsize() == TextUtils.TruncateAt.MARQUEE) {
                holder.lbl_stationSubTitle.setSelected(true);
            }
        }

        return convertView;
    }
    
    /**
     * Typed form of getItem: null for out-of-range positions or a non-item object.
     */
    public StationsListItem getSelectedItem(int pos) {
        StationsListItem res = null;
        Object item = this.getItem(pos);
        
        if (item != null && item instanceof StationsListItem) {
            res = (StationsListItem)item;
        }
        
        return res;
    }
    
    /**
     * Makes the ListView request its rows again so changed ready flags and images are redrawn.
     */
    public synchronized void onDataSetUpdated() {
        this.notifyDataSetChanged();
    }    
}
