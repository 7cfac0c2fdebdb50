package com.evrovia.allpointsrewards.view.cardManagement;

/**
 * Ordinal lookup table used by switches over the active {@link CardStatus} values.
 */
public final class ActiveCardStatusSwitchMap {
    /**
     * Only the two active statuses get a case number; every other ordinal reads 0 and falls to the
     * default branch.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus = new int[CardStatus.values().length];

    static {
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.ACTIVE_CARD.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardStatus[CardStatus.ACTIVE_DIGITAL.ordinal()] = 2;
    }
}
