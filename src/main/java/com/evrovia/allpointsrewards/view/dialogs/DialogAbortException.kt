/*
 * Declares a Throwable subclass that carries no message, cause or extra state.
 */
package com.evrovia.allpointsrewards.view.dialogs

class DialogAbortException : Throwable()
