package com.evrovia.allpointsrewards.view.registrationScreen

internal enum class SignUpResult {
    Canceled, SignedUp
}
