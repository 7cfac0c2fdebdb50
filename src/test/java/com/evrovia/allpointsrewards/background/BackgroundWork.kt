/*
 * Lets tests wait for work that the app hands to other threads, while the main looper keeps
 * running the callbacks posted to it. waitUntil polls a condition between short looper idles.
 * offMain runs database calls away from the main thread. workInfos reads WorkManager's view of a
 * unique work. runStartedServices creates the services whose starts were recorded so far.
 */
package com.evrovia.allpointsrewards.background

import android.app.Service
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host's part for background work: Android runs the work on its own threads and hands results to the main
 * looper; these wait for that while idling the main looper, and create the services the app started.
 */
object BackgroundWork {
    /** Idles the main looper until [condition] holds or [seconds] pass; returns whether it holds. */
    fun waitUntil(seconds: Long = 20, condition: () -> Boolean): Boolean {
        // The shadow gives the test control of the main looper, so main-thread tasks run only when
        // the test idles it.
        val looper = shadowOf(Looper.getMainLooper())
        // The deadline uses nanoTime, which is unaffected by changes to the wall clock.
        val deadline = System.nanoTime() + Duration.ofSeconds(seconds).toNanos()
        while (System.nanoTime() < deadline) {
            // Each idle advances the looper 50 ms, so delayed main-thread callbacks fire as the
            // loop goes on.
            looper.idleFor(Duration.ofMillis(50))
            if (condition()) return true
            // The real sleep gives the other threads time to finish and post their results.
            Thread.sleep(50)
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still counts.
        return condition()
    }

    /** Runs [block] off the main thread (Room refuses the main thread) and returns its result. */
    fun <T> offMain(block: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().let { pool ->
        try { pool.submit(block).get() } finally { pool.shutdown() }
    }

    /** The unique work's requests as WorkManager reports them now. */
    fun workInfos(uniqueName: String): List<WorkInfo> =
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(uniqueName).get()

    /** Creates each service the app asked Android to start, and hands it the start command; returns them. */
    fun runStartedServices(): List<Service> {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val started = ArrayList<Service>()
        while (true) {
            // nextStartedService removes each intent as it is read, so a later call sees only
            // starts made after this one.
            val intent = app.nextStartedService ?: break
            // An intent without a component is skipped and the loop moves to the next one.
            val component = intent.component ?: continue    // another app's service (Play services' own)
            val type = Class.forName(component.className).asSubclass(Service::class.java)
            // Start ids run from 1 upward in the order the services were started.
            started += Robolectric.buildService(type, intent).create().startCommand(0, started.size + 1).get()
        }
        return started
    }
}
