package com.evrovia.allpointsrewards.view

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.evrovia.allpointsrewards.core.config.ConfigWorker
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.dialogs.isConnected
import app.either.Either
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.ontherun.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    lateinit var job: Job

    companion object Launcher {
        /**
         * Create an intent that launches the underlying activity.
         *
         * @param nextIntent The intent to launch after setup completes.
         * @return An intent that can be used to launch the underlying activity.
         */
        fun createIntent(nextIntent: Intent): Intent {
            // CLEAR_TASK together with NEW_TASK wipes the existing task, so this splash becomes
            // the only activity and back cannot return to earlier screens.
            val flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // Built from the application context, so it can be called without an activity;
            // NEW_TASK is required for that.
            return Intent(AllPointRewardsApplication.instance, SplashActivity::class.java)
                .addFlags(flags)
                .putExtra("nextIntent", nextIntent)
        }
    }

    /**
     * Fetches the configuration when needed, retrying until it succeeds, then launches the next activity.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being
     *     shut down then this function will contain the data it most recently supplied in
     *     onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When no config sync is due the fetch loop is skipped and the next screen opens at once;
        // the job is then never created.
        if (!ConfigWorker.isSyncDue) {
            launchNext()
        } else {
            job = Job()
            val scope = CoroutineScope(Dispatchers.Main + job)
            val progressDialog = ProgressDialog(this)
            progressDialog.setMessage(getString(R.string.loading_with_ellipsis))
            progressDialog.isIndeterminate = true
            progressDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            // Runs on the main dispatcher, so dialogs can be shown directly; the loop ends only
            // after a successful fetch or when the activity is finishing.
            scope.launch {
                while (true) {
                    val connectedToNet = this@SplashActivity.isConnected()

                    if (!connectedToNet) {
                        // Suspends until Retry is tapped, then the loop checks the connection
                        // again.
                        showRetryDialog(R.string.no_network_connection_message)
                        progressDialog.show()
                    } else {
                        try {
                            when (val result = ConfigWorker.downloadConfigData(this@SplashActivity)) {
                                is Either.Left -> throw result.value
                                is Either.Right -> result.value
                                else -> throw NoWhenBranchMatchedException()
                            }
                            progressDialog.hide()
                            launchNext()
                            break
                        } catch (e: Throwable) {
                            // A failure after finish() has begun ends the loop instead of showing
                            // a dialog on a closing activity.
                            if (isFinishing) {
                                break
                            } else {
                                showRetryDialog(R.string.something_went_wrong_message)
                            }
                        }
                        // Shown after each failed attempt, so the next fetch runs with the loading
                        // indicator visible.
                        progressDialog.show()
                    }
                }
            }
        }
    }

    /**
     * The onDestroy() method is called to perform final cleanup for the activity and its resources.
     */
    override fun onDestroy() {
        super.onDestroy()

        // job is set only on the fetch path, so it may be uninitialised here.
        if (this::job.isInitialized) {
            // Cancelling stops a fetch or a pending retry dialog once the activity is gone.
            job.cancel()
        }
    }

    /**
     * Show retry dialog and suspend until the retry button is clicked.
     */
    internal suspend fun showRetryDialog(@StringRes messageRes: Int) = suspendCoroutine<Unit> {
        val alertBuilder = AlertDialog.Builder(this)

        alertBuilder.setMessage(getString(messageRes))
        alertBuilder.setCancelable(false)
        alertBuilder.setPositiveButton(getString(R.string.retry), RetryListener(it))

        alertBuilder.create().apply {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            show()
        }
    }

    private class RetryListener(val continuation: Continuation<Unit>) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // Resuming twice throws, which a second tap would cause if the dialog were still
            // showing.
            continuation.resume(Unit)
        }
    }

    private fun launchNext() {
        // Falls back to the dashboard when no nextIntent extra is present or it is not an Intent.
        startActivity(intent.extras?.get("nextIntent") as? Intent ?: DashboardActivity.newIntent())
        finish()
        // Called after finish() so that this activity fades out with no enter animation.
        overridePendingTransition(0, R.anim.fade_activity_out)
    }
}
