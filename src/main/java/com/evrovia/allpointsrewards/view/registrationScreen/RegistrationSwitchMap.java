/*
 * Nine lookup tables, each indexed by a RegisterMode ordinal, turn the enum into small case
 * numbers for switch statements. The static initializer fills all nine with the same entries,
 * SignUp to 1 and Edit to 2, and every other slot stays 0. Only the first table is allocated at
 * its declaration; the other eight are created inside the initializer just before their entries
 * are written.
 */
package com.evrovia.allpointsrewards.view.registrationScreen;

public final /* synthetic */ class RegistrationSwitchMap {
    /**
     * The size comes from values().length, so the ordinal of any constant is a valid index. A
     * constant that has no entry below reads as 0.
     */
    public static final /* synthetic */ int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode = new int[RegisterMode.values().length];
    /**
     * This and the seven fields after it are blank finals, so the static block below must assign
     * each one exactly once, and the compiler checks this.
     */
    public static final /* synthetic */ int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$;
    public static final /* synthetic */ int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$;
    public static final /* synthetic */ int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$;
    public static final /* synthetic */ int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$;
    public static final /* synthetic */ int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$;
    public static final /* synthetic */ int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$$;
    public static final /* synthetic */ int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$$$;
    public static final /* synthetic */ int[] $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$$$$;

    static {
        // Example: a lookup for Edit reads index Edit.ordinal() and gets 2, while a constant other
        // than SignUp or Edit gets 0.
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode[RegisterMode.SignUp.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode[RegisterMode.Edit.ordinal()] = 2;
        // Each table is allocated before its two writes. Writing first would index a null array
        // and make class initialization fail.
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$ = new int[RegisterMode.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$[RegisterMode.SignUp.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$[RegisterMode.Edit.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$ = new int[RegisterMode.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$[RegisterMode.SignUp.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$[RegisterMode.Edit.ordinal()] = 2;
        // The middle tables repeat the same pattern, so all nine give identical answers for every
        // constant.
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$ = new int[RegisterMode.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$[RegisterMode.SignUp.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$[RegisterMode.Edit.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$ = new int[RegisterMode.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$[RegisterMode.SignUp.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$[RegisterMode.Edit.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$ = new int[RegisterMode.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$[RegisterMode.SignUp.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$[RegisterMode.Edit.ordinal()] = 2;
        // Same allocation and the same two entries, for the seventh table.
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$$ = new int[RegisterMode.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$$[RegisterMode.SignUp.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$$[RegisterMode.Edit.ordinal()] = 2;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$$$ = new int[RegisterMode.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$$$[RegisterMode.SignUp.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$$$[RegisterMode.Edit.ordinal()] = 2;
        // This is the last table. When the block ends, class initialization is complete and all
        // nine arrays are filled before any reader can use them.
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$$$$ = new int[RegisterMode.values().length];
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$$$$[RegisterMode.SignUp.ordinal()] = 1;
        $SwitchMap$com$evrovia$allpointsrewards$view$registrationScreen$RegisterMode$$$$$$$$[RegisterMode.Edit.ordinal()] = 2;
    }
}
