/*
 * Flattens a MoreItemsContainer into one ordered row list in which each container is a section
 * header followed by its items, and binds those rows to two layouts. The row order and count are
 * fixed in the constructor. getItemViewType tells headers from items by whether the row is a
 * container. Header rows are disabled, and getSelectedItem yields only MoreItem rows. getView
 * reuses row views through a ViewHolder stored in each view's tag, and initializeView themes and
 * fills them on every bind.
 */
package sg.vallavio.views.controllers.more;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.config.ConfigItemsContainer;
import sg.vallavio.config.MoreItem;
import sg.vallavio.config.MoreItemsContainer;
import sg.vallavio.utils.StringUtils;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class MoreSectionListAdapter
        extends BaseAdapter {

    public final RadioactiveActivity mainActivity;
    public final LayoutInflater mInflater;
    private final MoreItemsContainer sections;

    // Built once in the constructor and never changed afterwards, which is why numItems can cache
    // its size.
    private final ArrayList<ConfigItem> orderedItems = new ArrayList<ConfigItem>();
    private final int numItems;

    // getViewTypeCount reports 2, so the types must stay 0 and 1 for ListView to keep a separate
    // pool of recycled views for each.
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION_HEADER = 1;
    private static final int TYPE_MAX_COUNT = 2;

    public MoreSectionListAdapter(final RadioactiveActivity _mainActivity, final MoreItemsContainer _sections) {
        mainActivity = _mainActivity;
        mInflater = LayoutInflater.from(_mainActivity);
        sections = _sections;

        // If the top container has its own items, it becomes the single header and its container
        // list is not used. For example, items A and B give rows [sections, A, B]. Otherwise
        // containers X(a1, a2) and Y(b1) give [X, a1, a2, Y, b1]. With neither, the list has zero
        // rows.
        if (sections.hasItems()) {
            orderedItems.add(sections);
            for (final ConfigItem item : sections.itemsList) {
                orderedItems.add(item);
            }
        } else if (sections.hasContainerItems()) {
            for (final ConfigItemsContainer c : sections.itemsContainerList) {
                orderedItems.add(c);
                for (final ConfigItem item : c.itemsList) {
                    orderedItems.add(item);
                }
            }
        }
        numItems = orderedItems.size();
    }

    @Override
    public int getCount() {
        return numItems;
    }

    @Override
    public Object getItem(final int position) {
        return getItemAtPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers and out-of-range positions are disabled, so they cannot be clicked.
        return (getItemViewType(position) == TYPE_ITEM);
    }

    @Override
    public int getItemViewType(final int position) {
        ConfigItem item = getItemAtPosition(position);
        // An out-of-range position gives null and so counts as a section header.
        return (item != null && !(item instanceof ConfigItemsContainer)) ? TYPE_ITEM : TYPE_SECTION_HEADER;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    private synchronized ConfigItem getItemAtPosition(final int position) {
        // Positions outside 0..numItems-1, such as a footer row's index, give null instead of
        // throwing.
        return (position >= 0 && position < numItems ? orderedItems.get(position) : null);
    }

    public final MoreItem getSelectedItem(int position) {
        final ConfigItem obj = getItemAtPosition(position);
        // Returns null for header rows and out-of-range positions, so callers must check.
        return (obj instanceof MoreItem ? (MoreItem) obj : null);
    }

    @Override
    public View getView(final int position, final View _convertView, final ViewGroup parent) {
        View convertView = _convertView;
        ViewHolder holder = null;

        final int type = getItemViewType(position);

        if (convertView == null) {
            int layoutId = 0;
            switch (type) {
                case TYPE_ITEM:
                    layoutId = RadioactiveApp.shared.getLayoutIdForName("more_menu_item");
                    break;
                case TYPE_SECTION_HEADER:
                    layoutId = RadioactiveApp.shared.getLayoutIdForName("more_section_header");
                    break;
            }

            // A view is inflated only when the layout name resolves to a positive id, and the new
            // holder is kept in its tag for reuse.
            if (layoutId > 0) {
                convertView = mInflater.inflate(layoutId, null);

                holder = createViewHolder(convertView);

                convertView.setTag(holder);
            }
        } else {
            // Because the view types are distinct, a recycled view comes from the same layout type
            // and its tagged holder matches.
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder != null) {
            initializeView(holder, position, type);
        }

        return convertView;
    }

    // Each field is null when the inflated layout lacks that id or the view there has another
    // type.
    static class ViewHolder {

        TextView title;
        TextView subTitle;

        ImageView img_arrow;
        ImageView img_bg;
        ImageView img_dot;
        ImageView img_separator;
    }

    // Each named child is looked up once per inflated view, so layouts may omit any of these
    // views.
    private ViewHolder createViewHolder(final View convertView) {
        final ViewHolder holder = new ViewHolder();
        View v;

        v = convertView.findViewById(RadioactiveApp.shared.getViewIdForName("more__lbl_title"));
        holder.title = (v instanceof TextView ? (TextView) v : null);

        v = convertView.findViewById(RadioactiveApp.shared.getViewIdForName("more__lbl_subTitle"));
        holder.subTitle = (v instanceof TextView ? (TextView) v : null);

        v = convertView.findViewById(RadioactiveApp.shared.getViewIdForName("more__img_arrow"));
        holder.img_arrow = (v instanceof ImageView ? (ImageView) v : null);

        v = convertView.findViewById(RadioactiveApp.shared.getViewIdForName("more__img_bg"));
        holder.img_bg = (v instanceof ImageView ? (ImageView) v : null);

        v = convertView.findViewById(RadioactiveApp.shared.getViewIdForName("more__img_dot"));
        holder.img_dot = (v instanceof ImageView ? (ImageView) v : null);

        v = convertView.findViewById(RadioactiveApp.shared.getViewIdForName("more__img_separator"));
        holder.img_separator = (v instanceof ImageView ? (ImageView) v : null);

        return holder;
    }

    private void initializeView(final ViewHolder holder, final int position, final int type) {
        final ConfigItem item = getItemAtPosition(position);
        String thumbnail;
        if (holder.title != null) {
            // The label style depends on the row type, while the text below depends on the row's
            // class.
            if (type == TYPE_SECTION_HEADER) {
                mainActivity.themesManager.themeTextLabel(holder.title, "more_section_header");
            } else {
                mainActivity.themesManager.themeTextLabel(holder.title, "more_item_title");
            }

            // Every row is assumed to be either a MoreItemsContainer or a MoreItem; any other
            // ConfigItem would fail this cast.
            if (item instanceof MoreItemsContainer) {
                holder.title.setText(((MoreItemsContainer) item).title);
            } else {
                holder.title.setText(((MoreItem) item).title);
            }
        }

        if (holder.subTitle != null) {
            mainActivity.themesManager.themeTextLabel(holder.subTitle, "more_item_subTitle");

            // The subtitle is always cleared, so a recycled view shows no text left over from
            // another row.
            holder.subTitle.setText("");
        }

        if (holder.img_bg != null) {
            if (item instanceof MoreItemsContainer) {
                thumbnail = StringUtils.NullIfEmpty(((MoreItemsContainer) item).thumbnail);
            } else {
                thumbnail = StringUtils.NullIfEmpty(((MoreItem) item).thumbnail);
            }
            // Only a thumbnail already in the cache is shown; when it is missing, the image is
            // cleared so a recycled view does not keep another row's image.
            Drawable d = null;
            if (thumbnail != null) {
                // Reads only the local cache file for the URL; MoreViewController's download
                // callback makes the list bind again once the file arrives.
                d = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(thumbnail), true);
            }
            holder.img_bg.setImageDrawable(d);
        }
        if (holder.img_separator != null) {
            // The separator image is reset from the theme on every bind.
            holder.img_separator.setImageDrawable(mainActivity.themesManager.getImageDrawable("more__img_separator"));
        }

        final ImageView img_arrow = holder.img_arrow;

        final ImageView img_dot = holder.img_dot;
    }
}
