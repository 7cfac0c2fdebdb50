package com.evrovia.allpointsrewards.view.registrationScreen

internal enum class RegisterMode {
    SignUp, Edit
}
