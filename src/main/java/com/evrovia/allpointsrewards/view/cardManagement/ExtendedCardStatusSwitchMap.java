/*
 * Maps each CardStatus constant, by its ordinal, to a case number from 1 to 10 for use in
 * switches, and is filled once as the class initialises. Unlike the tables in CardStatusSwitchMap,
 * failed statuses here take 3 and 4 and pending ones take 5 and 6, so the tables are not
 * interchangeable.
 */
package com.evrovia.allpointsrewards.view.cardManagement;

/**
 * Ordinal lookup table used by switches over {@link CardStatus}.
 */
public final class ExtendedCardStatusSwitchMap {
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus = new int[CardStatus.values().length];

    static {
        // Any constant left unlisted reads as 0, the int array default, which lies outside the
        // numbers 1 to 10.
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.ACTIVE_CARD.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.ACTIVE_DIGITAL.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.FAILED_CARD.ordinal()] = 3;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.FAILED_DIGITAL.ordinal()] = 4;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.PENDING_CARD.ordinal()] = 5;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.PENDING_DIGITAL.ordinal()] = 6;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.TRANSFERRING_CARD.ordinal()] = 7;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.TRANSFERRING_DIGITAL.ordinal()] = 8;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.NONE_CARD.ordinal()] = 9;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.NONE_DIGITAL.ordinal()] = 10;
    }
}
