// Stand-in for io.fabric.sdk.android.Kit of the old Fabric SDK (io.fabric.sdk.android:fabric), which no registry serves.
package io.fabric.sdk.android;

/**
 * Empty here, where the SDK's Kit declares abstract identifier, version and background-start
 * methods.
 */
public abstract class Kit {
}
