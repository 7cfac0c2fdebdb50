/*
 * Wraps the app's key-value settings and reads and writes them through two shared-preferences
 * files from the application instance. The login file holds per-user values such as the
 * notification state, reward count and first name, and clearPreferences empties only this file.
 * The global file holds values that stay after logout: the country code, push token, sync
 * timestamps, sidebar links and POS config. A separate preferences file for each login id serves
 * the login-scoped string helpers. Every setter uses apply(), so a value read right after writing
 * it comes from memory while the disk write is still pending.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginEmail
import com.evrovia.allpointsrewards.view.launcher.LoginId
import com.evrovia.allpointsrewards.view.launcher.SecuredData
import io.reactivex.Single

object AppPreferences {

    /**
     * Used only as the default argument of setLastConfigSyncVersionCode.
     */
    private val DEFAULT_CONFIG_VERSION = 6_12_00_99

    private const val MOBILE_PAY_EMAIL_ID = "mobile_pay_email_id"
    private const val LATEST_NOTIFICATION_ID_PREF = "latest_notification_id_pref"
    private const val REWARD_COUNT_PREF = "reward_count_pref"
    private const val FIRST_NAME_PREF = "first_name_pref"
    private const val SHOW_NOTIFICATION_DOT_PREF = "show_notification_dot_pref"
    private const val COUNTRY_CODE_PREF = "country_code_pref"
    private const val COUNTRY_CODE_RETRIEVED_TIME_PREF = "country_code_retrieval_time_pref"
    private const val MOBILE_PAY_POS_CONFIG_PREF = "mobile_pay_pos_config"
    private const val SYNCED_PUSH_NOTIFICATION_TOKEN_PREF = "synced_push_notification_token"
    /**
     * The stored key name differs from the constant's name; renaming the string would lose
     * timestamps that are already saved.
     */
    private const val GEOFENCE2_SYNC_TIMESTAMP_PREF = "GeofenceDatabaseSyncedTime2"
    private const val CONFIG_SYNC_VERSION_CODE = "LastConfigSyncVersionCode"
    private const val SIDEBAR_LINKS_PREF = "sidebar_links"


    /**
     * Null when no login email is currently set.
     */
    private val loginEmail: String?
        get() = LoginEmail.current?.value


    /**
     * If no email has been saved under this key, it falls back to the current login email, and
     * then to null.
     */
    val mobilePayEmailId: String?
        get() = AllPointRewardsApplication.getInstance().loginSharedPreferences.getString(MOBILE_PAY_EMAIL_ID, loginEmail)


    fun setMobilePayEmailId(email: String) {
        AllPointRewardsApplication
                .getInstance()
                .loginSharedPreferences
                .edit()
                .putString(MOBILE_PAY_EMAIL_ID, email)
                .apply()
    }

    fun setLatestNotificationId(id: String) {
        AllPointRewardsApplication.getInstance().loginSharedPreferences.edit().putString(LATEST_NOTIFICATION_ID_PREF, id).apply()
    }

    /**
     * Defaults to "0" when unset; the elvis operator only satisfies the non-null type.
     */
    val latestNotificationId: String
        get() = AllPointRewardsApplication.getInstance().loginSharedPreferences.getString(LATEST_NOTIFICATION_ID_PREF, "0") ?: "0"

    fun setRewardCount(rewardCount: Int?) {
        // Null is stored as the sentinel -1, because SharedPreferences has no nullable Int.
        AllPointRewardsApplication.getInstance().loginSharedPreferences.edit().putInt(REWARD_COUNT_PREF, rewardCount ?: -1).apply()
    }

    /**
     * Any negative stored value reads back as null, e.g. setRewardCount(null) stores -1 and then
     * returns null, and a stored -3 also returns null; 0 returns 0.
     */
    fun getRewardCount(): Int? = AllPointRewardsApplication
            .getInstance().loginSharedPreferences
            .getInt(REWARD_COUNT_PREF, -1)
            .let { if (it < 0) null else it }

    fun setFirstName(firstName: String?) {
        // Putting null for a key removes it, so firstName then reads back as null.
        AllPointRewardsApplication.getInstance().loginSharedPreferences.edit().putString(FIRST_NAME_PREF, firstName).apply()
    }

    val firstName: String?
        get() = AllPointRewardsApplication.getInstance().loginSharedPreferences.getString(FIRST_NAME_PREF, null)


    fun setShowNotificationDot(show: Boolean) {
        AllPointRewardsApplication.getInstance().loginSharedPreferences.edit().putBoolean(SHOW_NOTIFICATION_DOT_PREF, show).apply()
    }

    /**
     * Defaults to false, so the dot stays hidden until it is enabled.
     */
    val isNotificationDotShown: Boolean
        get() = AllPointRewardsApplication.getInstance().loginSharedPreferences.getBoolean(SHOW_NOTIFICATION_DOT_PREF, false)

    fun setCountryCode(countryCode: String) {
        AllPointRewardsApplication.getInstance().globalSharedPreferences.edit().putString(COUNTRY_CODE_PREF, countryCode).apply()
    }

    fun setCountryCodeRetrievalTime(retrievalTime: Long?) {
        // A null argument throws NullPointerException before any edit is made.
        AllPointRewardsApplication.getInstance().globalSharedPreferences.edit().putLong(COUNTRY_CODE_RETRIEVED_TIME_PREF, retrievalTime!!).apply()
    }

    val countryCode: String?
        get() = AllPointRewardsApplication.getInstance().globalSharedPreferences.getString(COUNTRY_CODE_PREF, null)

    /**
     * Returns 0 when no time has ever been stored.
     */
    val countryCodeRetrievalTime: Long
        get() = AllPointRewardsApplication.getInstance().globalSharedPreferences.getLong(COUNTRY_CODE_RETRIEVED_TIME_PREF, 0)


    /**
     * Clears only the login file; the global file and each login-scoped file keep their values.
     */
    fun clearPreferences() {
        AllPointRewardsApplication.getInstance().loginSharedPreferences.edit().clear().apply()
    }

    /**
     * Checks whether secured data is present right now; nothing is cached.
     */
    val hasSession: Boolean
        get() = SecuredData.getSecuredData() != null

    /**
     * take(1) turns the preference stream into a Single holding only the first emitted value, so
     * later changes are not delivered to this subscriber.
     */
    val mobilePayPosConfigSingle: Single<String>
        get() = AllPointRewardsApplication.getInstance().rxDefaultSharedPreferences.getString(MOBILE_PAY_POS_CONFIG_PREF).asObservable().take(1).singleOrError()

    fun setMobilePayPosConfig(config: String) {
        AllPointRewardsApplication.getInstance().globalSharedPreferences.edit().putString(MOBILE_PAY_POS_CONFIG_PREF, config).apply()
    }

    /**
     * Same single-value pattern as mobilePayPosConfigSingle, applied to the sidebar links key.
     */
    val sidebarLinksSingle: Single<String>
        get() = AllPointRewardsApplication.getInstance().rxDefaultSharedPreferences.getString(SIDEBAR_LINKS_PREF).asObservable().take(1).singleOrError()

    fun setSidebarLinks(links: String) {
        AllPointRewardsApplication.getInstance().globalSharedPreferences.edit().putString(SIDEBAR_LINKS_PREF, links).apply()
    }

    fun setSyncedPushToken(token: String) {
        AllPointRewardsApplication.getInstance().globalSharedPreferences.edit().putString(SYNCED_PUSH_NOTIFICATION_TOKEN_PREF, token).apply()
    }

    val syncedPushToken: String?
        get() = AllPointRewardsApplication.getInstance().globalSharedPreferences.getString(SYNCED_PUSH_NOTIFICATION_TOKEN_PREF, null)


    /**
     * Returns 0 when no geofence database sync has been recorded.
     */
    val geofenceDatabaseSyncedTime: Long
        get() = AllPointRewardsApplication.getInstance().globalSharedPreferences.getLong(GEOFENCE2_SYNC_TIMESTAMP_PREF, 0)


    /**
     * Returns 0 when no version code has been stored.
     */
    val lastConfigSyncVersionCode: Int
        get() = AllPointRewardsApplication.getInstance().globalSharedPreferences.getInt(CONFIG_SYNC_VERSION_CODE, 0)


    /**
     * Without an argument it stores DEFAULT_CONFIG_VERSION.
     */
    fun setLastConfigSyncVersionCode(code: Int = DEFAULT_CONFIG_VERSION) {
        AllPointRewardsApplication.getInstance().globalSharedPreferences.edit().putInt(CONFIG_SYNC_VERSION_CODE, code).apply()
    }

    /**
     * Without an argument it stores the current wall-clock time in epoch milliseconds.
     */
    fun setGeofenceDatabaseSyncedTime(time: Long = System.currentTimeMillis()) {
        AllPointRewardsApplication.getInstance().globalSharedPreferences.edit().putLong(GEOFENCE2_SYNC_TIMESTAMP_PREF, time).apply()
    }


    // One preferences file per logged-in user, a shared fallback file otherwise
    private fun getLoginScopedSharedPreferences(context: Context): SharedPreferences =
            context.getSharedPreferences(LoginId.current()?.value ?: "not_login_data", Context.MODE_PRIVATE)

    /**
     * The file is resolved from the login id at call time, so writes made under different logins
     * go to different files.
     */
    fun putLoginScopedString(context: Context, value: String?, key: String) {
        val prefs = getLoginScopedSharedPreferences(context)
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * The read uses the login id current at call time; after a login change, values written under
     * the earlier id are not visible here.
     */
    @Suppress("SameParameterValue")
    fun getLoginScopedString(context: Context, key: String, defaultValue: String?): String? =
            getLoginScopedSharedPreferences(context).getString(key, defaultValue)
}
