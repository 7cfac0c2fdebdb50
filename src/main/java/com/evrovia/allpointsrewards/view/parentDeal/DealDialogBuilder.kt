/*
 * Wraps an AlertDialog.Builder so a dialog is described by chained calls. A constructor fixes the
 * message and, optionally, the title. Each setter passes its arguments to the wrapped builder and
 * returns this, so calls can be chained. show() builds the dialog and displays it.
 */
package com.evrovia.allpointsrewards.view.parentDeal

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class DealDialogBuilder{
    /**
     * Made in either constructor and changed by every setter, so all settings pile up on this one
     * builder until show() is called.
     */
    private val builder: AlertDialog.Builder
    constructor(context: Context, title: String, message: String){
        builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
    }
    constructor(context: Context, message: String){
        builder = AlertDialog.Builder(context)
        builder.setMessage(message)
    }
    fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener?): DealDialogBuilder {
        builder.setNegativeButton(text, listener)
        return this
    }
    fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener?): DealDialogBuilder {
        builder.setPositiveButton(text, listener)
        return this
    }
    fun setNeutralButton(text: String, listener: DialogInterface.OnClickListener?): DealDialogBuilder {
        builder.setNeutralButton(text, listener)
        return this
    }
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): DealDialogBuilder {
        builder.setOnDismissListener(listener)
        return this
    }
    /**
     * AlertDialog.Builder.show() returns the dialog it creates, but that value is dropped here, so
     * callers cannot keep a reference to dismiss the dialog later.
     */
    fun show(){
        builder.show()
    }
}
