// Stand-in for material-dialogs' GravityEnum (shrunk name c.b.a.e_2). Only CENTER is used by the
// app, as the title gravity of f_2.d_2.a(e_2).
package c.b.a;

import android.view.Gravity;

public enum e_2 {
    CENTER(Gravity.CENTER_HORIZONTAL);

    final int gravity;

    e_2(int gravity) {
        this.gravity = gravity;
    }
}
