/*
 * Two tables map a Dashboard.RewardStatus.Type constant, by its ordinal, to a case number:
 * Progress gives 1 and Total gives 2, and any other Type reads 0. Both tables are sized to the
 * number of Type constants and are filled when the class is initialised.
 */
package com.evrovia.allpointsrewards.view.dashboard;

import com.evrovia.allpointsrewards.model.dashboard.Dashboard;

public final class RewardStatusTypeSwitchMap {
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$RewardStatus$Type = new int[Dashboard.RewardStatus.Type.values().length];
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$RewardStatus$Type$;

    static {
        $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$RewardStatus$Type[Dashboard.RewardStatus.Type.Progress.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$RewardStatus$Type[Dashboard.RewardStatus.Type.Total.ordinal()] = 2;
        // The second table is a separate array built after the first, so the two match now but can
        // be changed independently.
        $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$RewardStatus$Type$ = new int[Dashboard.RewardStatus.Type.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$RewardStatus$Type$[Dashboard.RewardStatus.Type.Progress.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$RewardStatus$Type$[Dashboard.RewardStatus.Type.Total.ordinal()] = 2;
    }
}
