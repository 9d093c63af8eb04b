// Stand-in for the Crashlytics core kit that the app hands to Fabric
// (com.crashlytics.android.core.CrashlyticsCore); it reports nothing.
package com.crashlytics.android.core;

public class CrashlyticsCore extends io.fabric.sdk.android.Kit {
}
