/*
 * One table, indexed by Location ordinal, sends PUMP to 1 and STORE to 2, and other Location
 * constants read 0. It is independent of the identically filled tables in PayModeSwitchMap.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay;

import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.PayActivity.Companion.Location;

public final class PayTypeSwitchMap {
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV1$pay$PayActivity$PayInfo$PayType = new int[Location.values().length];

    static {
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV1$pay$PayActivity$PayInfo$PayType[Location.PUMP.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV1$pay$PayActivity$PayInfo$PayType[Location.STORE.ordinal()] = 2;
    }
}
