/*
 * Holds lookup tables that turn enum constants into 1-based case numbers. Each array is sized by
 * its enum's values().length and indexed by ordinal(), so a lookup such as
 * table[Pos.RLM.ordinal()] yields 2. The tables cover navigation actions, fragment modes, receipt
 * actions, registration and card states, Pos and PayTransactionType. All are filled once, in the
 * static initializer, when the class initializes; the class has no methods. Any constant not
 * assigned here keeps the array default 0.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2;

import com.evrovia.allpointsrewards.model.PayTransactionType;
import com.evrovia.allpointsrewards.model.Pos;
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.MobilePayActivity.Companion.Action;
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.MobilePayActivity.Companion.FragmentMode;

public final class MobilePayActionSwitchMap {
    /**
     * Sizing from Action.values().length makes every Action ordinal a valid index, and the six
     * listed actions take 1 through 6 in the order they are written below.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$MobilePayAction = new int[Action.values().length];
    /**
     * This and the following tables are blank finals, so the static block must assign each one
     * exactly once before class initialization ends.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$FragmentTransactionType;
    /**
     * Indexed by ReceiptsAction ordinals, and only OnBackPressed gets a number (1), so any other
     * ReceiptsAction constant reads 0.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$receipts$ReceiptsEvent;
    /**
     * Indexed by RegistrationState ordinals: Unregistered maps to 1 and Registered maps to 2.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$RegistrationStatus;
    /**
     * Pos, Pos$ and Pos$$ hold identical mappings (COMMANDER 1, RLM 2, MRD 3) but are created as
     * separate arrays, so writing into one does not change the others.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$model$Pos;
    /**
     * Indexed by CardStatus ordinals; the ten listed statuses take 1 to 10, paired as card then
     * digital variant for ACTIVE, FAILED, NONE, PENDING and TRANSFERRING.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardState;
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$model$Pos$;
    /**
     * PayTransactionType and its $ and $$ variants are three separate arrays with the same
     * mapping, PUMP 1 and STORE 2.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$model$PayTransactionType;
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$model$PayTransactionType$;
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$model$PayTransactionType$$;
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$model$Pos$$;

    static {
        // The field initializer above runs before this block in textual order, so the first array
        // already exists and its slots can be written directly.
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$MobilePayAction[Action.WELCOME_SCREEN_ACTION.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$MobilePayAction[Action.LOADER_ACTION.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$MobilePayAction[Action.MESSAGE_ACTION.ordinal()] = 3;
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$MobilePayAction[Action.PICK_STORE_ACTION.ordinal()] = 4;
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$MobilePayAction[Action.LOGIN_ACTION.ordinal()] = 5;
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$MobilePayAction[Action.TRANSACTION_ACTION.ordinal()] = 6;
        // Created here rather than in its declaration, then filled: ADD becomes 1 and REPLACE
        // becomes 2.
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$FragmentTransactionType = new int[FragmentMode.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$FragmentTransactionType[FragmentMode.ADD.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$MobilePayActivity$Navigation$FragmentTransactionType[FragmentMode.REPLACE.ordinal()] = 2;
        // The array length comes from ReceiptsAction.values().length, so the table has one slot
        // per constant even though only one slot is set.
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$receipts$ReceiptsEvent = new int[com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts.ReceiptsAction.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$mobilePay$mobilePayV2$receipts$ReceiptsEvent[com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts.ReceiptsAction.OnBackPressed.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$RegistrationStatus = new int[com.evrovia.allpointsrewards.view.cardManagement.RegistrationState.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$RegistrationStatus[com.evrovia.allpointsrewards.view.cardManagement.RegistrationState.Unregistered.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$RegistrationStatus[com.evrovia.allpointsrewards.view.cardManagement.RegistrationState.Registered.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$model$Pos = new int[Pos.values().length];
        // Writing by ordinal() keeps the mapping tied to the constant rather than its position: if
        // Pos declared MRD first, slot 0 would hold 3 and COMMANDER's slot would still hold 1.
        $SwitchMap$com$evrovia$allpointsrewards$model$Pos[Pos.COMMANDER.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$model$Pos[Pos.RLM.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$model$Pos[Pos.MRD.ordinal()] = 3;
        // Ten entries are written, so CardStatus needs at least ten constants for every index here
        // to be in range.
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardState = new int[com.evrovia.allpointsrewards.view.cardManagement.CardStatus.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardState[com.evrovia.allpointsrewards.view.cardManagement.CardStatus.ACTIVE_CARD.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardState[com.evrovia.allpointsrewards.view.cardManagement.CardStatus.ACTIVE_DIGITAL.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardState[com.evrovia.allpointsrewards.view.cardManagement.CardStatus.FAILED_CARD.ordinal()] = 3;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardState[com.evrovia.allpointsrewards.view.cardManagement.CardStatus.FAILED_DIGITAL.ordinal()] = 4;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardState[com.evrovia.allpointsrewards.view.cardManagement.CardStatus.NONE_CARD.ordinal()] = 5;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardState[com.evrovia.allpointsrewards.view.cardManagement.CardStatus.NONE_DIGITAL.ordinal()] = 6;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardState[com.evrovia.allpointsrewards.view.cardManagement.CardStatus.PENDING_CARD.ordinal()] = 7;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardState[com.evrovia.allpointsrewards.view.cardManagement.CardStatus.PENDING_DIGITAL.ordinal()] = 8;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardState[com.evrovia.allpointsrewards.view.cardManagement.CardStatus.TRANSFERRING_CARD.ordinal()] = 9;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$CardState[com.evrovia.allpointsrewards.view.cardManagement.CardStatus.TRANSFERRING_DIGITAL.ordinal()] = 10;
        // A fresh array with the same three values as the first Pos table; each Pos copy must be
        // created before its slots are written.
        $SwitchMap$com$evrovia$allpointsrewards$model$Pos$ = new int[Pos.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$model$Pos$[Pos.COMMANDER.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$model$Pos$[Pos.RLM.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$model$Pos$[Pos.MRD.ordinal()] = 3;
        $SwitchMap$com$evrovia$allpointsrewards$model$PayTransactionType = new int[PayTransactionType.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$model$PayTransactionType[PayTransactionType.PUMP.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$model$PayTransactionType[PayTransactionType.STORE.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$model$PayTransactionType$ = new int[PayTransactionType.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$model$PayTransactionType$[PayTransactionType.PUMP.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$model$PayTransactionType$[PayTransactionType.STORE.ordinal()] = 2;
        // Third PayTransactionType copy, built the same way as the two above it.
        $SwitchMap$com$evrovia$allpointsrewards$model$PayTransactionType$$ = new int[PayTransactionType.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$model$PayTransactionType$$[PayTransactionType.PUMP.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$model$PayTransactionType$$[PayTransactionType.STORE.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$model$Pos$$ = new int[Pos.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$model$Pos$$[Pos.COMMANDER.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$model$Pos$$[Pos.RLM.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$model$Pos$$[Pos.MRD.ordinal()] = 3;
    }
}
