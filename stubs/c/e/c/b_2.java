// Stand-in for MaterialDrawer's Drawer (shrunk name c.e.c.b_2) and its OnDrawerItemClickListener
// (b_2.a_2). Built by c.e.c.c_2: the activity's content view is moved into an androidx DrawerLayout
// whose start drawer is a ListView (id android.R.id.list) of the items; the toolbar's navigation
// button opens and closes it. A click selects the item, calls the listener with the item's position
// and closes the drawer unless the listener returns true. The drawer opens and closes without the
// slide animation: DrawerLayout settles an animated slide only while frames are drawn, which the
// test host (Robolectric) does not do.
package c.e.c;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class b_2 {

    public interface a_2 {
        boolean a(View view, int position, c.e.c.r.h.c_2 drawerItem);
    }

    private final DrawerLayout layout;
    private final c.e.c.r.h.c_2[] items;
    private final a_2 listener;
    private final Items adapter;
    private int selected;

    b_2(Activity activity, Toolbar toolbar, int backgroundRes, c.e.c.r.h.c_2[] items, a_2 listener, int selected) {
        this.items = items;
        this.listener = listener;
        this.selected = selected;

        layout = new DrawerLayout(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        if (root != null) {
            content.removeView(root);
            layout.addView(root, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        ListView list = new ListView(activity);
        list.setId(android.R.id.list);
        list.setBackgroundColor(backgroundRes != 0 ? ContextCompat.getColor(activity, backgroundRes) : 0xFFFFFFFF);
        adapter = new Items();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                b_2.this.selected = position;
                adapter.notifyDataSetChanged();
                if (b_2.this.listener == null || !b_2.this.listener.a(view, position, b_2.this.items[position])) {
                    a();
                }
            }
        });
        // Material guideline width: the screen less the toolbar height, at most 320dp.
        float dp = activity.getResources().getDisplayMetrics().density;
        int width = Math.min(activity.getResources().getDisplayMetrics().widthPixels - (int) (56 * dp), (int) (320 * dp));
        layout.addView(list, new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        content.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (d()) {
                        a();
                    } else {
                        layout.openDrawer(Gravity.START, false);
                    }
                }
            });
        }
    }

    // Selects the item with this identifier; with fireOnClick the click listener is called too.
    public void a(long identifier, boolean fireOnClick) {
        for (int position = 0; position < items.length; position++) {
            if (items[position].identifier() == identifier) {
                selected = position;
                adapter.notifyDataSetChanged();
                if (fireOnClick && listener != null) {
                    listener.a(null, position, items[position]);
                }
                return;
            }
        }
    }

    // Whether the drawer is open.
    public boolean d() {
        return layout.isDrawerOpen(Gravity.START);
    }

    // Closes the drawer.
    public void a() {
        layout.closeDrawer(Gravity.START, false);
    }

    public DrawerLayout c() {
        return layout;
    }

    private class Items extends BaseAdapter {
        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return items[position].identifier();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return items[position].view(parent.getContext(), position == selected);
        }
    }
}
