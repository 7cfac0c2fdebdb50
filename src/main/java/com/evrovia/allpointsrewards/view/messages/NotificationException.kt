package com.evrovia.allpointsrewards.view.messages

/**
 * Method Description: The exception that makes the notifications screen show an error
 */
class NotificationException : Exception()
