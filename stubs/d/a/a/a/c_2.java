// Stand-in for Fabric (shrunk name d.a.a.a.c_2). There is no crash-reporting service here:
// a(Context, Kit...) (Fabric.with) only starts, keeping the kits it was given.
package d.a.a.a;

import android.content.Context;

public class c_2 {

    private static Kit[] kits;

    public static void a(Context context, Kit... kits) {
        c_2.kits = kits;
    }
}
