/*
 * Implemented by an activity to supply the ConnectivityState the connectivity helpers read and
 * write.
 */
package com.evrovia.allpointsrewards.view.dialogs

interface ConnectivityHost {
    val connectivityMixin: ConnectivityState
}
