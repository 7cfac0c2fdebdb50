package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication

object SecondaryZiplineServiceProvider : () -> ZiplineService {
    /**
     * Same interface as the primary provider, but created from ziplineLongNetwork's Retrofit
     * instance instead.
     */
    override fun invoke(): ZiplineService =
        AllPointRewardsApplication.instance.ziplineLongNetwork.retrofit
            .create(ZiplineService::class.java)
}
