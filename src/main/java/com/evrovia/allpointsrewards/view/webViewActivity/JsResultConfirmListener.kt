/*
 * Confirms the wrapped JavaScript dialog result whenever the dialog button it is attached to is
 * clicked.
 */
package com.evrovia.allpointsrewards.view.webViewActivity

import android.content.DialogInterface
import android.webkit.JsResult

internal class JsResultConfirmListener(private val result: JsResult) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        result.confirm()
    }
}
