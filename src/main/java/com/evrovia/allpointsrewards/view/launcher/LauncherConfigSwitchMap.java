package com.evrovia.allpointsrewards.view.launcher;

import com.evrovia.allpointsrewards.core.config.MobilePayVersion;

public final class LauncherConfigSwitchMap {
    /**
     * Unlike the other MobilePayVersion tables, this one also maps Default, to 3. So only constants
     * beyond V1, V2 and Default read 0 here.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion = new int[MobilePayVersion.values().length];

    static {
        $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion[MobilePayVersion.V1.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion[MobilePayVersion.V2.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion[MobilePayVersion.Default.ordinal()] = 3;
    }
}
