package com.evrovia.allpointsrewards.view.registrationScreen

enum class RegisterMode {
    SignUp, Edit
}
