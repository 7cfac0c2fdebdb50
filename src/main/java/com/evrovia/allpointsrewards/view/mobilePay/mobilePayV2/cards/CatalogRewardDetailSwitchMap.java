/*
 * Maps each BarcodeType ordinal to a switch case number. QR gets 1 and every other constant stays
 * 0, so a switch over the array can tell QR apart from the rest.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards;

import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType;

public final /* synthetic */ class CatalogRewardDetailSwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType = new int[BarcodeType.values().length];

    static {
        $SwitchMap$com$evrovia$allpointsrewards$view$catalogRewardDetail$util$BarcodeType[BarcodeType.QR.ordinal()] = 1;
    }
}
