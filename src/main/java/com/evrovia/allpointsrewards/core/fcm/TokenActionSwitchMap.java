package com.evrovia.allpointsrewards.core.fcm;

import com.evrovia.allpointsrewards.core.fcm.PushNotificationTokenWorker.Companion.JobType;

/* Ordinal table used when switching over the worker's token actions. */
public final class TokenActionSwitchMap {

    /**
     * The array has one slot per JobType constant, indexed by ordinal. A constant not assigned
     * below keeps the slot value 0, so a switch over this table reaches no case for it.
     */
    public static final int[] ACTION_SWITCH_MAP = new int[JobType.values().length];

    static {
        // Case numbers start at 1 so that 0 stays free to mean "not listed". Adding a JobType
        // needs a new line here with the next number, for example 3.
        ACTION_SWITCH_MAP[JobType.Sync.ordinal()] = 1;
        ACTION_SWITCH_MAP[JobType.Delete.ordinal()] = 2;
    }
}
