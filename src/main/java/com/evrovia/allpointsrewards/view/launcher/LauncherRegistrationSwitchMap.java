package com.evrovia.allpointsrewards.view.launcher;

import com.evrovia.allpointsrewards.view.registrationScreen.RegisterResult;

public final class LauncherRegistrationSwitchMap {
    /**
     * Canceled maps to 1, Registered to 2 and Skipped to 3. Any new RegisterResult constant
     * reads 0 until it is listed here.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult = new int[RegisterResult.values().length];

    static {
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult[RegisterResult.Canceled.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult[RegisterResult.Registered.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult[RegisterResult.Skipped.ordinal()] = 3;
    }
}
