/*
 * Maps each Screen constant to a case number from 1 to 6 by ordinal, filling one array once when
 * the class initializes. The order WELCOME, LOADER, MESSAGE, PICK_STORE, LOGIN, TRANSACTION gives
 * the same numbers as the matching Action entries in MobilePayActionSwitchMap.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2;

import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.MobilePayActivity.Companion.Screen;

public final class MobilePayStateSwitchMap {
    /**
     * Sized from Screen.values().length so every ordinal indexes in range; any Screen constant not
     * listed below reads 0.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$MobilePayState = new int[Screen.values().length];

    static {
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$MobilePayState[Screen.WELCOME.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$MobilePayState[Screen.LOADER.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$MobilePayState[Screen.MESSAGE.ordinal()] = 3;
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$MobilePayState[Screen.PICK_STORE.ordinal()] = 4;
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$MobilePayState[Screen.LOGIN.ordinal()] = 5;
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$MobilePayState[Screen.TRANSACTION.ordinal()] = 6;
    }
}
