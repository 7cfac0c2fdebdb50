package com.evrovia.allpointsrewards.view.launcher;

import com.evrovia.allpointsrewards.core.config.ConfigVersion;

public final class LauncherConfigSwitchMap {
    /**
     * Unlike the other ConfigVersion tables, this one also maps Default, to 3. So only constants
     * beyond V1, V2 and Default read 0 here.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion = new int[ConfigVersion.values().length];

    static {
        $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion[ConfigVersion.V1.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion[ConfigVersion.V2.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion[ConfigVersion.Default.ordinal()] = 3;
    }
}
