package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication

object PrimaryZiplineServiceProvider : () -> ZiplineService {
    /**
     * Builds a ZiplineService on ziplineNetwork; the secondary provider builds the same interface
     * on ziplineLongNetwork.
     */
    override fun invoke(): ZiplineService =
        AllPointRewardsApplication.instance.ziplineNetwork.retrofit
            .create(ZiplineService::class.java)
}
