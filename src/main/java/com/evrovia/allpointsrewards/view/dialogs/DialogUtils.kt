/*
 * Provides RxJava transformers that run callbacks or show a non-cancelable ProgressDialog around a
 * Single, Maybe or Completable, plus a connectivity check and a single shared AlertDialog slot.
 * showDialog and showDialogSingleton show a dialog only when activeDialog is null, and they queue
 * each caller's onDismiss in dismissCallbacks. The dismiss handler objects reach that state
 * through getDismissCallbacks and setActiveDialog, run the queue and free the slot. getDialogMaybe
 * stands apart: each subscription shows its own dialog and reports the outcome as a success or an
 * empty completion.
 */
@file:JvmName("DialogUtils")

package com.evrovia.allpointsrewards.view.dialogs

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.addTypeface
import com.evrovia.ontherun.R
import app.font.google.FontFamily
import io.reactivex.Completable
import io.reactivex.CompletableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe
import io.reactivex.MaybeTransformer
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

// Only one shared dialog is shown at a time; every caller's onDismiss is queued until it closes.
private var activeDialog : AlertDialog? = null
/**
 * Because this is a set, the same lambda instance queued twice runs only once, while distinct
 * lambdas with identical bodies are separate entries.
 */
private val dismissCallbacks: MutableSet<() -> Unit> = mutableSetOf()

/**
 * Wraps a Single so onSubscribed runs when it is subscribed and onFinish once it ends, both on the
 * main-thread scheduler.
 */
fun <T> singleSideEffects(onSubscribed: () -> Unit, onFinish: () -> Unit): SingleTransformer<T, T> {
    return object : SingleTransformer<T, T> {
        override fun apply(single: Single<T>): Single<T> {
            // observeOn only moves success and error delivery to the main thread, so doOnSubscribe
            // fires on whatever thread subscribes. doFinally runs after the downstream handler or
            // on disposal.
            return single
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                override fun accept(t: Disposable) {
                    onSubscribed()
                }
            })
                .doFinally(object : Action {
                override fun run() {
                   onFinish()
                }
            })
        }
    }
}

fun <T> Activity.dialogSideEffectsSingle(message: String, fontFamily: FontFamily? = null): SingleTransformer<T, T> {
    return object : SingleTransformer<T, T> {
        override fun apply(single: Single<T>): Single<T> {
            // The dialog is created once per apply call, so every subscription to the composed
            // Single shares it. If that Single is subscribed twice, the same dialog is shown twice
            // and the first finish dismisses it.
            val dialog = ProgressDialog(this@dialogSideEffectsSingle)
            dialog.setMessage(message)
            dialog.setCancelable(false)
            return single
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                override fun accept(t: Disposable) {
                    dialog.show()
                    fontFamily?.let {dialog.addTypeface(it)}
                }
            })
                .doFinally(object : Action {
                    override fun run() {
                        if(!this@dialogSideEffectsSingle.isFinishing) {
                            dialog.dismiss()
                        }
                    }
                })
        }
    }
}

/**
 * activeNetworkInfo is null when there is no default network, which yields false. A network that
 * is still connecting also gives false.
 */
fun Context.isConnected(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivityManager.activeNetworkInfo?.isConnected ?: false
}

/**
 * Same wiring as singleSideEffects, but for a Maybe onFinish also runs when it completes empty
 * without a value.
 */
fun <T> maybeSideEffects(onSubscribed: () -> Unit, onFinish: () -> Unit): MaybeTransformer<T, T> {
    return object : MaybeTransformer<T, T> {
        override fun apply(single: Maybe<T>): Maybe<T> {
            return single
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(t: Disposable) {
                        onSubscribed()
                    }
                })
                .doFinally(object : Action {
                    override fun run() {
                        onFinish()
                    }
                })
        }
    }
}

/**
 * The Maybe counterpart of dialogSideEffectsSingle, built the same way. The dialog also closes
 * when the Maybe completes empty.
 */
