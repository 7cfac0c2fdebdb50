package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.Api2ZiplineService
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication

object Api2ZiplineServiceProvider : () -> Api2ZiplineService {
    /**
     * Each call builds a fresh service proxy from the application's oniNetwork Retrofit instance,
     * so callers get no shared instance.
     */
    override fun invoke(): Api2ZiplineService =
        AllPointRewardsApplication.instance.oniNetwork.retrofit
            .create(Api2ZiplineService::class.java)
}
