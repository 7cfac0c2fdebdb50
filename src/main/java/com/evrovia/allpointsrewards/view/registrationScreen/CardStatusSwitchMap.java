/*
 * Array indexed by RegistrationState ordinal that gives case numbers for a switch. Unregistered
 * maps to 1, Registered to 2, and any other constant to 0, and the array is filled once when the
 * class first loads.
 */
package com.evrovia.allpointsrewards.view.registrationScreen;

import com.evrovia.allpointsrewards.view.cardManagement.RegistrationState;

public final /* synthetic */ class CardStatusSwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$RegistrationState = new int[RegistrationState.values().length];

    static {
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$RegistrationState[RegistrationState.Unregistered.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$cardManagement$RegistrationState[RegistrationState.Registered.ordinal()] = 2;
    }
}
