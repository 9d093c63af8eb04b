// Stand-in for Fabric (io.fabric.sdk.android.Fabric). There is no crash-reporting service here:
// with(Context, Kit...) only starts, keeping the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Kit[] kits;

    public static void with(Context context, Kit... kits) {
        Fabric.kits = kits;
    }
}
