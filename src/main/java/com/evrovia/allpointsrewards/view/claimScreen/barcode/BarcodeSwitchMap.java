/*
 * Two lookup tables turn a BarcodeType constant into a case number by indexing with its ordinal:
 * UPC gives 1, EAN13 2, GS1 3, GTIN13 4 and PLU 5. Each table is sized by
 * BarcodeType.values().length, so any ordinal is in range, and a constant not listed reads 0. Both
 * tables are filled once, when the class is initialised.
 */
package com.evrovia.allpointsrewards.view.claimScreen.barcode;

import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType;

public final class BarcodeSwitchMap {
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType = new int[BarcodeType.values().length];
    /**
     * This field is final with no initializer, so the static block must assign it exactly once
     * before the class is usable.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType$;

    static {
        $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType[BarcodeType.UPC.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType[BarcodeType.EAN13.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType[BarcodeType.GS1.ordinal()] = 3;
        $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType[BarcodeType.GTIN13.ordinal()] = 4;
        $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType[BarcodeType.PLU.ordinal()] = 5;
        // The second table gets its own array with the same contents, so a write into one table
        // does not show in the other.
        $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType$ = new int[BarcodeType.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType$[BarcodeType.UPC.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType$[BarcodeType.EAN13.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType$[BarcodeType.GS1.ordinal()] = 3;
        $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType$[BarcodeType.GTIN13.ordinal()] = 4;
        $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType$[BarcodeType.PLU.ordinal()] = 5;
    }
}
