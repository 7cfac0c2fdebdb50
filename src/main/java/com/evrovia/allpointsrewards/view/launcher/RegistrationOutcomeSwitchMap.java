package com.evrovia.allpointsrewards.view.launcher;

import com.evrovia.allpointsrewards.view.registrationScreen.RegisterResult;

public final class RegistrationOutcomeSwitchMap {
    /**
     * This has the same contents as the launcher's other RegisterResult table, but the two are
     * independent. A change to one does not reach the other.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult = new int[RegisterResult.values().length];

    static {
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult[RegisterResult.Canceled.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult[RegisterResult.Registered.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult[RegisterResult.Skipped.ordinal()] = 3;
    }
}
