package com.evrovia.allpointsrewards.view.dashboard;

import com.evrovia.allpointsrewards.core.config.ConfigVersion;
import com.evrovia.allpointsrewards.model.dashboard.Dashboard;

public final class ConfigCardSwitchMap {
    /**
     * Sends ConfigVersion V1 to 1 and V2 to 2. Every other ConfigVersion constant reads as 0 and
     * falls through to the default path.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion = new int[ConfigVersion.values().length];
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$DeepLink$CardType;

    static {
        $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion[ConfigVersion.V1.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$ConfigVersion[ConfigVersion.V2.ordinal()] = 2;
        // This table is separate from the ConfigVersion table because it is indexed by CardType
        // ordinals, and the two enums may differ in length.
        $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$DeepLink$CardType = new int[Dashboard.DeepLink.CardType.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$DeepLink$CardType[Dashboard.DeepLink.CardType.ZiplinePaymentCard.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$DeepLink$CardType[Dashboard.DeepLink.CardType.RewardsCard.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$DeepLink$CardType[Dashboard.DeepLink.CardType.RewardsTag.ordinal()] = 3;
    }
}
