/*
 * Exposes app-wide feature flags and mobile-pay settings as top-level properties, nearly all
 * backed by the application's global SharedPreferences. Feature toggles are stored as ints under a
 * key built from each Feature's code. They are decoded into ToggleState and reduced to a boolean
 * by isFeatureEnabled, with a default chosen per feature. Mobile-pay appearance and link settings
 * are getter/setter pairs whose getters supply fallbacks when nothing is stored. Sidebar links and
 * the POS config instead go through AppPreferences as JSON strings, written with the application's
 * Gson and parsed back by the two mapper objects inside a Single.
 */
package com.evrovia.allpointsrewards.core.config

import app.prefs.AppPreferences
import app.option.Option
import com.evrovia.allpointsrewards.view.getStringResource
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.ontherun.R
import io.reactivex.Single

// Application Feature Configuration

val isAltIdEnabled
    get() = isFeatureEnabled(Feature.AltId, false)

/**
 * Passing true means an unset toggle (Default) counts as enabled, so only an explicitly stored Off
 * turns card management off.
 */
val isCardManagementEnabled
    get() = isFeatureEnabled(Feature.CardManagement, true)

val isCheckInEnabled
    get() = isFeatureEnabled(Feature.CheckIn, true)

val isDistanceUnitConversionEnabled
    get() = isFeatureEnabled(Feature.DistanceUnitConversion, true)

val isFeedbackRequestDialogEnabled
    get() = isFeatureEnabled(Feature.FeedbackRequestDialog, true)

val isGeofenceEnabled
    get() = isFeatureEnabled(Feature.Geofence, true)

/**
 * Passing false means an unset toggle (Default) counts as disabled, so only an explicitly stored
 * On enables mobile codes.
 */
val isMobileCodesEnabled
    get() = isFeatureEnabled(Feature.MobileCodes, false)

val isMobileIdEnabled
    get() = isFeatureEnabled(Feature.MobileId, false)

/**
 * A plain boolean rather than a ToggleState; it is written under the same key by
 * setCardManagementDigitalEnabledFlag.
 */
val isDigitalCardManagementEnabled get() = AllPointRewardsApplication.instance.globalSharedPreferences.getBoolean("featureCardManagement_DigitalEnabled", false)

/**
 * Builds a new mapped Single on each access. A blank stored string maps to none, and malformed
 * JSON makes Gson throw, which the Single delivers as an error.
 */
val sidebarLinksObservable: Single<Option<SidebarLinks>> get() = AppPreferences.sidebarLinksSingle.map(SidebarLinksMapper)
/**
 * Blank stored input maps to DEFAULT_POS_CONFIG, whose three pairs are all null.
 */
val supportedPosConfigObservable: Single<SupportedPosConfig> get() = AppPreferences.mobilePayPosConfigSingle.map(SupportedPosMapper)

/**
 * Setters here use apply(), so the in-memory value changes at once and a following get sees it,
 * while the disk write happens asynchronously.
 */
var isPayInStoreEnabled
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getBoolean("featurePayInStore_MobilePay", false)
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit().putBoolean("featurePayInStore_MobilePay", value).apply()

val isMobilePayAtPumpEnabled get() = shouldEnablePayAtPump

val isMobilePayInStoreEnabled get() = isPayInStoreEnabled

/**
 * True if either the pay-at-pump flag or the pay-in-store flag is stored true; both default to
 * false.
 */
val isMobilePayEnabled get() = shouldEnablePayAtPump || isPayInStoreEnabled

/**
 * Compares the program_name string resource with two fixed names, so the result comes from the
 * build's resources, not from stored preferences.
 */
val isPartnerProgram
    get() = getStringResource(R.string.program_name) == "NORTH STAR" ||
        getStringResource(R.string.program_name) == "Summit Perks"

val isPartnerProgramFlowEnabled get() = isPartnerProgram

var learnMoreLink
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("LearnMoreLink_MobilePay", null)
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit().putString("LearnMoreLink_MobilePay", value).apply()

/**
 * A missing key gives an empty string, so callers always get a non-null id.
 */
var ziplineMerchantId: String
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("ZiplineMerchantId_MobilePay", null) ?:""
    set(merchantId) = AllPointRewardsApplication.instance.globalSharedPreferences.edit().putString("ZiplineMerchantId_MobilePay", merchantId).apply()

var backgroundImage: String?
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("BackgroundImage_MobilePay", null)
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit().putString("BackgroundImage_MobilePay", value).apply()

var mobilePayTitle
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("featureTitle_MobilePay", null)
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit().putString("featureTitle_MobilePay", value).apply()

/**
 * Returns "white" only when the key is absent.
 */
var backgroundColor: String?
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("BackgroundColor_MobilePay", "white")
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit().putString("BackgroundColor_MobilePay", value).apply()

/**
 * The list is stored as one comma-joined string; for example ["#ffffff","#000000"] becomes
 * "#ffffff,#000000" and splits back. An entry containing a comma comes back as two entries, and an
 * empty list reads back as [""]. Setting null stores null, which removes the key, so the getter
 * then returns null.
 */
var backgroundGradientColors: List<String>?
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("BackgroundGradientColors_MobilePay_2", null)?.split(",")
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit().putString("BackgroundGradientColors_MobilePay_2", value?.joinToString(",")).apply()

