// Stand-in for the Crashlytics kit (shrunk name com.crashlytics.android.a_2); it reports nothing.
package com.crashlytics.android;

public class a_2 extends d.a.a.a.Kit {
}
