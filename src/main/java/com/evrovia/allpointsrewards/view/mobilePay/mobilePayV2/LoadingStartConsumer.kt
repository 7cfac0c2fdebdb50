/*
 * Shows the activity's loader when a subscription starts, reaching the activity through the
 * mapper's LoginAndPayFunction; the Disposable is ignored.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class LoadingStartConsumer(private val mapper: AuthLoginMapper) : Consumer<Disposable> {
    override fun accept(disposable: Disposable?) {
        MobilePayActivity.showLoader(mapper.loginAndPay.activity)
    }

}
