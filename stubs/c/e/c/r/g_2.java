// Stand-in for MaterialDrawer's PrimaryDrawerItem (shrunk name c.e.c.r.g_2). Only the setters the app
// calls; the row is a TextView with the icon at its start.
package c.e.c.r;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class g_2 implements c.e.c.r.h.c_2 {

    private int nameRes;
    private long identifier = -1;
    private int selectedColorRes;
    private int iconRes;
    private int textColorRes;
    private int selectedTextColorRes;
    private boolean selected;

    // Name from a string resource.
    public g_2 b(int nameRes) {
        this.nameRes = nameRes;
        return this;
    }

    public g_2 a(long identifier) {
        this.identifier = identifier;
        return this;
    }

    // Background colour resource of the selected row.
    public g_2 c(int colorRes) {
        selectedColorRes = colorRes;
        return this;
    }

    // Icon from a drawable resource.
    public g_2 a(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    // Text colour resource.
    public g_2 e(int colorRes) {
        textColorRes = colorRes;
        return this;
    }

    // Text colour resource of the selected row.
    public g_2 d(int colorRes) {
        selectedTextColorRes = colorRes;
        return this;
    }

    // Marks the item as the selected one.
    public g_2 a(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    public long identifier() {
        return identifier;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public View view(Context context, boolean selected) {
        float dp = context.getResources().getDisplayMetrics().density;
        TextView row = new TextView(context);
        row.setMinHeight((int) (48 * dp));
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        row.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        row.setCompoundDrawablePadding((int) (32 * dp));
        if (nameRes != 0) {
            row.setText(nameRes);
        }
        if (iconRes != 0) {
            Drawable icon = ContextCompat.getDrawable(context, iconRes);
            if (icon != null) {
                icon.setBounds(0, 0, (int) (24 * dp), (int) (24 * dp));
                row.setCompoundDrawablesRelative(icon, null, null, null);
            }
        }
        int textColor = selected && selectedTextColorRes != 0 ? selectedTextColorRes : textColorRes;
        if (textColor != 0) {
            row.setTextColor(ContextCompat.getColor(context, textColor));
        }
        if (selected && selectedColorRes != 0) {
            row.setBackgroundColor(ContextCompat.getColor(context, selectedColorRes));
        }
        return row;
    }
}
