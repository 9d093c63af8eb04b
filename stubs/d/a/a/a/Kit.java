// Stand-in for Fabric's Kit (package io.fabric.sdk.android, shrunk to d.a.a.a): the common type of
// the kits handed to c_2.a(Context, Kit...).
package d.a.a.a;

public abstract class Kit {
}
