/*
 * Replaces the job scheduler's enqueue so that enqueued work actually runs. It builds and creates
 * the service named in the JobInfo, finds that service's onHandleWork(Intent) by reflection, and
 * calls it on a new thread named after the job id. When the work ends, the service's destroy is
 * posted back to the main looper. A test that runs the main looper therefore sees the service end
 * only after its work has been handled.
 */
package com.evrovia.allpointsrewards

import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.app.job.JobWorkItem
import android.content.Intent
import android.os.Handler
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler

/** What Android's system services do that Robolectric's device leaves undone (named in robolectric.properties for every run). */
object DeviceShadows {
    /**
     * The job scheduler runs enqueued work (a JobIntentService's) as Android does: the service is created, its work is
     * handled off the main thread, then the service is destroyed. Robolectric's keeps the job and drops the work.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    class JobWork : ShadowJobScheduler.ShadowJobSchedulerImpl() {
        @Implementation
        override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
            val service = Robolectric.buildService(Class.forName(job.service.className).asSubclass(Service::class.java)).create()
            // declaredMethods lists only one class's own methods, so the superclass chain is
            // walked up to whichever class declares onHandleWork(Intent). If none declares it,
            // firstNotNullOf throws before any thread starts.
            val handle = generateSequence<Class<*>>(service.get().javaClass) { it.superclass }
                .firstNotNullOf { type -> type.declaredMethods.firstOrNull { it.name == "onHandleWork" && it.parameterTypes.contentEquals(arrayOf(Intent::class.java)) } }
                .apply { isAccessible = true }
            Thread({
                try {
                    handle.invoke(service.get(), work.intent)
                } finally {
                    // Posting the destroy from finally keeps teardown on the main thread and makes
                    // it happen even when the work throws.
                    Handler(Looper.getMainLooper()).post { service.destroy() }
                }
            }, "job-${job.id}").start()
            return JobScheduler.RESULT_SUCCESS
        }
    }
}
