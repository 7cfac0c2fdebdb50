// Stand-in for io.fabric.sdk.android.Fabric of the old Fabric SDK (io.fabric.sdk.android:fabric), which no registry serves.
package io.fabric.sdk.android;

import android.content.Context;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static volatile Fabric singleton;
    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    /** Keeps the kits for the process; later calls return the first instance, as the SDK does. */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    // Kits are only stored and none is started, where the SDK initializes each kit
                    // it is given.
                    singleton = new Fabric(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                            Collections.unmodifiableList(Arrays.asList(kits)));
                }
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
