/*
 * Lets an Rx emitter cancel its OkHttp call when the subscription is disposed.
 */
package com.evrovia.allpointsrewards.view

import io.reactivex.functions.Cancellable
import okhttp3.Call

internal class CancelRequestReference(private val call: Call) : Cancellable {

    override fun cancel() {
        this.call.cancel()
    }
}
