/*
 * A Row holding an optional title, which CheckInAdapter binds as view type 0.
 */
package com.evrovia.allpointsrewards.view.checkInScreen

internal class Header(val title: String?) : Row()
