/*
 * Drives the feedback screen through the app host and reads what the backend stored by reflection
 * on its feedback field, so each test checks both the screen text and the JSON body sent. The
 * first test opens feedback from Settings, submits once empty and once filled in. The second
 * claims a deal three times and follows the prompt into the feedback screen. Every assertion
 * passes host.screen() as its message, so a failure prints what the user saw.
 */
package com.evrovia.allpointsrewards.settings

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.feedback.FeedbackActivity
import com.evrovia.allpointsrewards.view.launcher.DealsFragmentActivity
import com.evrovia.allpointsrewards.view.settingsScreen.SettingsActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Feedback (FeedbackActivity): sent from Settings once a subject is chosen; asked for (FeedbackPrompter) after three
 * claims, the happy events, and not again once the user went on to give it.
 */
class FeedbackTest : JobTest() {
    /** The feedback the backend stored, oldest first. */
    @Suppress("UNCHECKED_CAST")
    private fun received(): List<JsonObject> = backend.javaClass.getDeclaredField("feedback").apply { isAccessible = true }.get(backend) as List<JsonObject>

    @Test
    fun feedbackWithoutASubjectIsRefusedThenSent() {
        val account = Account()
        val host = signedIn(account)
        host.run("menu nav_settings")
        host.run("tap Send us feedback")
        assertTrue(host.screen(), host.screen().contains("How would you rate the app?"))

        host.run("tap submitButton")
        assertTrue(host.screen(), host.screen().contains("Please choose a subject and enter a message."))
        host.run("tap OK")
        // The refusal text differs from the backend's own (Please answer at least one question.),
        // so this checks that the app stops an empty form before any request goes out.
        assertTrue("nothing may be sent without a subject", received().isEmpty())

        host.run("type subjectSpinner General")
        host.run("type commentsEditText Great coffee")
        host.run("type ratingBar 4")
        host.run("tap submitButton")
        // The backend numbers its thanks by how many feedback bodies it holds, so (#1) agrees with
        // single() below: the refused tap stored nothing.
        assertTrue(host.screen(), host.screen().contains("Thank you for your feedback! (#1)"))
        val answers = received().single().getAsJsonArray("FeedbackQuestionAnswers")
        val answer = answers[0].asJsonObject
        assertEquals("Great coffee", answer.get("Comments").asString)
        assertEquals("1", answer.get("OptionIds").asString)      // General, of the app's subject question
        assertEquals("4", answers[1].asJsonObject.get("OptionIds").asString)    // four stars, of the rating question
        assertEquals(account.loginId, received().single().get("LoginId").asString)
        host.run("tap OK")
        assertEquals(host.screen(), SettingsActivity::class.java, host.current.javaClass)
    }

    @Test
    fun threeClaimsBringTheFeedbackPromptUntilFeedbackIsGiven() {
        val host = signedIn()
        host.run("menu nav_deals")
        // A local helper so each claim runs the same four steps and ends back on the deals list,
        // where the prompt would appear.
        fun claimFreeCoffee() = listOf("tap Free Coffee", "tap btnClaimIt", "tap Use now", "back").forEach(host::run)
        claimFreeCoffee()
        claimFreeCoffee()
        // After two claims there is no prompt yet; it waits for the third.
        assertFalse(host.screen(), host.screen().contains("Enjoying"))

        claimFreeCoffee()
        // The prompt shows over the deals list itself, not on a screen of its own.
        assertEquals(DealsFragmentActivity::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("Enjoying the On the Run app?"))
        host.run("tap Not really")
        assertTrue(host.screen(), host.screen().contains("Would you tell us how we can do better?"))
        host.run("tap Sure")
        assertEquals(host.screen(), FeedbackActivity::class.java, host.current.javaClass)

        // Going on to give feedback counts as given: the deals screen does not ask again.
        host.run("back")
        assertEquals(host.screen(), DealsFragmentActivity::class.java, host.current.javaClass)
        assertFalse(host.screen(), host.screen().contains("Enjoying"))
    }
}
