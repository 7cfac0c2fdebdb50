/*
 * Builds two int tables, indexed by CardStatus ordinal, that turn each of the ten listed statuses
 * into a case number from 1 to 10, so a switch can branch on a dense int instead of the enum
 * constant. Both tables are filled once when the class initialises and hold the same values in the
 * same order: active, pending, failed, transferring and none, each as card then digital. A
 * constant that is not listed keeps the array default of 0.
 */
package com.evrovia.allpointsrewards.view.cardManagement;

/**
 * Ordinal lookup tables used by switches over {@link CardStatus}.
 */
public final class CardStatusSwitchMap {
    /**
     * Sized from values().length, so every ordinal is a valid index even if CardStatus has more
     * constants than are listed; for example, an enum of ten constants gives ten slots, indexed 0
     * to 9.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus = new int[CardStatus.values().length];
    /**
     * Left unassigned here and set in the static block, which Java allows exactly once for a
     * static final field.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus$;

    static {
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.ACTIVE_CARD.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.ACTIVE_DIGITAL.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.PENDING_CARD.ordinal()] = 3;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.PENDING_DIGITAL.ordinal()] = 4;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.FAILED_CARD.ordinal()] = 5;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.FAILED_DIGITAL.ordinal()] = 6;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.TRANSFERRING_CARD.ordinal()] = 7;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.TRANSFERRING_DIGITAL.ordinal()] = 8;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.NONE_CARD.ordinal()] = 9;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.NONE_DIGITAL.ordinal()] = 10;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus$ = new int[CardStatus.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus$[CardStatus.ACTIVE_CARD.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus$[CardStatus.ACTIVE_DIGITAL.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus$[CardStatus.PENDING_CARD.ordinal()] = 3;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus$[CardStatus.PENDING_DIGITAL.ordinal()] = 4;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus$[CardStatus.FAILED_CARD.ordinal()] = 5;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus$[CardStatus.FAILED_DIGITAL.ordinal()] = 6;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus$[CardStatus.TRANSFERRING_CARD.ordinal()] = 7;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus$[CardStatus.TRANSFERRING_DIGITAL.ordinal()] = 8;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus$[CardStatus.NONE_CARD.ordinal()] = 9;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus$[CardStatus.NONE_DIGITAL.ordinal()] = 10;
    }
}
