/*
 * Two registration states used by the card management views.
 */
package com.evrovia.allpointsrewards.view.cardManagement

enum class RegistrationState {
    Unregistered,
    Registered,
}
