package com.evrovia.allpointsrewards.view.registrationScreen

enum class RegisterResult {
    Canceled, Registered, Skipped
}
