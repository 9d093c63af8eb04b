// Stand-in for MaterialDrawer's IDrawerItem (shrunk name c.e.c.r.h.c_2). The app uses it only as a
// type; its three methods serve the drawer stand-in (c.e.c.b_2), which lists and selects items.
package c.e.c.r.h;

import android.content.Context;
import android.view.View;

public interface c_2 {
    long identifier();

    boolean isSelected();

    View view(Context context, boolean selected);
}
