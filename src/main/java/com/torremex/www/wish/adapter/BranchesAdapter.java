/*
 * Binds branch models to rows that show a name and a Picasso-loaded image, and asks the owning
 * Branches activity for more data as the user nears the end of the list. Views are recycled
 * through a ViewHolder stored in the tag. updateItems replaces the displayed list and triggers a
 * refresh.
 */
package com.torremex.www.wish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.wish.Branches;
import com.torremex.www.wish.R;
import com.torremex.www.wish.items.BranchesListItems;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class BranchesAdapter extends ArrayAdapter<BranchesListItems.BranchModel> {

    private List<BranchesListItems.BranchModel> items;
    private Context context;
    /**
     * Kept only to call loadNextPage when the last rows are bound.
     */
    private Branches activity;

	public BranchesAdapter(Context context, int textViewResourceId, List<BranchesListItems.BranchModel> items,Branches activity) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
		this.activity = activity;
    }

    public void updateItems(List<BranchesListItems.BranchModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /*view holder class*/
    public class ViewHolder {
		TextView titleView;
		ImageView branchImageView;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BranchesListItems.BranchModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

			convertView = mInflater.inflate(R.layout.branches_items, parent, false);
            holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.branchImageView = (ImageView) convertView.findViewById(R.id.branchImage);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

		holder.titleView.setText(items.get(position).getName());

		// Loading into a recycled ImageView replaces any pending Picasso request for it; fit()
		// waits until the view is measured and scales the image to its bounds.
		RequestCreator request = Picasso.get().load(items.get(position).getImageUrl());
		request.fit();
		request.into(holder.branchImageView);

		// Fires on each bind of the last two rows: with 20 items, positions 18 and 19 give 20 and
		// 21, both at least 20. It runs again whenever those rows are rebound, and an empty list
		// binds no rows, so it never fires from here.
		if (position + 2 >= getCount()) {
			activity.loadNextPage();
		}

		return convertView;
    }
}