/**
 * Returns a fixed placeholder image URL when no logo has been stored.
 */
var mobilePayLogo
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("featureLogo_MobilePay", "https://via.placeholder.com/1200x400?text=300%20x%20100")
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit().putString("featureLogo_MobilePay", value).apply()

var shouldEnablePayAtPump
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getBoolean("featurePayAtPump_MobilePay", false)
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit().putBoolean("featurePayAtPump_MobilePay", value).apply()

/**
 * When nothing is stored, falls back to the privacy_policy_url string resource, which is read
 * again on every get.
 */
var privacyPolicyUrl: String?
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("privacyPolicyKey",
        getStringResource(R.string.privacy_policy_url))
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit().putString("privacyPolicyKey", value).apply()

var termsAndConditionsUrl: String?
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("termsAndConditionsKey",
        getStringResource(R.string.terms_and_conditions_url))
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit().putString("termsAndConditionsKey", value).apply()


var mobilePayVersion: MobilePayVersion
    get() {
        val mobilePayVersionValue = AllPointRewardsApplication.instance.globalSharedPreferences.getInt("mobilePayVersionKey",
            MobilePayVersion.Default.value)
        // Matches the stored int against each enum value. An absent key reads as 0, and an unknown
        // number such as 5 also falls back to Default.
        val mobilePayVersion = MobilePayVersion.values().firstOrNull {
            it.value == mobilePayVersionValue
        } ?: MobilePayVersion.Default

        // Default always resolves to V1, so the getter never returns Default. Setting Default
        // writes 0 and reads back as V1, while a stored 2 returns V2.
        if (mobilePayVersion == MobilePayVersion.Default) {
            // Falls back to the built-in default version
            return when ("V1") {
                "V1" -> MobilePayVersion.V1
                else -> MobilePayVersion.V1
            }
        }
        return mobilePayVersion
    }
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit().putInt("mobilePayVersionKey", value.value).apply()

var storeRadius: Float
    get() {
        val radius = AllPointRewardsApplication.instance.globalSharedPreferences.getFloat("StoreRadius_MobilePay",0.25f)
        // A stored NaN is replaced by the 0.25 default; any other stored value, such as 1.5, is
        // returned as is.
        return if (radius.isNaN()) 0.25f else radius
    }
    set(value) {
        AllPointRewardsApplication.instance.globalSharedPreferences.edit().putFloat("StoreRadius_MobilePay", value).apply()
    }

fun setVoltageCupLight(value: Long) =
    AllPointRewardsApplication.instance.globalSharedPreferences.edit().putLong("voltageLightKey", value).apply()

fun setVoltageCupRumble(value: Long) =
    AllPointRewardsApplication.instance.globalSharedPreferences.edit().putLong("voltageRumbleKey", value).apply()

/**
 * Check if the feature is enabled based on its stored feature toggle.
 *
 * @return If [defaultDisabled] is true, then anything but Off is considered enabled. Otherwise
 * only On is considered enabled.
 */
fun isFeatureEnabled(feature: Feature, defaultDisabled: Boolean): Boolean {
    val state = featureToggle(feature)
    // For example, Geofence with nothing stored reads Default; since defaultDisabled is true,
    // Default != Off and the feature is enabled.
    return if (defaultDisabled) state != ToggleState.Off else state == ToggleState.On
}

/**
 * Serializes with the same application Gson instance that SidebarLinksMapper uses to parse the
 * stored string.
 */
fun saveSidebarLinks(sidebarLinks: SidebarLinks) = AppPreferences.setSidebarLinks(AllPointRewardsApplication.instance.gson.toJson(sidebarLinks))

fun saveSupportedPosConfig(supportedPosConfig: SupportedPosConfig) = AppPreferences.setMobilePayPosConfig(AllPointRewardsApplication.instance.gson.toJson(supportedPosConfig))

fun setFeatureToggle(feature: Feature, toggle: ToggleState) {
    // For example, setFeatureToggle(Geofence, Off) writes 0 under "20 feature".
    AllPointRewardsApplication.instance.globalSharedPreferences.edit().putInt(featureKey(feature), toggle.value).apply()
}

fun setCardManagementDigitalEnabledFlag(isEnabled:Boolean){
    AllPointRewardsApplication.instance.globalSharedPreferences.edit().putBoolean("featureCardManagement_DigitalEnabled", isEnabled).apply()
}
/**
 * The key is built from the numeric code, not from Feature.key; for example AltId maps to "150
 * feature". Changing a code therefore strands any toggle already stored under the old key.
 */
fun featureKey(feature: Feature): String = "${feature.code} feature"

private fun featureToggle(feature: Feature): ToggleState {
    // An absent key reads as Default's value 2, and any unrecognized int also maps to Default.
    val state = AllPointRewardsApplication.instance.globalSharedPreferences.getInt(featureKey(feature), ToggleState.Default.value)
    return ToggleState.values().firstOrNull { it.value == state } ?: ToggleState.Default
}

/**
 * Off unless the stored flag says otherwise; when on, the settings screen leaves out the feedback
 * section.
 */
val isCompactSettingsEnabled get() = AllPointRewardsApplication.instance.globalSharedPreferences.getBoolean("featureCompactSettings", false)
