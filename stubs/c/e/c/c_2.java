// Stand-in for MaterialDrawer's DrawerBuilder (shrunk name c.e.c.c_2). Only the members the app
// calls; a() builds the drawer (c.e.c.b_2) around the activity's content view.
package c.e.c;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class c_2 {

    private Activity activity;
    private int backgroundRes;
    private Toolbar toolbar;
    private boolean toggle = true;
    private c.e.c.r.h.c_2[] items = new c.e.c.r.h.c_2[0];
    private b_2.a_2 listener;
    private int selectedPosition = -1;

    public c_2 a(Activity activity) {
        this.activity = activity;
        return this;
    }

    // Background colour resource of the drawer list.
    public c_2 c(int colorRes) {
        backgroundRes = colorRes;
        return this;
    }

    public c_2 a(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    // Whether the toolbar's navigation button toggles the drawer.
    public c_2 a(boolean toggle) {
        this.toggle = toggle;
        return this;
    }

    // Adds drawer items.
    public c_2 a(c.e.c.r.h.c_2... drawerItems) {
        c.e.c.r.h.c_2[] all = new c.e.c.r.h.c_2[items.length + drawerItems.length];
        System.arraycopy(items, 0, all, 0, items.length);
        System.arraycopy(drawerItems, 0, all, items.length, drawerItems.length);
        items = all;
        return this;
    }

    public c_2 a(b_2.a_2 listener) {
        this.listener = listener;
        return this;
    }

    // Selects the item at this position.
    public c_2 a(int position) {
        selectedPosition = position;
        return this;
    }

    public b_2 a() {
        int selected = selectedPosition;
        for (int i = 0; selected < 0 && i < items.length; i++) {
            if (items[i].isSelected()) {
                selected = i;
            }
        }
        return new b_2(activity, toggle ? toolbar : null, backgroundRes, items, listener, selected);
    }
}
