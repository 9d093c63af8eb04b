/*
 * Shows each brand as a single background image loaded with Picasso, with no text and no paging.
 * The list given to the constructor or to updateItems is the one counted and bound. Recycled rows
 * get their ImageView back from the ViewHolder in the tag.
 */
package com.torremex.www.wish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torremex.www.wish.R;
import com.torremex.www.wish.items.BrandsItems;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class BrandsAdapter extends ArrayAdapter<BrandsItems.BrandModel> {

    private List<BrandsItems.BrandModel> items;
    private Context context;

	public BrandsAdapter(Context context, int textViewResourceId,List<BrandsItems.BrandModel> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;

	}
	
	public void updateItems(List<BrandsItems.BrandModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /*private view holder class*/
    private class ViewHolder {
		ImageView backgroundView;
	}


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BrandsItems.BrandModel getItem(int position) {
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
        // Only a new row is inflated and its ImageView looked up; a recycled row reuses the one
        // saved in its tag.
        if (convertView == null) {

			convertView = mInflater.inflate(R.layout.brands_items, parent,false);
            holder = new ViewHolder();
			holder.backgroundView = (ImageView) convertView.findViewById(R.id.background);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

		RequestCreator request = Picasso.get().load(items.get(position).getImageUrl());
		// resize without centerCrop or centerInside scales to exactly 1024 by 1024 pixels, so a
		// source that is not square is stretched before the ImageView scales it again.
		request.resize(1024,1024);
		request.into(holder.backgroundView);

        return convertView;
    }
}
