/*
 * Holds two ordinal-to-case tables, one for SignUpResult and one for LoginResult, both filled in
 * the static initializer. In each, Canceled maps to 1 and the success constant maps to 2, while
 * any constant not named keeps 0.
 */
package com.evrovia.allpointsrewards.view.registrationScreen;

public final /* synthetic */ class RegistrationResultSwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$SignUpResult = new int[SignUpResult.values().length];
    public static final /* synthetic */ int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$LoginResult;

    static {
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$SignUpResult[SignUpResult.Canceled.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$SignUpResult[SignUpResult.SignedUp.ordinal()] = 2;
        // The LoginResult table is allocated here, before its entries are written, and not at its
        // declaration.
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$LoginResult = new int[LoginResult.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$LoginResult[LoginResult.Canceled.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$LoginResult[LoginResult.LoggedIn.ordinal()] = 2;
    }
}
