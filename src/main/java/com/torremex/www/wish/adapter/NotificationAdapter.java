/*
 * Binds notification history entries to rows with subject, message and creation date, making links
 * in the message tappable. The adapter keeps its own list reference, which updateItems replaces.
 * It asks the Notifications activity for more entries whenever one of the last two rows is bound.
 */
package com.torremex.www.wish.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torremex.www.wish.Notifications;
import com.torremex.www.wish.R;
import com.torremex.www.wish.items.NotificationItems;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<NotificationItems.NotificationList> {

    private List<NotificationItems.NotificationList> items;
    private Context context;
    private Notifications activity;

	public NotificationAdapter(Context context, int textViewResourceId, List<NotificationItems.NotificationList> items,Notifications activity) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.activity = activity;
    }

    public void updateItems(List<NotificationItems.NotificationList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /*view holder class*/
    public class ViewHolder {
		TextView titleView;
        TextView bodyView;
        TextView timeView;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NotificationItems.NotificationList getItem(int position) {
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

			// With a null root the row gets no layout params from the list, so layout_ attributes
			// on the item layout's root element are not applied.
			convertView = mInflater.inflate(R.layout.notification_item, null);
            holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.bodyView = (TextView) convertView.findViewById(R.id.body);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

		holder.titleView.setText(items.get(position).getSubject());
        holder.bodyView.setText(items.get(position).getMessage());
        // LinkMovementMethod makes link spans in the message respond to taps; message text without
        // spans has nothing to click.
        holder.bodyView.setLinksClickable(true);
        holder.bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        // The creation date is shown exactly as delivered, with no parsing or formatting.
        holder.timeView.setText(items.get(position).getCreationDate());

        // Binding position count−2 or count−1 calls loadMore, e.g. positions 3 and 4 of 5. It
        // repeats on each rebind of those rows and never fires for an empty list.
        if (position + 2 >= getCount()) {
			activity.loadMore();
		}
        return convertView;
    }
}
