package com.evrovia.allpointsrewards.view.registrationScreen

internal enum class RegisterResult {
    Canceled, Registered, Skipped
}
