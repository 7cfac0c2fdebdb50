/*
 * A Throwable that carries a message plus an optional detail string, which defaults to null.
 */
package com.evrovia.allpointsrewards.view.dialogs

class DialogException(message: String?, val detail: String? = null) : Throwable(message)
