/*
 * Maps MobilePayVersion by ordinal to a case number: V1 reads 1 and V2 reads 2. Any other
 * constant, Default included, stays 0 because only those two are set.
 */
package com.evrovia.allpointsrewards.view.mobilePay;

import com.evrovia.allpointsrewards.core.config.MobilePayVersion;

public final class MobilePayConfigSwitchMap {
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion = new int[MobilePayVersion.values().length];

    static {
        $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion[MobilePayVersion.V1.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion[MobilePayVersion.V2.ordinal()] = 2;
    }
}
