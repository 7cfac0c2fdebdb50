/*
 * Maps each Feature constant, by its ordinal, to a fixed small integer from 1 to 12, so that code
 * can branch on a feature with a plain int switch.
 */
package com.evrovia.allpointsrewards.core.config;

public final class FeatureSwitchMap {
    /**
     * Sized to the number of Feature constants and indexed by ordinal. Any constant not assigned
     * below keeps the value 0, which matches no listed case.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$core$config$Feature = new int[Feature.values().length];

    static {
        // The case numbers follow the order of these assignments, so Geofence is 1 and VoltageCup
        // is 12. Reordering the enum constants changes the ordinals but not these numbers.
        $SwitchMap$com$evrovia$allpointsrewards$core$config$Feature[Feature.Geofence.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$Feature[Feature.FeedbackRequestDialog.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$Feature[Feature.CheckIn.ordinal()] = 3;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$Feature[Feature.MobileCodes.ordinal()] = 4;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$Feature[Feature.AltId.ordinal()] = 5;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$Feature[Feature.Legal.ordinal()] = 6;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$Feature[Feature.CardManagement.ordinal()] = 7;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$Feature[Feature.MobileId.ordinal()] = 8;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$Feature[Feature.MobilePay.ordinal()] = 9;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$Feature[Feature.DistanceUnitConversion.ordinal()] = 10;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$Feature[Feature.SidebarLinks.ordinal()] = 11;
        $SwitchMap$com$evrovia$allpointsrewards$core$config$Feature[Feature.VoltageCup.ordinal()] = 12;
    }
}
