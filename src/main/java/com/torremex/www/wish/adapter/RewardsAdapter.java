/*
 * Binds reward models to rows with a title, description, a "valid until" date and a Picasso image.
 * Redeemed or expired rewards get gray texts and a highlighted status suffix on the title. Each
 * bind first restores the default colors and date visibility, so recycled rows do not keep another
 * reward's styling. Binding one of the last two rows asks RewardsListActivity for the next page.
 */
package com.torremex.www.wish.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.wish.R;
import com.torremex.www.wish.RewardsListActivity;
import com.torremex.www.wish.items.RewardItems;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.Colors;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class RewardsAdapter extends ArrayAdapter<RewardItems.RewardModel> {

    private List<RewardItems.RewardModel> items;
    private Context context;
    /**
     * Held only to request the next page.
     */
    private RewardsListActivity activity;

	public RewardsAdapter(Context context, int textViewResourceId, List<RewardItems.RewardModel> items, RewardsListActivity activity) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.activity = activity;

	}

	public void updateItems(List<RewardItems.RewardModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /*view holder class*/
    public class ViewHolder {
		TextView titleView;
		TextView descriptionView;
		TextView dateView;
		ImageView imageView;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RewardItems.RewardModel getItem(int position) {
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

			convertView = mInflater.inflate(R.layout.rewards_items, parent,false);
            holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.TitleReward);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.RewardDescription);
            holder.imageView = (ImageView) convertView.findViewById(R.id.RewardImage);
			holder.dateView = (TextView) convertView.findViewById(R.id.Date);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

		holder.titleView.setText(items.get(position).getTitle());
		holder.descriptionView.setText(items.get(position).getDescription());
		// The expiry text is prefixed with the localized "valid until" string and a space; it is
		// hidden below for redeemed rewards.
		holder.dateView.setText(context.getResources().getString(R.string.validUntil_st)+" "+items.get(position).getExpiryDate());

		RequestCreator request = Picasso.get().load(items.get(position).getImageUrl());
		// A width of 0 with a height of 600 makes Picasso keep the source aspect ratio while
		// decoding to 600 pixels tall; loading into a recycled ImageView replaces its earlier
		// request.
		request.resize(0,600);
		request.into(holder.imageView);

		// Reset on every bind because redeemed rows hide the date, gray the texts and this view
		// may be recycled. wishGrayDark is the layout's text color.
		holder.dateView.setVisibility(View.VISIBLE);
		holder.titleView.setTextColor(context.getResources().getColor(R.color.wishGrayDark));
		holder.descriptionView.setTextColor(context.getResources().getColor(R.color.wishGrayDark));
		holder.dateView.setTextColor(context.getResources().getColor(R.color.wishGrayDark));
		// Redeemed is tested before expired, so a reward that is both shows only the Redeemed
		// suffix and hides its date; an expired reward keeps its date visible in gray.
		if(items.get(position).getHasTaken()){
			// The title with the suffix appended is passed along with the parenthesized suffix
			// itself and the highlight color, and the result replaces the plain title set above.
			Spannable wordtoSpan = AppUtils.highlightText(items.get(position).getTitle()+" ("+context.getResources().getString(R.string.Redeemed_st)+")"
					,"("+context.getResources().getString(R.string.Redeemed_st)+")"
					, Colors.highlightColor);
			holder.titleView.setText(wordtoSpan, TextView.BufferType.SPANNABLE );
			holder.titleView.setTextColor(context.getResources().getColor(R.color.gray));
			holder.descriptionView.setTextColor(context.getResources().getColor(R.color.gray));
			holder.dateView.setTextColor(context.getResources().getColor(R.color.gray));
			holder.dateView.setVisibility(View.GONE);
		}else if(items.get(position).getIsExpired()){
			Spannable wordtoSpan = AppUtils.highlightText(items.get(position).getTitle()+" ("+context.getResources().getString(R.string.Expired_st)+")"
					,"("+context.getResources().getString(R.string.Expired_st)+")"
					, Colors.highlightColor);
			holder.titleView.setText(wordtoSpan, TextView.BufferType.SPANNABLE );
			holder.titleView.setTextColor(context.getResources().getColor(R.color.gray));
			holder.descriptionView.setTextColor(context.getResources().getColor(R.color.gray));
			holder.dateView.setTextColor(context.getResources().getColor(R.color.gray));
		}

		// With 10 rewards, positions 8 and 9 trigger loadNextPage; each rebind of those rows calls
		// it again, and an empty list never does.
		if (position + 2 >= getCount()) {
			activity.loadNextPage();
		}

        return convertView;
    }
}
