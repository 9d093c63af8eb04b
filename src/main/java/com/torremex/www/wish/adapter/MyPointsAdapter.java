/*
 * Binds a user's points balance history to rows showing signed point amounts, the source branch,
 * creation time and date, and optional expiry and activation dates. getView picks the sign and
 * source text from the trigger type and splits the server date strings on whitespace. It paints
 * every text with a vertical two-color gradient passed to the constructor. Binding one of the last
 * two rows asks the MyPoints activity to load more history.
 */
package com.torremex.www.wish.adapter;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.wish.MyPoints;
import com.torremex.www.wish.R;
import com.torremex.www.wish.items.MyPointsItems;

import java.util.List;

public class MyPointsAdapter extends ArrayAdapter<MyPointsItems.UserBalanceHistoryModel> {

    private List<MyPointsItems.UserBalanceHistoryModel> items;
    private Context context;
    /**
     * Used only to request more history when binding near the end of the list.
     */
    private MyPoints activity;

    public MyPointsAdapter(Context context, int textViewResourceId,List<MyPointsItems.UserBalanceHistoryModel> items,MyPoints activity,int gradientStart,int gradientEnd) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.activity = activity;
        this.gradientStart = gradientStart;
        this.gradientEnd = gradientEnd;
    }

    public void updateItems(List<MyPointsItems.UserBalanceHistoryModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /*view holder class*/
    public class ViewHolder {
        TextView pointsNumber;
        TextView pointsDescription;
        TextView sourceName;
        TextView time;
        TextView date;
        TextView expiredDate;
        TextView activeDate;
        LinearLayout expiredLayout;
        LinearLayout activeLayout;
    }

    /**
     * Field initializers run before the constructor body, so the constructor arguments replace
     * these zeros.
     */
    int gradientStart = 0;
    int gradientEnd = 0;


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MyPointsItems.UserBalanceHistoryModel getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.my_points_history_items, parent, false);
            holder = new ViewHolder();

            holder.pointsNumber = (TextView) convertView.findViewById(R.id.PointsNumber);
            holder.pointsDescription = (TextView) convertView.findViewById(R.id.PointsDescription);
            holder.sourceName = (TextView) convertView.findViewById(R.id.SourceName);
            holder.time = (TextView) convertView.findViewById(R.id.Time);
            holder.date = (TextView) convertView.findViewById(R.id.Date);
            holder.expiredDate = (TextView) convertView.findViewById(R.id.DateExpierd);
            holder.expiredLayout = (LinearLayout) convertView.findViewById(R.id.ExpierdLayout);
            holder.activeDate = (TextView) convertView.findViewById(R.id.DateActive);
            holder.activeLayout = (LinearLayout) convertView.findViewById(R.id.ActiveLayout);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

            // Trigger type 2 shows a deduction from a named branch, type 11 a deduction with the
            // source left blank, and every other type an addition from a branch; e.g. type 2 with
            // 50 points renders "- 50".
            switch (items.get(position).getTriggerType()) {
                case 2:
                    holder.sourceName.setText(context.getResources().getString(R.string.Branch_st) + " " + items.get(position).getSource());
                    holder.pointsDescription.setText(" " + context.getResources().getString(R.string.Points2_st));
                    holder.pointsNumber.setText(String.valueOf("- " + items.get(position).getNumberOfPoints()));
                    break;
                case 11:
                    holder.sourceName.setText("");
                    holder.pointsDescription.setText(" " + context.getResources().getString(R.string.Points2_st));
                    holder.pointsNumber.setText(String.valueOf("- " + items.get(position).getNumberOfPoints()));
                    break;
                default:
                    holder.sourceName.setText(context.getResources().getString(R.string.Branch_st) + " " + items.get(position).getSource());
                    holder.pointsDescription.setText(" " + context.getResources().getString(R.string.Points2_st));
                    holder.pointsNumber.setText(String.valueOf("+ " + items.get(position).getNumberOfPoints()));
                    break;
            }


            // A null expiry hides the whole expiry layout. Both branches set visibility because a
            // recycled row may carry the previous item's state. Only the first
            // whitespace-separated token is shown, so a date followed by a time keeps just the
            // date.
            if (items.get(position).getExpiryDate() != null) {
                holder.expiredLayout.setVisibility(View.VISIBLE);
                String temp[] = items.get(position).getExpiryDate().split("\\s+");

                holder.expiredDate.setText(temp[0]);
            } else
                holder.expiredLayout.setVisibility(View.GONE);

            // The activation date is read only when the current status is 1, so other statuses
            // never touch it.
            if (items.get(position).getCurrentStatus() == 1) {
                holder.activeLayout.setVisibility(View.VISIBLE);
                String temp[] = items.get(position).getActivationDate().split("\\s+");

                holder.activeDate.setText(temp[0]);
            } else
                holder.activeLayout.setVisibility(View.GONE);

            // The creation date needs at least three whitespace-separated tokens: token 0 goes to
            // the date view, and tokens 1 and 2, joined by a space, go to the time view. Fewer
            // tokens throw ArrayIndexOutOfBoundsException.
            String temp[] = items.get(position).getCreationDate().split("\\s+");
            holder.time.setText(temp[1] + " " + temp[2]);
            holder.date.setText(temp[0]);

            // The gradient runs from gradientStart at y 0 to gradientEnd at the time view's text
            // size and mirrors beyond it; with a 42 px text size the color returns to
            // gradientStart at 84 px. One shader instance is shared by all seven texts and rebuilt
            // on every bind.
            Shader textShader = new LinearGradient(0, 0, 0, holder.time.getPaint().getTextSize(),
                    new int[]{gradientStart, gradientEnd}, new float[]{0, 1}, Shader.TileMode.MIRROR);

            holder.sourceName.getPaint().setShader(textShader);
            holder.pointsDescription.getPaint().setShader(textShader);
            holder.pointsNumber.getPaint().setShader(textShader);
            holder.expiredDate.getPaint().setShader(textShader);
            holder.activeDate.getPaint().setShader(textShader);
            holder.date.getPaint().setShader(textShader);
            holder.time.getPaint().setShader(textShader);


        // With 10 items, binding position 8 or 9 calls loadMoreHistory, and it is called again on
        // each rebind of those rows.
        if (position + 2 >= getCount()) {
            activity.loadMoreHistory();
        }

        return convertView;
    }

}
