/*
 * Maps Dashboard.Salutation.Form constants by ordinal to a case number: SimpleGreeting reads 1,
 * and every other Form reads 0, the array's default.
 */
package com.evrovia.allpointsrewards.view.dashboard;

import com.evrovia.allpointsrewards.model.dashboard.Dashboard;

public final class SalutationFormSwitchMap {
    public static final int[] $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$Salutation$Form = new int[Dashboard.Salutation.Form.values().length];

    static {
        $SwitchMap$com$evrovia$allpointsrewards$model$dashboard$Dashboard$Salutation$Form[Dashboard.Salutation.Form.SimpleGreeting.ordinal()] = 1;
    }
}
