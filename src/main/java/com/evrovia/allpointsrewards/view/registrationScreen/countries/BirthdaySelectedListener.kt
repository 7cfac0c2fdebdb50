package com.evrovia.allpointsrewards.view.registrationScreen.countries

import java.util.GregorianCalendar

interface BirthdaySelectedListener {
    fun onDateSelected(date: GregorianCalendar)
}
