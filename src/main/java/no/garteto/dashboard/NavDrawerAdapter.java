/*
 * Builds drawer rows from a single layout, reusing row views the list passes back. getView chooses
 * the row's look from the item's type. isEnabled defers to the item, so the list treats section
 * rows as not clickable and never reports them to selectItem.
 */
package no.garteto.dashboard;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Drawer rows: an item shows its icon and label, a section only its label, in bold.
 */
public class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {

    private LayoutInflater mInflater;
    private int mLayout;

    public NavDrawerAdapter(Context context, int layout, NavDrawerItem[] objects) {
        super(context, layout, objects);
        mInflater = LayoutInflater.from(context);
        mLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a missing one is inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayout, parent, false);
        }
        NavDrawerItem item = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.navmenuitem_icon);
        TextView label = (TextView) convertView.findViewById(R.id.navmenuitem_label);

        label.setText(item.getLabel());
        // The cast relies on ITEM_TYPE being returned only by NavMenuItem.
        if (item.getType() == NavMenuItem.ITEM_TYPE) {
            icon.setImageResource(((NavMenuItem) item).getIcon());
            icon.setVisibility(View.VISIBLE);
            // The typeface is reset because a recycled view may last have shown a bold section.
            label.setTypeface(Typeface.DEFAULT);
        } else {
            // GONE rather than INVISIBLE, so the icon takes no space and the label shifts to the
            // start.
            icon.setVisibility(View.GONE);
            label.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }
}
