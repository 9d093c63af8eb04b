/*
 * Lists point-schema entries per brand, showing the brand name, a points percentage and a discount
 * percentage converted from fractions to whole numbers. Rows are recycled through a ViewHolder in
 * the view tag. updateItems replaces the displayed list.
 */
package com.torremex.www.wish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torremex.www.wish.R;
import com.torremex.www.wish.items.PointSchemaItems;

import java.math.BigDecimal;
import java.util.List;

public class PointSchemaAdapter extends ArrayAdapter<PointSchemaItems.PointsSchemaModel> {

    /**
     * This field, not ArrayAdapter's storage, is what getCount, getItem and getView read.
     */
    private List<PointSchemaItems.PointsSchemaModel> items;
    private Context context;

	public PointSchemaAdapter(Context context, int textViewResourceId, List<PointSchemaItems.PointsSchemaModel> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    public void updateItems(List<PointSchemaItems.PointsSchemaModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /*view holder class*/
    public class ViewHolder {
		TextView brandName;
        TextView percentagePoints;
        TextView discountPoints;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PointSchemaItems.PointsSchemaModel getItem(int position) {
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
        // Only new rows are inflated and their three TextViews looked up; recycled rows reuse them
        // from the tag.
        if (convertView == null) {

			convertView = mInflater.inflate(R.layout.points_schema_items, parent, false);
            holder = new ViewHolder();
			holder.brandName = (TextView) convertView.findViewById(R.id.BrandName);
            holder.percentagePoints = (TextView) convertView.findViewById(R.id.PercentagePoints);
            holder.discountPoints = (TextView) convertView.findViewById(R.id.DiscountPoints);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

		holder.brandName.setText(items.get(position).getBrandName());
		// Both values arrive as fractions and are scaled by truncation, not rounding: 0.125
		// becomes 12.5 and displays as 12. The scaling is decimal, so 0.29 gives 29, not 28.99...
		double value = BigDecimal.valueOf(items.get(position).getPersentValue()).movePointRight(2).doubleValue();
		double discount = BigDecimal.valueOf(items.get(position).getDiscount()).movePointRight(2).doubleValue();
		// The int cast truncates toward zero, so −0.125 shows as −12. The percentage keeps a
		// trailing space while the discount gets a percent sign, e.g. 0.05 shows "5%".
		holder.percentagePoints.setText((int) value + " ");
		holder.discountPoints.setText((int) discount + "%");

        return convertView;
    }
}
