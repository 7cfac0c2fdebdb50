package com.evrovia.allpointsrewards.view.registrationScreen

enum class SignUpResult {
    Canceled, SignedUp
}
