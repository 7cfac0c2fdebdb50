@file:JvmName("DialogUtils")

package com.evrovia.allpointsrewards.view.dialogs

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.view.WindowManager
import androidx.appcompat.app.d
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.addTypeface
import com.evrovia.ontherun.R
import app.font.google.c
import l.c.b
import l.c.c0
import l.c.g_2
import l.c.j_2
import l.c.k_2
import l.c.m_2
import l.c.o_2
import l.c.x
import l.c.g0.f_2

// Only one shared dialog is shown at a time; every caller's onDismiss is queued until it closes.
private var activeDialog : d? = null
/**
 * Holds each caller's onDismiss; being a set, adding the same lambda instance twice still runs it
 * once.
 */
private val dismissCallbacks: MutableSet<() -> Unit> = mutableSetOf()

/**
 * Wraps a Single so onSubscribed runs when it is subscribed and onFinish once it ends, both on the
 * scheduler from l.c.d0.c.a.a().
 */
fun <T> singleSideEffects(onSubscribed: () -> Unit, onFinish: () -> Unit): c0<T, T> {
    return object : c0<T, T> {
        override fun a(single: x<T>): x<T> {
            return single
                .a(l.c.d0.c.a.a())
                .b(object : f_2<l.c.e0.b> {
                override fun a(t: l.c.e0.b?) {
                    onSubscribed()
                }
            })
                .a(object : l.c.g0.a {
                override fun run() {
                   onFinish()
                }
            })
        }
    }
}

/**
 * Shows a non-cancelable ProgressDialog while the Single runs; the dialog is built anew each time
 * this transformer is applied.
 */
fun <T> Activity.dialogSideEffectsSingle(message: String, fontFamily: c? = null): c0<T, T> {
    return object : c0<T, T> {
        override fun a(single: x<T>): x<T> {
            val dialog = ProgressDialog(this@dialogSideEffectsSingle)
            dialog.setMessage(message)
            dialog.setCancelable(false)
            return single
                .a(l.c.d0.c.a.a())
                .b(object : f_2<l.c.e0.b> {
                override fun a(t: l.c.e0.b?) {
                    dialog.show()
                    fontFamily?.let {dialog.addTypeface(it)}
                }
            })
                .a(object : l.c.g0.a {
                    override fun run() {
                        // Skips the dismiss once the activity is finishing.
                        if(!this@dialogSideEffectsSingle.isFinishing) {
                            dialog.dismiss()
                        }
                    }
                })
        }
    }
}

/**
 * Returns false when there is no active network at all, not only when it is disconnected.
 */
fun Context.isConnected(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivityManager.activeNetworkInfo?.isConnected ?: false
}

/**
 * The Maybe counterpart of singleSideEffects, with the same scheduler and hooks.
 */
fun <T> maybeSideEffects(onSubscribed: () -> Unit, onFinish: () -> Unit): o_2<T, T> {
    return object : o_2<T, T> {
        override fun a(single: j_2<T>): j_2<T> {
            return single
                .a(l.c.d0.c.a.a())
                .a(object : f_2<l.c.e0.b> {
                    override fun a(t: l.c.e0.b?) {
                        onSubscribed()
                    }
                })
                .a(object : l.c.g0.a {
                    override fun run() {
                        onFinish()
                    }
                })
        }
    }
}

/**
 * The Maybe counterpart of dialogSideEffectsSingle, with the same finishing check on dismiss.
 */
fun <T> Activity.dialogSideEffectsMaybe(message: String, fontFamily: c? = null): o_2<T, T> {
    return object : o_2<T, T> {
        override fun a(maybe: j_2<T>): j_2<T> {
            val dialog = ProgressDialog(this@dialogSideEffectsMaybe)
            dialog.setMessage(message)
            dialog.setCancelable(false)
            return maybe.a(l.c.d0.c.a.a())
                .a(object : f_2<l.c.e0.b> {
                    override fun a(t: l.c.e0.b?) {
                        dialog.show()
                        fontFamily?.let {dialog.addTypeface(it)}
                    }
                })
                .a(object : l.c.g0.a {
                    override fun run() {
                        if(!this@dialogSideEffectsMaybe.isFinishing) {
                            dialog.dismiss()
                        }
                    }
                })
        }
    }
}

/**
 * The Completable counterpart of singleSideEffects.
 */
fun completableSideEffects(onSubscribed: () -> Unit, onFinish: () -> Unit): g_2 {
    return object : g_2 {
        override fun a(completable: b): b {
            return completable
                .a(l.c.d0.c.a.a())
                .a(object : f_2<l.c.e0.b> {
                    override fun a(t: l.c.e0.b?) {
                        onSubscribed()
                    }
                })
                .a(object : l.c.g0.a {
                    override fun run() {
                        onFinish()
                    }
                })
        }
    }
}

/**
 * Only the first caller's dialog is built and shown; later callers while it is open just queue
 * onDismiss.
 */
fun showDialog(dialog: d.a, onDismiss: () -> Unit, fontFamily: c? = null) {
    if(activeDialog == null) {
        try {
            dialog.a(DialogDismissHandler)
            activeDialog = dialog.c()
            activeDialog?.let {

                fontFamily?.let { fontFamily -> it.addTypeface(fontFamily) }
            }
        } catch (e: WindowManager.BadTokenException) {
            dismissCallbacks.forEach { it.invoke() }
            dismissCallbacks.clear()
            activeDialog = null
        }
    }
    // This runs even after a BadTokenException, so this caller's onDismiss waits for the next
    // dialog to close.
    dismissCallbacks.add(onDismiss)
}

/**
 * Builds a message dialog with a single OK button, sharing the same one-at-a-time slot and
 * callback queue as showDialog.
 */
fun Activity.showDialogSingleton(message: String, onDismiss: () -> Unit, fontFamily: c? = null) {
    if(activeDialog == null) {
        try {
            val builder = d.a(this)
            builder.a(message)
            builder.c(getString(R.string.ok), null)
            builder.a(SingletonDismissHandler)
            activeDialog = builder.c()
            activeDialog?.let {
                fontFamily?.let { fontFamily -> it.addTypeface(fontFamily) }
            }
        } catch (e: WindowManager.BadTokenException) {
            dismissCallbacks.forEach { it.invoke() }
            dismissCallbacks.clear()
            activeDialog = null
        }
    }
    dismissCallbacks.add(onDismiss)
}

fun getDismissCallbacks() : MutableSet<() -> Unit> { return dismissCallbacks }

fun setActiveDialog(dialog : d?) { activeDialog = dialog }

/**
 * Emits Unit on the positive button, completes empty on any other dismissal, and dismisses the
 * dialog when disposed.
 */
fun Context.getDialogMaybe(title: String, message: String, positive: String, negative: String? = null): j_2<Unit> {
    return j_2.a(object : m_2<Unit> {
        override fun a(maybeEmitter: k_2<Unit>) {
            val builder = d.a(this@getDialogMaybe)
            builder.b(title)
            builder.a(message)
            builder.c(positive, MaybeClickListener(maybeEmitter))
            builder.a(MaybeDismissListener(maybeEmitter))
            // The negative button has no listener, so pressing it reaches the emitter only through
            // the dismiss listener as an empty result.
            negative?.let { builder.a(it, null) }
            val dialog = builder.c()
            maybeEmitter.a(DialogCancellable(dialog))
        }
    }).b(l.c.d0.c.a.a())
}
