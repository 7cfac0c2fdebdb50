/*
 * Exposes one read-only mixin property, so every implementing activity supplies its own
 * MobileIdToolbarMixin instance.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

/**
 * Implemented by activities that show the Mobile ID menu item; the MobileIdToolbarMixin extension
 * functions work through the mixin held here.
 */
interface MobileIdHost {
    val mobileIdToolbarMixin: MobileIdToolbarMixin
}
