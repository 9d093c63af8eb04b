/*
 * Shows BranchesLocation.WithinTheRangeBranch entries as single-line names, using the same row
 * layout and binding steps as AllBranchesAdapter. Recycled rows take their TextView from the
 * ViewHolder in the tag. updateItems swaps the list that getCount, getItem and getView read, then
 * refreshes the widget.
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

public class WithinRangeBranchesAdapter extends ArrayAdapter<BranchesLocation.WithinTheRangeBranch> {

    private List<BranchesLocation.WithinTheRangeBranch> items;
    private Context context;

    public WithinRangeBranchesAdapter(Context context, int textViewResourceId, List<BranchesLocation.WithinTheRangeBranch> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    public void updateItems(List<BranchesLocation.WithinTheRangeBranch> items) {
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
    public BranchesLocation.WithinTheRangeBranch getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names whatever item sits at that index after updateItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.home_branches_items, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Only the name is bound, and it is set on every call because a recycled row still shows
        // the previous item's name.
        holder.titleView.setText(items.get(position).getName());

        return convertView;
    }
}
