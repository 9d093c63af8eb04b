/*
 * Adapts a list of BranchesLocation.AllBranches for a list widget, showing only each entry's name
 * in one TextView per row. Rows reuse recycled views through a ViewHolder kept in the view tag.
 * updateItems swaps the backing list and asks the widget to redraw.
 */
package com.torremex.www.wish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torremex.www.wish.R;
import com.torremex.www.wish.items.BranchesLocation;

import java.util.List;

public class AllBranchesAdapter extends ArrayAdapter<BranchesLocation.AllBranches> {

    /**
     * getCount, getItem and getView all read this field rather than ArrayAdapter's storage, so the
     * list passed to updateItems becomes what is displayed.
     */
    private List<BranchesLocation.AllBranches> items;
    private Context context;

    public AllBranchesAdapter(Context context, int textViewResourceId, List<BranchesLocation.AllBranches> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    public void updateItems(List<BranchesLocation.AllBranches> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /*view holder class*/
    public class ViewHolder {
        TextView titleView;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BranchesLocation.AllBranches getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so after updateItems an id refers to whatever item
        // now sits at that index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against parent with attachToRoot false applies the parent's layout params
        // without adding the row, and the holder spares later findViewById lookups.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.home_branches_items, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.titleView.setText(items.get(position).getName());

        return convertView;
    }
}
