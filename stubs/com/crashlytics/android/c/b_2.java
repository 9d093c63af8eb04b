// Stand-in for the second Crashlytics kit that the app hands to Fabric (shrunk name
// com.crashlytics.android.c.b_2); it reports nothing.
package com.crashlytics.android.c;

public class b_2 extends d.a.a.a.Kit {
}
