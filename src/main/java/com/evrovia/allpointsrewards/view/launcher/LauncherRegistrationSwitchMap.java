package com.evrovia.allpointsrewards.view.launcher;

import com.evrovia.allpointsrewards.view.registrationScreen.RegistrationResult;

public final class LauncherRegistrationSwitchMap {
    /**
     * Canceled maps to 1, Registered to 2 and Skipped to 3. Any new RegistrationResult constant
     * reads 0 until it is listed here.
     */
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult = new int[RegistrationResult.values().length];

    static {
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult[RegistrationResult.Canceled.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult[RegistrationResult.Registered.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegistrationResult[RegistrationResult.Skipped.ordinal()] = 3;
    }
}
