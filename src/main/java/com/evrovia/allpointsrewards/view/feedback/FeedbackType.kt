/*
 * Describes the four things a user can send feedback on and builds the intent that opens
 * FeedbackActivity for one of them. Each constant carries its title resource and the ids of its
 * subject and rating questions. The constant itself travels in the intent extras as a Parcelable
 * that holds only its name.
 */
package com.evrovia.allpointsrewards.view.feedback

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.ontherun.R

/**
 * What the feedback is about. subjects holds the subject question id and its choices (option id to
 * label); ratings holds the rating question id and the option ids for one to five stars. Parcelled
 * by name through FeedbackTypeCreator.
 */
enum class FeedbackType(
    private val titleId: Int,
    val subjects: Pair<Int, List<Pair<Int, String>>>,
    val ratings: Pair<Int, List<Int>>
) : Parcelable {
    /**
     * Question ids never repeat across types: App uses 1 and 2, Deal 3 and 4, Place 5 and 6, and
     * Reward 7 and 8. Option ids restart at 1 within each question.
     */
    App(R.string.feedback_title_app,
        1 to listOf(1 to "General", 2 to "Suggestion", 3 to "Problem"),
        2 to listOf(1, 2, 3, 4, 5)),
    Deal(R.string.feedback_title_deal,
        3 to listOf(1 to "General", 2 to "Suggestion", 3 to "Problem"),
        4 to listOf(1, 2, 3, 4, 5)),
    Place(R.string.feedback_title_place,
        5 to listOf(1 to "General", 2 to "Suggestion", 3 to "Problem"),
        6 to listOf(1, 2, 3, 4, 5)),
    Reward(R.string.feedback_title_reward,
        7 to listOf(1 to "General", 2 to "Suggestion", 3 to "Problem"),
        8 to listOf(1, 2, 3, 4, 5));

    /**
     * The rating question shown above the stars.
     */
    val title: String
        get() = AllPointRewardsApplication.instance.getString(titleId)

    /**
     * Opens the feedback screen for this type; the entity id and name, when given, say which deal,
     * place or reward the feedback is about.
     */
    fun createIntent(entityId: Int? = null, entityName: String? = null): Intent =
        Intent(AllPointRewardsApplication.instance, FeedbackActivity::class.java)
            .putExtra("FeedbackKey", this as Parcelable)
            .apply {
                // Each extra is written only when its argument is non-null, so an App intent built
                // with no arguments carries only the type.
                entityId?.let { putExtra("FeedbackActivityEntityIdKey", it) }
                entityName?.let { putExtra("FeedbackActivityEntityNameKey", it) }
            }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackType> = FeedbackTypeCreator()
    }
}
