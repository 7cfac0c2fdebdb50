package com.evrovia.allpointsrewards.view.launcher;

import com.evrovia.allpointsrewards.view.registrationScreen.RegistrationResult;

public final class RegistrationOutcomeSwitchMap {
    /**
     * This has the same contents as the launcher's other RegistrationResult table, but the two are
     * independent. A change to one does not reach the other.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult = new int[RegistrationResult.values().length];

    static {
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult[RegistrationResult.Canceled.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult[RegistrationResult.Registered.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult[RegistrationResult.Skipped.ordinal()] = 3;
    }
}
