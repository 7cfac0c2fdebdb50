/*
 * Maps each FontFamily constant to a small case number by indexing an int array with the
 * constant's ordinal: ROBOTO gives 1 and MONTSERRAT gives 2. Any constant not assigned keeps the
 * int default 0.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2;

import app.font.google.FontFamily;

public final class FontFamilySwitchMap {
    public static final int[] $SwitchMap$ui$theme$core$style$text$font$FontFamily = new int[FontFamily.values().length];
    /**
     * This second table has no initializer, so the static block must create it before filling it
     * with the same two entries.
     */
    public static final int[] $SwitchMap$ui$theme$core$style$text$font$FontFamily$;

    static {
        $SwitchMap$ui$theme$core$style$text$font$FontFamily[FontFamily.ROBOTO.ordinal()] = 1;
        $SwitchMap$ui$theme$core$style$text$font$FontFamily[FontFamily.MONTSERRAT.ordinal()] = 2;
        $SwitchMap$ui$theme$core$style$text$font$FontFamily$ = new int[FontFamily.values().length];
        $SwitchMap$ui$theme$core$style$text$font$FontFamily$[FontFamily.ROBOTO.ordinal()] = 1;
        $SwitchMap$ui$theme$core$style$text$font$FontFamily$[FontFamily.MONTSERRAT.ordinal()] = 2;
    }
}
