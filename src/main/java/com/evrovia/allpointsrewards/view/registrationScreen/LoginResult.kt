/*
 * Two outcomes a login flow reports back: Canceled or LoggedIn.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

enum class LoginResult {
    Canceled, LoggedIn
}
