package com.evrovia.allpointsrewards.view.dashboard;

import com.evrovia.allpointsrewards.core.config.MobilePayVersion;
import com.evrovia.allpointsrewards.model.dashboard.Dashboard;

public final class ConfigCardSwitchMap {
    /**
     * Sends MobilePayVersion V1 to 1 and V2 to 2. Every other MobilePayVersion constant reads as 0
     * and falls through to the default path.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion = new int[MobilePayVersion.values().length];
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$DeepLink$CardType;

    static {
        $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion[MobilePayVersion.V1.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion[MobilePayVersion.V2.ordinal()] = 2;
        // This table is separate from the MobilePayVersion table because it is indexed by CardType
        // ordinals, and the two enums may differ in length.
        $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$DeepLink$CardType = new int[Dashboard.DeepLink.CardType.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$DeepLink$CardType[Dashboard.DeepLink.CardType.ZiplinePaymentCard.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$DeepLink$CardType[Dashboard.DeepLink.CardType.RewardsCard.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$DeepLink$CardType[Dashboard.DeepLink.CardType.RewardsTag.ordinal()] = 3;
    }
}