fun <T> Activity.dialogSideEffectsMaybe(message: String, fontFamily: FontFamily? = null): MaybeTransformer<T, T> {
    return object : MaybeTransformer<T, T> {
        override fun apply(maybe: Maybe<T>): Maybe<T> {
            val dialog = ProgressDialog(this@dialogSideEffectsMaybe)
            dialog.setMessage(message)
            dialog.setCancelable(false)
            return maybe.observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(t: Disposable) {
                        dialog.show()
                        fontFamily?.let {dialog.addTypeface(it)}
                    }
                })
                .doFinally(object : Action {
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
 * The Completable version, in which onFinish runs after completion, after an error, or on
 * disposal.
 */
fun completableSideEffects(onSubscribed: () -> Unit, onFinish: () -> Unit): CompletableTransformer {
    return object : CompletableTransformer {
        override fun apply(completable: Completable): Completable {
            return completable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(t: Disposable) {
                        onSubscribed()
                    }
                })
                .doFinally(object : Action {
                    override fun run() {
                        onFinish()
                    }
                })
        }
    }
}

/**
 * Only the first caller's builder is shown while the slot is empty. A caller that arrives while a
 * dialog is up has its builder discarded, and its onDismiss just waits for the current dialog to
 * close.
 */
fun showDialog(dialog: AlertDialog.Builder, onDismiss: () -> Unit, fontFamily: FontFamily? = null) {
    if(activeDialog == null) {
        try {
            dialog.setOnDismissListener(DialogDismissHandler)
            activeDialog = dialog.show()
            activeDialog?.let {

                fontFamily?.let { fontFamily -> it.addTypeface(fontFamily) }
            }
        } catch (e: WindowManager.BadTokenException) {
            dismissCallbacks.forEach { it.invoke() }
            dismissCallbacks.clear()
            activeDialog = null
        }
    }
    // This runs in every branch: after a successful show, while another dialog is up, and after a
    // BadTokenException flush. In the last case it waits for some later dialog's dismissal.
    dismissCallbacks.add(onDismiss)
}

/**
 * Builds a message-only dialog with an OK button whose null listener lets a click simply dismiss
 * it. It then follows showDialog's slot and queue rules, with SingletonDismissHandler doing the
 * cleanup.
 */
fun Activity.showDialogSingleton(message: String, onDismiss: () -> Unit, fontFamily: FontFamily? = null) {
    if(activeDialog == null) {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(message)
            builder.setPositiveButton(getString(R.string.ok), null)
            builder.setOnDismissListener(SingletonDismissHandler)
            activeDialog = builder.show()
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

/**
 * These accessors are not private so that the dismiss handler objects, declared in other files,
 * can reach this file-private state.
 */
fun getDismissCallbacks() : MutableSet<() -> Unit> { return dismissCallbacks }

fun setActiveDialog(dialog : AlertDialog?) { activeDialog = dialog }

/**
 * Each subscription builds and shows a fresh dialog. A positive click emits success, while any
 * other dismissal, including the back key or the negative button, completes empty.
 */
fun Context.getDialogMaybe(title: String, message: String, positive: String, negative: String? = null): Maybe<Unit> {
    return Maybe.create(object : MaybeOnSubscribe<Unit> {
        override fun subscribe(maybeEmitter: MaybeEmitter<Unit>) {
            val builder = AlertDialog.Builder(this@getDialogMaybe)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(positive, MaybeClickListener(maybeEmitter))
            builder.setOnDismissListener(MaybeDismissListener(maybeEmitter))
            // The negative button has no listener, so pressing it only dismisses the dialog, and
            // the dismiss listener turns that into an empty completion.
            negative?.let { builder.setNegativeButton(it, null) }
            val dialog = builder.show()
            // On success, completion or disposal the emitter runs this cancellable, which
            // dismisses the dialog. After a success the emitter is already disposed, so the
            // dismiss listener emits nothing more.
            maybeEmitter.setCancellable(DialogCancellable(dialog))
        }
    }).subscribeOn(AndroidSchedulers.mainThread())
}
