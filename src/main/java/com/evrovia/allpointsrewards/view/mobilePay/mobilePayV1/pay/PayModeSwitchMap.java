/*
 * Two tables, both indexed by the ordinal of a Location constant, give PUMP the case number 1 and
 * STORE 2, and any other Location reads 0. Each array is sized by Location.values().length and
 * filled once when the class is initialised.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay;

import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.PayActivity.Companion.Location;

public final class PayModeSwitchMap {
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV1$pay$PayActivity$PayInfo$PayType = new int[Location.values().length];
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV1$pay$PayActivity$PayInfo$PayType$;

    static {
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV1$pay$PayActivity$PayInfo$PayType[Location.PUMP.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV1$pay$PayActivity$PayInfo$PayType[Location.STORE.ordinal()] = 2;
        // The second table is its own array rather than a reference to the first, so editing one
        // table leaves the other as it is.
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV1$pay$PayActivity$PayInfo$PayType$ = new int[Location.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV1$pay$PayActivity$PayInfo$PayType$[Location.PUMP.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV1$pay$PayActivity$PayInfo$PayType$[Location.STORE.ordinal()] = 2;
    }
}
