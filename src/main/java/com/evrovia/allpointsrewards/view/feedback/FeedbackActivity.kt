/*
 * Collects a star rating, a subject and a free-text comment for the feedback type passed in the
 * launch intent, and posts them to a feedback service. onCreate sets up the toolbar and
 * connectivity helpers and fills the subject spinner from the type's subject list. A local
 * variable, captured by the listeners, holds the chosen rating option. The submit click checks
 * that a subject is chosen and that the comment passes MessageValidator. It then builds a request
 * from the form plus device data and posts it. Success shows the server message, closes the screen
 * on dismiss and, for a non-blank message, sends a Mixpanel event; a failure goes to the general
 * error handler.
 */
package com.evrovia.allpointsrewards.view.feedback

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.model.ConsumerFeedbackPostBody
import com.evrovia.allpointsrewards.model.FeedbackQuestionAnswer
import com.evrovia.allpointsrewards.model.PostConsumerFeedbackService
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.ontherun.R
import app.common.generalErrorHandler
import app.option.Option
import app.share.AppException
import app.share.AppUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class FeedbackActivity : AppCompatActivity(),
        SessionProvider,
        ConnectivityHost {

    /**
     * lateinit, so it is assigned in onCreate before its toolbar is read; any access before that
     * throws.
     */
    override lateinit var toolbarMixin: ToolbarHolder

    override lateinit var connectivityMixin: ConnectivityState

    /**
     * Holds the submit subscriptions so that onDestroy can dispose any request still in flight; a
     * late response then never shows a dialog on a finished activity.
     */
    private val disposables = CompositeDisposable()

    companion object IntentFactory {
        // Uses the application context and adds no extras. Callers must add "FeedbackKey" and the
        // entity keys, or the screen falls back to the App type and entity id 0.
        fun createIntent(): Intent =
                Intent(AllPointRewardsApplication.getInstance(), FeedbackActivity::class.java)
    }

    override fun onBackPressed() {

        // Only a comment with non-whitespace text triggers the discard prompt; a chosen rating or
        // subject alone lets the screen close at once.
        if (findViewById<EditText>(R.id.commentsEditText).text?.isNotBlank() == true) {


            // Discard finishes the activity, while Cancel has no listener, so it only closes the
            // dialog and keeps the form.
            AlertDialog.Builder(this)
                    .setMessage(getString(R.string.discard_feedback))
                    .setPositiveButton(getString(R.string.discard)) { _, _ ->
                        finish()
                    }
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show()


        } else {
            finish()
        }
    }


    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        connectivityMixin = ConnectivityState(this)

        toolbarMixin = ToolbarHolder(this)

        onCreateToolbarMixin()

        // The navigation arrow goes through onBackPressed, so it gets the same discard prompt as
        // the back key.
        toolbarMixin.toolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(findViewById(R.id.toolbar))

        // A missing extra falls back to App, just as FeedbackTypeCreator falls back to App for an
        // unknown name.
        val feedback = intent.getParcelableExtra<FeedbackType>("FeedbackKey")
                ?: FeedbackType.App

        findViewById<TextView>(R.id.ratingBarTitle).setText(feedback.title)

        val firebaseAnalytics = AllPointRewardsApplication.getInstance().firebaseAnalytics
        // The content type is the fixed string "FeedbackType", not the actual type shown.
        firebaseAnalytics.logEvent(
                FirebaseAnalytics.Event.SELECT_CONTENT,
                Bundle().apply { putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FeedbackType") }
        )

        val subjectSpinner = findViewById<Spinner>(R.id.subjectSpinner)
        // Position 0 is a prompt entry, so subject i of feedback.subjects.second sits at position
        // i + 1. For example, position 2 maps back to subjects.second[1] at submit.
        val subjects = ArrayAdapter<String>(this, R.layout.spinner_item).apply {
            add(getString(R.string.select_positive))
            run {
                // Each subject is a pair of option id and label; only the labels are shown here.
                feedback.subjects.second
                        .map { it.second }
                        .iterator()
                        .forEach { this.add(it) }
            }
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        subjectSpinner.adapter = subjects
        // Stays null until the rating bar changes; it holds a value from feedback.ratings.second,
        // not the star count.
        var selectedValue: Int? = null

        findViewById<RatingBar>(R.id.ratingBar).setOnRatingBarChangeListener { _, rating, _ ->
            val ratingZeroBase = rating.toInt() - 1   // rating is a float
            selectedValue = feedback.ratings.second.getOrNull(ratingZeroBase)
        }

        val retrofitInstance = AllPointRewardsApplication.getInstance().oniNetwork
        // The service is created once per onCreate and reused for every submit.
        val retrofitService = retrofitInstance.retrofit()
                .create(PostConsumerFeedbackService::class.java)



        val commentValidator = MessageValidator()

        findViewById<Button>(R.id.submitButton).setOnClickListener {

            // The prompt entry is still selected, so the screen shows a dialog and sends nothing.
            if (findViewById<Spinner>(R.id.subjectSpinner)
                            .selectedItemPosition == 0) {
                AlertDialog.Builder(this)
                        .setMessage(getString(R.string.feedback_validation_message))
                        .setPositiveButton(getString(R.string.ok), null)
                        .setCancelable(false)
                        .show()
            } else {

                val rawMessage = findViewById<EditText>(R.id.commentsEditText)?.text?.toString()

                // A null text fails, but an empty comment passes the validator, so feedback can be
                // sent with no comment.
                val isValidMessage = commentValidator.isValid(rawMessage)

                if (isValidMessage) {

                    val feedbackRequest = AppUtils.createFeedbackRequest()
                    // Nothing is sent until the Single returned here is subscribed below; the
                    // connectivity transformer is bound to this activity.
                    val postConsumerFeedback = { body: ConsumerFeedbackPostBody ->
                        retrofitService.postFeedbackClaim(body).compose(connectivityTransformer(this))
                    }
                    // With no extra, the request carries "0" as the entity id, while the Mixpanel
                    // step below uses a -1 default to detect that absence.
                    val entityId = intent.getIntExtra("FeedbackActivityEntityIdKey", 0)
                    val params = ConsumerFeedbackPostBody(
                            entityId.toString(),
                            run {
                                // The subject answer is always sent. Its option id comes from the
                                // spinner position minus one, and its question id comes from
                                // subjects.first.
                                val commentAnswer = FeedbackQuestionAnswer(
                                        Comments = findViewById<EditText>(R.id.commentsEditText)?.text?.toString(),
                                        OptionIds = feedback.subjects.second
                                                .getOrNull(findViewById<Spinner>(R.id.subjectSpinner).selectedItemPosition - 1)?.first?.toString(),
                                        QuestionId = feedback.subjects.first.toString()
                                )

                                // Gives a list of zero or one answers: a rating answer only when
                                // selectedValue is non-null, tagged with the ratings question id.
                                val ratingAnswer = listOfNotNull(selectedValue).map {
                                    FeedbackQuestionAnswer(
                                            Comments = "",
                                            OptionIds = selectedValue.toString(),
                                            QuestionId = feedback.ratings.first.toString()
                                    )
                                }

                                // The array holds the subject answer followed by the optional
                                // rating answer, so it has one or two entries.
                                arrayOf(*listOfNotNull(commentAnswer).toTypedArray(), *ratingAnswer.toTypedArray())

                            },
                            feedback.toString()

                            , feedbackRequest.appRetailerId, feedbackRequest.appVersion,
                            feedbackRequest.deviceId, feedbackRequest.latitude, feedbackRequest.loginId,
                            feedbackRequest.longitude, feedbackRequest.miles, feedbackRequest.modelNumber,
                            feedbackRequest.oSVersion, feedbackRequest.osType)

                    disposables.add(postConsumerFeedback(params)
                            .flatMap {  consumerFeedbackData ->
                                if (consumerFeedbackData.Success != true) {
                                    Single.error<String>(Exception(getString(R.string.something_went_wrong_message)))
                                } else {
                                    Single.just(consumerFeedbackData.Message)
                                }


                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ message ->


                                AlertDialog.Builder(this)
                                        .setMessage(message.nullIfBlank() ?: getString(R.string.feedback_submitted))
                                        .setPositiveButton(getString(R.string.ok), null)
                                        .setCancelable(false)
                                        .setOnDismissListener { finish() }
                                        .show()

                                //To send the mixpanel event after getting the success response.
                                if (!message.isNullOrBlank()) {
                                    // Reads the widgets as they are when the response arrives, not
                                    // as they were when the user submitted.
                                    MixpanelEvent.Feedback.send(
                                            mapOf(
                                                    "Question" to feedback.title,
                                                    "Rating" to findViewById<RatingBar>(R.id.ratingBar).rating.toInt(),
                                                    "Subject" to findViewById<Spinner>(R.id.subjectSpinner).selectedItem.toString(),
                                                    "Message" to findViewById<EditText>(R.id.commentsEditText)?.text?.toString()
                                            ).run {
                                                // The detail fields are added only when the launch
                                                // intent carried an entity id; feedback.name is the
                                                // enum constant's name.
                                                if (intent.getIntExtra("FeedbackActivityEntityIdKey", -1) != -1) {
                                                    plus(
                                                            mapOf(
                                                                    "Detail ID" to intent.getIntExtra("FeedbackActivityEntityIdKey", -1),
                                                                    "Detail Name" to intent.getStringExtra("FeedbackActivityEntityNameKey"),
                                                                    "Detail Type" to feedback.name
                                                            )
                                                    )
                                                } else {
                                                    this
                                                }
                                            }
                                    )
                                }


                            }, { error ->
                                Option.of(error ?: AppException())
                                        .flatMap(generalErrorHandler())
                            }))
                } else {
                    // The comment failed MessageValidator, so the screen shows a dialog and sends
                    // nothing.
                    AlertDialog.Builder(this)
                            .setMessage(getString(R.string.invalid_feedback_message))
                            .setPositiveButton(getString(R.string.ok), null)
                            .setCancelable(false)
                            .show()
                }
            }
        }

    }

    override fun onDestroy() {
        // Disposes pending requests before the activity is torn down.
        disposables.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The home item goes through the same discard check as the back key.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }


}
