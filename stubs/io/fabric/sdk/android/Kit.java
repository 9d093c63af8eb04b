// Stand-in for Fabric's Kit (io.fabric.sdk.android.Kit): the common type of the kits handed to
// Fabric.with(Context, Kit...).
package io.fabric.sdk.android;

public abstract class Kit {
}
