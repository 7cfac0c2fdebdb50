package com.evrovia.allpointsrewards.view.registrationScreen

internal enum class LoginResult {
    Canceled, LoggedIn
}
