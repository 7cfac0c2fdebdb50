/*
 * Gates Rx Singles on network connectivity and asks the user through a blocking dialog when the
 * device is offline. The transformers run observeConnectivity first. Only after it emits do they
 * subscribe the wrapped Single on the io scheduler, and they deliver its result on the main
 * thread. When offline, the dialog's buttons push a Connectivity value into the host's
 * ConnectivityState subject, and the waiting check takes that value as its single result. The same
 * state records the dialog now showing, so overlapping checks share one dialog instead of stacking
 * several.
 */
package com.evrovia.allpointsrewards.view.dialogs

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.model.v1Service.ConsumerService
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.addTypeface
import com.evrovia.ontherun.R
import app.font.google.FontFamily
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Provides a Single transformer that requires a Connectivity
 * when the returned observable is subscribed to.
 */
fun <T> connectivityTransformer(
    host: ConnectivityHost,
    typeface: FontFamily? = null): SingleTransformer<T, T> {

    // Nothing upstream is subscribed until the connectivity check emits; then the wrapped Single
    // runs on io and its result is observed on the main thread.
    return SingleTransformer { observable ->
        observeConnectivity(host, typeface)
            .flatMap {
                observable.subscribeOn(Schedulers.io())
            }
            .observeOn(AndroidSchedulers.mainThread())

    }
}

/**
 * Same chain as connectivityTransformer, but the host is taken from the fragment's activity when
 * compose applies the transformer, so the activity must implement ConnectivityHost or the cast
 * throws ClassCastException.
 */
fun <T> fragmentConnectivityTransformer(
    fragment: Fragment,
    typeface: FontFamily? = null): SingleTransformer<T, T> {

    return SingleTransformer { observable ->
        val host = fragment.requireActivity() as ConnectivityHost

        observeConnectivity(host, typeface)
            .flatMap {
                observable.subscribeOn(Schedulers.io())
            }
            .observeOn(AndroidSchedulers.mainThread())
    }
}

/**
 * Builds the consumer request from the application's shared retrofit instance and gates it on
 * connectivity for the given host.
 */
fun fetchProfile(host: ConnectivityHost) = AllPointRewardsApplication.instance.oniNetwork
    .retrofit
    .create(ConsumerService::class.java)
    .getConsumer()
    .compose(connectivityTransformer(host))
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())

/**
 * Single.just(Unit).flatMap defers the isConnected check to subscription time, and
 * subscribeOn(mainThread) runs that check and any dialog on the main thread.
 */
fun observeConnectivity(
    host: ConnectivityHost,
    typeface: FontFamily?): Single<Connectivity> = Single.just(Unit)
    .flatMap {
        if (activityFor(host).isConnected()) {
            Single.just<Connectivity>(Connectivity.Connected)

        } else {
            showNoConnectionDialog(host, typeface)
            // Subscribing just after the dialog is built is enough, because the button callbacks
            // also run on the main thread and cannot emit before this returns; take(1) ends the
            // Single on the first value, so every waiting check, even one that found a dialog
            // already open, completes on the next button press.
            subjectFor(host).take(1).singleOrError()
        }
    }
    .subscribeOn(AndroidSchedulers.mainThread())

private fun showNoConnectionDialog(
    host: ConnectivityHost,
    typeface: FontFamily?) {

    // Don't show a second dialog while one is already showing
    if (currentDialog(host)?.isShowing != true) {
        val builder = AlertDialog.Builder(activityFor(host))
        builder.setTitle(activityFor(host).getString(R.string.no_internet_connectivity))
        builder.setMessage(activityFor(host).getString(R.string.no_internet_connectivity_message))
        // Try again re-runs the check; if still offline it opens a fresh dialog, and waiting
        // subscribers keep waiting on the subject.
        builder.setPositiveButton(activityFor(host).getString(R.string.try_again)
        ) { _, _ ->
            // reset dialog
            setCurrentDialog(host, null)

            // re-attempt to observe connectivity
            if (activityFor(host).isConnected()) {
                subjectFor(host).onNext(Connectivity.Connected)

            } else {
                showNoConnectionDialog(host, typeface)
            }
        }
        // Cancel emits Disconnected to every check currently waiting on the subject.
        builder.setNegativeButton(activityFor(host).getString(R.string.cancel)
        ) { _, _ ->
            setCurrentDialog(host, null)
            subjectFor(host).onNext(Connectivity.Disconnected)
        }
        // With the dialog not cancelable, back presses and outside taps do not close it; only its
        // two buttons do.
        builder.setCancelable(false)
        val dialog = builder.show()

        if (typeface != null) {
            dialog.addTypeface(typeface)
        }

        // Recorded after show so the isShowing guard above sees it on the next offline check.
        setCurrentDialog(host, dialog)
    }
}

private fun subjectFor(host: ConnectivityHost) = host.connectivityMixin.subject

private fun currentDialog(host: ConnectivityHost) = host.connectivityMixin.dialog

private fun setCurrentDialog(host: ConnectivityHost, dialog: AlertDialog?) {
    host.connectivityMixin.dialog = dialog
}

fun activityFor(host: ConnectivityHost) = host.connectivityMixin.activity
