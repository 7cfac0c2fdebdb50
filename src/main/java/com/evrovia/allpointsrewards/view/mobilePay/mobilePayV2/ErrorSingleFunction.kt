/*
 * Turns a possibly null message into a Single that fails with an Exception carrying it.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import io.reactivex.Single

object ErrorSingleFunction : (String?) -> Single<MobilePayArgs2> {
    override fun invoke(err: String?): Single<MobilePayArgs2> = Single.error(Exception(err))
}
