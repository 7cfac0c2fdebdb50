/*
 * Shows sign-up, login and skip buttons and reports the outcome to the host activity. Sign-up and
 * login each open another activity, and their results come back through onActivityResult, which
 * hands them to the helpers on ProfileActivity and LoginActivity. On a successful sign-up, a login
 * or a skip, the fragment may start an intent forwarded in the host activity's extras. It then
 * finishes the host with a RegisterResult ordinal as the result code. Canceled is set as the
 * default result up front, so leaving without any of these paths reports Canceled.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.core.config.isMobileIdEnabled
import com.evrovia.allpointsrewards.view.cardManagement.MobileIdActivity
import com.evrovia.ontherun.R

class RegisterFragment : Fragment() {

    /**
     * Returns the Intent stored under EXTRA_INTENT in the host activity's own intent, or null when
     * the host has no intent, no extras, or a value there that is not an Intent.
     */
    private fun readForwardedIntent(): Intent? = requireActivity().intent?.extras?.get(Intent.EXTRA_INTENT) as? Intent

    /**
     * Defaults to false both when the extra is absent and when the host activity has no intent.
     */
    private fun readSkipStartsNextFlag(): Boolean = requireActivity().intent?.getBooleanExtra("skipStartsNextIntent", false) ?: false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.registration_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val signUpButton = view.findViewById<Button>(R.id.sign_up_button)
        val loginButton = view.findViewById<Button>(R.id.login_button)
        val skipButton = view.findViewById<Button>(R.id.skip_button)

        signUpButton.setOnClickListener {
            ProfileActivity.startFromFragment(this)
        }
        loginButton.setOnClickListener {
            LoginActivity.start(this)
        }
        skipButton.setOnClickListener {
            when {
                // The forwarded intent is started only when the flag is true; either way the host
                // then finishes as Skipped.
                readSkipStartsNextFlag() -> readForwardedIntent()?.let { startActivity(it) }
            }
            finishWith(RegisterResult.Skipped)
        }
        // Presets Canceled (ordinal 0) so that backing out reports cancellation; finishWith later
        // overwrites this.
        requireActivity().setResult(RegisterResult.Canceled.ordinal)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each result is offered to both the profile and the login handler in turn.
        ProfileActivity.handleResult(requestCode, resultCode, data) { result ->
            when (result) {
                SignUpResult.SignedUp -> {
                    val nextIntent = when {
                        // With the mobile ID feature on, the forwarded intent, which may be null,
                        // goes through MobileIdActivity.wrapIntent first.
                        isMobileIdEnabled -> MobileIdActivity.wrapIntent(readForwardedIntent())
                        else                -> readForwardedIntent()
                    }
                    // A null next intent starts nothing, but the host is still finished as
                    // Registered.
                    nextIntent?.let { startActivity(it) }
                    finishWith(RegisterResult.Registered)
                }
                else -> Unit
            }
        }

        LoginActivity.handleResult(requestCode, resultCode, data) { result ->
            when (result) {
                // Unlike sign-up, login never routes the forwarded intent through
                // MobileIdActivity.
                LoginResult.LoggedIn -> {
                    readForwardedIntent()?.let { startActivity(it) }
                    finishWith(RegisterResult.Registered)
                }
                else -> Unit
            }
        }
    }

    private fun finishWith(result: RegisterResult) {
        val activity = requireActivity()
        // Under any other host activity, no result is set and the activity keeps running.
        if (activity !is RegisterActivity) return
        activity.setResult(result.ordinal)
        activity.finish()
    }
}
