/*
 * Hosts one screen that either registers a new account or edits an existing one, depending on a
 * mode string in the launching intent. onCreate binds the views, then binds blank data built from
 * the device locale or loads the consumer from ConsumerService and binds that. bindProfile fills
 * the fields, wires the listeners and shows age-gated switches through updateAgeSections.
 * Submitting runs the validators in order, builds a ConsumerBody and posts it for sign-up or puts
 * it for an edit, keeping the Disposable in subscription so a repeat submit or onStop cancels the
 * earlier request. The ProfileData kept in userProfile is the baseline that hasUnsavedChanges
 * compares the form against when back is pressed.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextWatcher
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import com.evrovia.allpointsrewards.core.config.isAltIdEnabled
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.v1Service.ConsumerBody
import com.evrovia.allpointsrewards.model.v1Service.ConsumerResponse
import com.evrovia.allpointsrewards.model.v1Service.ConsumerService
import com.evrovia.allpointsrewards.model.v1Service.NotificationSetting
import com.evrovia.allpointsrewards.model.v1Service.RestrictionSetting
import com.evrovia.allpointsrewards.view.applyAnnotations
import com.evrovia.allpointsrewards.view.chainItemSelectedListener
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.maybeSideEffects
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.formatDate
import com.evrovia.allpointsrewards.view.currentLocale
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginEmail
import com.evrovia.allpointsrewards.view.launcher.LoginGuid
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.parentDeal.create
import com.evrovia.allpointsrewards.view.parseNullableDate
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterMode as Profile
import com.evrovia.allpointsrewards.view.registrationScreen.countries.BirthdayPickerDialog
import com.evrovia.allpointsrewards.view.registrationScreen.countries.BirthdaySelectedListener
import com.evrovia.allpointsrewards.view.registrationScreen.countries.Country
import com.evrovia.allpointsrewards.view.registrationScreen.countries.CountryAdapter
import com.evrovia.allpointsrewards.view.registrationScreen.countries.ProfileData
import com.evrovia.allpointsrewards.view.registrationScreen.countries.findCountry as findByCode
import com.evrovia.allpointsrewards.view.registrationScreen.countries.findCountry as findByRegionCode
import com.evrovia.allpointsrewards.view.registrationScreen.countries.formatPhone as formatNumber
import com.evrovia.allpointsrewards.view.registrationScreen.util.parseCountry
import com.evrovia.allpointsrewards.view.registrationScreen.countries.parsePhone as parseNumber
import com.evrovia.allpointsrewards.view.registrationScreen.util.prefillAddress
import com.evrovia.allpointsrewards.view.registrationScreen.util.prefillAltId
import com.evrovia.allpointsrewards.view.registrationScreen.util.prefillBirthday
import com.evrovia.allpointsrewards.view.registrationScreen.util.prefillEmail
import com.evrovia.allpointsrewards.view.registrationScreen.util.prefillFirstName
import com.evrovia.allpointsrewards.view.registrationScreen.util.prefillLastName
import com.evrovia.allpointsrewards.view.registrationScreen.util.prefillPassword
import com.evrovia.allpointsrewards.view.registrationScreen.util.prefillPostalCode
import com.evrovia.allpointsrewards.view.registrationScreen.util.prefillZipCode
import com.evrovia.allpointsrewards.view.registrationScreen.util.validateAddress
import com.evrovia.allpointsrewards.view.registrationScreen.util.validateAltId
import com.evrovia.allpointsrewards.view.registrationScreen.util.validateEmail
import com.evrovia.allpointsrewards.view.registrationScreen.util.validateFirstName
import com.evrovia.allpointsrewards.view.registrationScreen.util.validateLastName
import com.evrovia.allpointsrewards.view.registrationScreen.util.validateMobile
import com.evrovia.allpointsrewards.view.registrationScreen.util.validatePassword
import com.evrovia.allpointsrewards.view.registrationScreen.util.validatePostalCode
import com.evrovia.allpointsrewards.view.registrationScreen.util.watchMobile
import com.evrovia.allpointsrewards.view.setCrashlyticsKeys
import com.evrovia.allpointsrewards.view.dpToPixelsInt
import com.evrovia.ontherun.R
import app.share.AppException
import app.prefs.AppPreferences
import app.common.generalErrorHandler
import app.either.Either
import app.either.rightUnit
import app.option.Option
import okhttp3.Credentials
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import retrofit2.Retrofit
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Besides the activity role, it supplies toolbarMixin and connectivityMixin for the connectivity
 * and toolbar helpers, and it receives birthday picks through onDateSelected.
 */
class ProfileActivity : AppCompatActivity(), SessionProvider, BirthdaySelectedListener, ConnectivityHost {
  /**
   * Holds the in-flight submit request; it is disposed before each new submit and in onStop, and
   * it stays null when validation fails.
   */
  private var subscription: Disposable? = null
  /**
   * Set once in onCreate from the intent extra, and read by nearly every method to branch between
   * sign-up and edit behaviour.
   */
  private lateinit var profileType: Profile
  /**
   * The data last passed to bindProfile; it stays null until the edit-mode load succeeds, which
   * makes hasUnsavedChanges report no changes.
   */
  private var userProfile: ProfileData? = null
  /**
   * bindProfile shows the notification section only when this is true and the mode is SignUp.
   */
  private var showNotificationTerms = false

  private lateinit var profile: LinearLayout
  private lateinit var progressBar: ProgressBar
  private lateinit var registeredLayout: CardView
  private lateinit var registered: TextView
  private lateinit var accountLayout: CardView
  private lateinit var signUpButton: Button
  private lateinit var infoBtn: ImageView
  private lateinit var inputLayoutEmail: TextInputLayout
  private lateinit var inputEmail: TextInputEditText
  private lateinit var inputLayoutPassword: TextInputLayout
  private lateinit var inputPassword: TextInputEditText
  private lateinit var inputLayoutFirstName: TextInputLayout
  private lateinit var inputFirstName: TextInputEditText
  private lateinit var inputLayoutLastName: TextInputLayout
  private lateinit var inputLastName: TextInputEditText
  private lateinit var inputLayoutBirthday: TextInputLayout
  private lateinit var inputBirthday: TextInputEditText
  private lateinit var ageRequirement: TextView
  private lateinit var inputLayoutMobile: TextInputLayout
  private lateinit var spinnerMobileCountry: AppCompatSpinner
  private lateinit var inputMobile: TextInputEditText

  /**
   * These alt-id views are looked up only when isAltIdEnabled is true, so every use goes through a
   * null check.
   */
  private var altIdInfoButton: View? = null
  private var inputLayoutAltId: TextInputLayout? = null
  private var inputAltId: TextInputEditText? = null
  private var altIdCheckbox: CheckBox? = null
  private var altIdEditable: View? = null

  private lateinit var spinnerGender: AppCompatSpinner
  private lateinit var inputLayoutAddress: TextInputLayout
  private lateinit var inputAddress: TextInputEditText
  private lateinit var inputLayoutPostalCode: TextInputLayout
  private lateinit var inputZipCode: TextInputEditText
  private lateinit var spinnerCountry: AppCompatSpinner

  private lateinit var notificationContent: CardView
  private lateinit var toggleSwitchNotifications: SwitchCompat
  private lateinit var toggleSwitchEmail: SwitchCompat
  private lateinit var toggleSwitchTextMessage: SwitchCompat
  private lateinit var notificationTerms: TextView

  private lateinit var ageRestrictedContent: CardView
  private lateinit var toggleTextAlcohol: TextView
  private lateinit var toggleSwitchAlcohol: SwitchCompat
  private lateinit var toggleTextTobacco: TextView
  private lateinit var toggleSwitchTobacco: SwitchCompat
  private lateinit var toggleTextLottery: TextView
  private lateinit var toggleSwitchLottery: SwitchCompat

  /**
   * Assigned in onCreate before onCreateToolbarMixin runs.
   */
  override lateinit var toolbarMixin: ToolbarHolder

  /**
   * Filled by bindProfile with annotated text and a LinkMovementMethod so its links can be tapped.
   */
  internal lateinit var termsAndConditions: TextView

  /**
   * Assigned in onCreate before any request passes through connectivityTransformer(this).
   */
  override lateinit var connectivityMixin: ConnectivityState

  private lateinit var retrofit: Retrofit
  private lateinit var phoneUtil: PhoneNumberUtil

  /**
   * Keyed by view id: disableEditing stores a field's own background here, and enableEditing puts
   * it back.
   */
  private val disabledBackgrounds = mutableMapOf<Int, Drawable>()
  /**
   * A colour int of 0 is fully transparent, so a locked field is drawn with no background.
   */
  private val emptyBackground = ColorDrawable(0)

  /**
   * Looks the device locale's country code up with findByCode and falls back to UNITED_STATES when
   * there is no locale or no match.
   */
  private fun getDefaultCountry(): Country {
    return currentLocale()?.country?.let { findByCode(it) } ?: Country.UNITED_STATES
  }

  @SuppressLint("CheckResult")
  private fun getProfile(): Single<ProfileData> {
    // Fetches the consumer, routes it through the connectivity transformer, and flattens the
    // response into the ProfileData shape that bindProfile and hasUnsavedChanges work with.
    return retrofit
      .create(ConsumerService::class.java)
      .getConsumer()
      .compose(connectivityTransformer(this))
      .map { response: ConsumerResponse ->
        fun restriction(name: String) = response.restrictionSettings?.firstOrNull { it.name == name }?.isRestricted
        // Like restriction above, this takes the first entry whose title matches, and it yields
        // null when the list or the entry is missing; ProfileData then carries null rather than
        // false.
        fun notification(name: String) = response.alertSettings?.firstOrNull { it.title == name }?.status
        // The three restriction and three alert flags are picked out by their server names, so a
        // name that does not match leaves that switch unchecked when bound.
        ProfileData(
          address = response.addressLine1,
          altId = response.altId,
          birthday = response.birthDate,
          mobile = response.internationalCellNumber,
          country = response.country,
          email = response.email,
          firstName = response.firstName,
          gender = response.sex,
          lastName = response.lastName,
          zipCode = response.postalCode,
          alcohol = restriction("Alcohol"),
          tobacco = restriction("Tobacco"),
          lottery = restriction("Lottery"),
          notifications = notification("Notifications"),
          emailNotifications = notification("Email"),
          textMessage = notification("Text Message"),
          utcCreateDate = response.utcCreateDate
        )
      }
  }

  /**
   * Compares each form field with userProfile and stops at the first difference. Before comparing,
   * each field goes through the same conversions that submitProfile applies, so a value that is
   * merely shown in another format does not count as a change.
   */
  private fun hasUnsavedChanges(): Boolean {
    // With nothing bound yet, for example while the edit-mode load is in progress, back leaves
    // without asking.
    val data = userProfile ?: return false

    if (data.email != inputEmail.text.toString()) return true

    // A password is never in the stored data, so in sign-up any typed password counts as a change.
    if (profileType == Profile.SignUp && inputPassword.text.toString().isNotEmpty()) return true

    if (data.firstName != inputFirstName.text.toString()) return true
    if (data.lastName != inputLastName.text.toString()) return true

    // The field shows the locale's medium date; it is parsed back and written in the server
    // pattern, where 'Z' is a literal letter, so the time is formatted in the device's default
    // zone. A blank field or a parse failure gives null.
    val formattedDate = try {
      val inputDate = inputBirthday.text.toString().nullIfBlank()
      val date = inputDate?.let { DateFormat.getMediumDateFormat(this).parse(it) }
      date?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.US).format(it.time) }
    } catch (e: Throwable) {
      e.logError()
      null
    }

    // A null formattedDate equals only a null stored birthday.
    if (data.birthday != formattedDate) return true

    // The stored number is international, so it is parsed with no region; a failure gives null and
    // is treated as no number.
    val phone = data.mobile?.let {
      try {
        phoneUtil.parseNumber(it)
      } catch (e: Throwable) {
        null
      }
    }

    // Works out which entry the mobile country spinner would show for the stored number, falling
    // back to the default country.
    val country = if (phone != null) {
      findByCode(phoneUtil.getRegionCodeForNumber(phone)) ?: getDefaultCountry()
    } else {
      getDefaultCountry()
    }

    // This position comparison holds because bindProfile gives the spinner a CountryAdapter over
    // Country.values() in the same order.
    if (Country.values().indexOf(country) != spinnerMobileCountry.selectedItemPosition) return true

    // bindProfile shows the stored number in NATIONAL format, so it is rebuilt the same way here;
    // with no parsable number the field is expected to be empty.
    val mobileNumber = phone?.let { phoneUtil.formatNumber(it, PhoneNumberUtil.PhoneNumberFormat.NATIONAL) ?: "" } ?: ""
    if (mobileNumber != inputMobile.text.toString()) return true

    val gender = when (spinnerGender.selectedItem.toString()) {
      getString(R.string.gender_male) -> ""
      getString(R.string.gender_female) -> ""
      else -> ""
    }
    // A null stored gender is treated as an empty string.
    if ((data.gender ?: "") != gender) return true

    if (data.address != inputAddress.text.toString()) return true
    if (data.zipCode != inputZipCode.text.toString()) return true

    // The spinner's label is looked up with findByCode; a failed lookup gives null, which differs
    // from any non-null stored country.
    val selectedCountry = findByCode(spinnerCountry.selectedItem.toString())
    if (data.country != selectedCountry?.code) return true

    // A null restriction counts as off, matching how bindProfile sets the switches.
    if ((data.alcohol ?: false) != toggleSwitchAlcohol.isChecked) return true
    if ((data.tobacco ?: false) != toggleSwitchTobacco.isChecked) return true
    if ((data.lottery ?: false) != toggleSwitchLottery.isChecked) return true

    // The three notification switches are not part of this comparison, so toggling only those lets
    // back leave without a prompt.
    return false
  }

  /**
   * Opens the birthday date picker, which reports the chosen date back through onDateSelected.
   */
  private fun openBirthdayPicker() {
    val fragmentTag = "datePicker"

    // Moves focus onto the form container before the dialog appears.
    profile.requestFocus()

    // The tag check stops a second picker from stacking when the field is tapped again while one
    // is already shown.
    if (supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
      BirthdayPickerDialog().show(supportFragmentManager, fragmentTag)
    }
  }

  /**
   * Validates the form, and only when every check passes sends it, returning the request's
   * Disposable. It returns null when validation fails, so onOptionsItemSelected and the sign-up
   * button then keep no subscription.
   */
  private fun submitProfile(): Disposable? {
    // validate fields

    // Each step only runs while all previous validations succeeded
    fun Either<String, Unit>.andThen(next: () -> Either<String, Unit>): Either<String, Unit> =
      if (this is Either.Right) next() else this

    // Runs in this order: email, password (sign-up only), first name, last name, mobile, alt id,
    // address, postal code. Only the first failing validator runs, so later fields show no errors
    // until the earlier ones are fixed.
    val result = rightUnit
      .andThen { validateEmail(this, inputEmail, inputLayoutEmail) }
      .andThen {
        // Edit mode has no password field to check, so that step always passes.
        when (profileType) {
          Profile.SignUp -> validatePassword(this, inputPassword, inputLayoutPassword)
          Profile.Edit -> rightUnit
        }
      }
      .andThen { validateFirstName(this, inputFirstName, inputLayoutFirstName) }
      .andThen { validateLastName(this, inputLastName, inputLayoutLastName) }
      .andThen {
        // The cast holds because the spinner's adapter is a CountryAdapter over Country values.
        validateMobile(this, inputMobile, inputLayoutMobile, spinnerMobileCountry.selectedItem as Country)
      }
      .andThen {
        // The properties are mutable, so they are copied to locals for Kotlin to smart-cast them
        // to non-null; without the alt-id views this step passes.
        val altId = inputAltId
        val layoutAltId = inputLayoutAltId

        when {
          altId != null && layoutAltId != null -> validateAltId(this, altId, layoutAltId)
          else -> rightUnit
        }
      }
      .andThen { validateAddress(this, inputAddress, inputLayoutAddress) }
      .andThen { validatePostalCode(this, inputZipCode, inputLayoutPostalCode, spinnerCountry) }

    // upload data

    return when (result) {
      is Either.Left -> null
      is Either.Right -> {
        // Both branches below use this service instance, and both capture the field values read
        // next at the moment of submitting.
        val authService = retrofit.create(ConsumerService::class.java)

        val email = inputEmail.text.toString()
        val firstName = inputFirstName.text.toString()
        val lastName = inputLastName.text.toString()
        // Same conversion as in hasUnsavedChanges: medium locale date to the server pattern, or
        // null if the field is blank or cannot be parsed.
        val birthday = try {
          val inputDate = inputBirthday.text.toString().nullIfBlank()
          val date = inputDate?.let { DateFormat.getMediumDateFormat(this).parse(it) }
          date?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.US).format(it.time) }
        } catch (e: Throwable) {
          e.logError()
          null
        }
        // Parses the typed number against the selected country and sends it in E.164, a plus sign
        // followed by the country code and the digits with no spaces; mobile validation has
        // already run for this input.
        val mobile = phoneUtil.formatNumber(
          phoneUtil.parseNumber(inputMobile.text.toString(), spinnerMobileCountry.selectedItem as Country),
          PhoneNumberUtil.PhoneNumberFormat.E164)
        // Keeps only the digits of the alt id, and gives null when the alt-id views were never
        // bound.
        val altId = inputAltId?.text?.filter { Character.isDigit(it) }?.toString()
        val gender = when (spinnerGender.selectedItem.toString()) {
          getString(R.string.gender_male) -> ""
          getString(R.string.gender_female) -> ""
          else -> ""
        }
        val address = inputAddress.text.toString()
        val postalCode = inputZipCode.text.toString()
        // The country spinner's label is looked up with findByCode; an unmatched label sends a
        // null country.
        val countryCode = findByCode(spinnerCountry.selectedItem.toString())?.code

        // Sends every restriction, each with its checked state, whether or not updateAgeSections
        // has hidden its switch.
        val restrictions = listOf(
          RestrictionSetting("Alcohol", toggleSwitchAlcohol.isChecked, 1),
          RestrictionSetting("Tobacco", toggleSwitchTobacco.isChecked, 2),
          RestrictionSetting("Lottery", toggleSwitchLottery.isChecked, 3))

        // Hands the flags to NotificationSettingsBuilder in the order email, notifications, text
        // message, which differs from the order of the switch fields.
        fun notificationSettings(email: Boolean, notifications: Boolean, textMessage: Boolean): List<NotificationSetting> =
          NotificationSettingsBuilder(email, notifications, textMessage)

        // Shared by the two side-effect lambdas below, so the dismiss lambda can close the dialog
        // that the show lambda opened.
        var progressDialog: ProgressDialog? = null

        when (profileType) {
          Profile.SignUp -> {
            // Only sign-up reads the password; it is sent both in the body and in the Basic
            // credentials.
            val password = inputPassword.text.toString()

            val settings = notificationSettings(
              toggleSwitchEmail.isChecked,
              toggleSwitchNotifications.isChecked,
              toggleSwitchTextMessage.isChecked)

            // Email fills both loginEmail and email, so the login name is the contact address.
            val consumerBody = ConsumerBody(
              addressLine1 = address,
              birthDate = birthday,
              internationalCellNumber = mobile,
              altId = altId,
              country = countryCode,
              loginEmail = email,
              firstName = firstName,
              lastName = lastName,
              email = email,
              password = password,
              postalCode = postalCode,
              sex = gender,
              restrictionSettings = restrictions,
              alertSettings = settings)

            // Credentials.basic builds an HTTP Basic header from email and password. On success
            // the handlers run in order: SignUpSuccessHandler, storing the first name, then the
            // main-thread subscriber sets SignedUp as the result and finishes. Errors go to
            // generalErrorHandler, with a null error replaced by an AppException.
            authService.postConsumer(Credentials.basic(email, password), consumerBody)
              .compose(connectivityTransformer(this))
              .toMaybe()
              .doOnSuccess(SignUpSuccessHandler(password, this))
              .doOnSuccess { response: ConsumerResponse ->
                AppPreferences.putLoginScopedString(this, response.firstName, "login_user_name")
              }
              .compose(maybeSideEffects(
                { progressDialog = ProgressDialog.show(this, null, null, true) },
                { progressDialog?.dismiss() }))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                { _: ConsumerResponse -> setResult(SignUpResult.SignedUp.ordinal); finish() },
                { e -> Option.of(e ?: AppException()).flatMap(generalErrorHandler()) })
          }

          Profile.Edit -> {
            val settings = notificationSettings(
              toggleSwitchEmail.isChecked,
              toggleSwitchNotifications.isChecked,
              toggleSwitchTextMessage.isChecked)

            // Falls back to an empty string when no login guid is available.
            val guid = LoginGuid.current()?.value.orEmpty()

            // Unlike sign-up this body has no password, and when the alt-id views are absent the
            // alt id comes from the loaded profile.
            val consumerBody = ConsumerBody(
              addressLine1 = address,
              birthDate = birthday,
              internationalCellNumber = mobile,
              altId = altId ?: userProfile?.altId,
              country = countryCode,
              loginEmail = email,
              firstName = firstName,
              lastName = lastName,
              email = email,
              postalCode = postalCode,
              sex = gender,
              restrictionSettings = restrictions,
              alertSettings = settings)

            // observeOn comes before subscribe so that the dialog and the preference writes below
            // run on the main thread.
            authService.putConsumer(guid, consumerBody)
              .compose(connectivityTransformer(this))
              .toMaybe()
              .compose(maybeSideEffects(
                { progressDialog = ProgressDialog.show(this, null, null, true) },
                { progressDialog?.dismiss() }))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(

                { profileResponse: ConsumerResponse ->
                  profileResponse.email?.let { LoginEmail.store(it) }
                  // The screen closes only when the user taps OK on this dialog, not as soon as
                  // the update succeeds.
                  AlertDialog.Builder(this).apply {
                    setMessage(getString(R.string.your_profile_has_been_updated))
                    setPositiveButton(getString(R.string.ok)) { _, _ -> finish() }
                    show()
                  }
                  // Keeps the cached display name and the crash-report keys in line with the names
                  // the server returned.
                  AppPreferences.putLoginScopedString(this, profileResponse.firstName, "login_user_name")
                  setCrashlyticsKeys(userID = "${profileResponse.firstName} ${profileResponse.lastName}", referralCode = profileResponse.email)

                  MixpanelEvent.ProfileUpdate.send()
                },

                { e -> Option.of(e ?: AppException()).flatMap(generalErrorHandler()) })
          }
        }
      }
    }
  }

  /**
   * Prompts only when hasUnsavedChanges finds a difference; the message depends on the mode, and
   * discarding finishes the activity.
   */
  override fun onBackPressed() {
    when (hasUnsavedChanges()) {
      true -> {
        AlertDialog.Builder(this).apply {
          val stringId = when (profileType) {
            Profile.SignUp -> R.string.discard_sign_up
            Profile.Edit -> R.string.discard_profile_changes
          }
          setMessage(getString(stringId))
          setPositiveButton(getString(R.string.discard)) { _, _ -> finish() }
          setNegativeButton(getString(R.string.cancel), null)
          show()
        }
      }
      else -> finish()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.profile_activity)
    phoneUtil = AllPointRewardsApplication.instance.phoneNumberUtil

    // The Launcher intents always put this extra, and valueOf expects it to match a RegisterMode
    // constant name exactly.
    profileType = Profile.valueOf(intent.getStringExtra(profileKey)!!)

    // The Retrofit instance is shared from the application, so the network setup is not created
    // per screen.
    retrofit = AllPointRewardsApplication.instance.oniNetwork.retrofit

    toolbarMixin = ToolbarHolder(this)

    // Title is Sign up or Profile, according to the mode.
    onCreateToolbarMixin {
      title = getString(
        when (profileType) {
          Profile.SignUp -> R.string.sign_up
          Profile.Edit -> R.string.profile
        })
    }

    // Routes the toolbar's up arrow through onBackPressed, so it gets the same unsaved-changes
    // prompt as the back key.
    toolbarMixin.toolbar.setNavigationOnClickListener { onBackPressed() }

    connectivityMixin = ConnectivityState(this)

    // The alt-id setting picks which ViewStub is inflated, so only one mobile layout exists; the
    // mobile field lookups further down run after the inflate.
    val mobileLayoutId = when (isAltIdEnabled) {
      true -> {
        findViewById<View>(R.id.alt_id_layout).visibility = View.VISIBLE
        altIdInfoButton = findViewById(R.id.alt_id_info_btn)
        inputLayoutAltId = findViewById(R.id.input_layout_alt_id)
        inputAltId = findViewById(R.id.input_alt_id)
        altIdCheckbox = findViewById(R.id.alt_id_editable_checkbox)
        altIdEditable = findViewById(R.id.alt_id_editable)
        R.id.mobile_with_alt_id
      }
      false -> {
        R.id.mobile_without_alt_id
      }
    }
    findViewById<ViewStub>(mobileLayoutId).inflate()

    profile = findViewById(R.id.profile)
    progressBar = findViewById(R.id.progress_bar)
    registeredLayout = findViewById(R.id.registered_layout)
    registered = findViewById(R.id.registered)
    accountLayout = findViewById(R.id.account_layout)
    spinnerGender = findViewById(R.id.spinner_gender)
    spinnerCountry = findViewById(R.id.spinner_country)
    signUpButton = findViewById(R.id.sign_up_button)
    infoBtn = findViewById(R.id.info_btn)
    inputLayoutEmail = findViewById(R.id.input_layout_email)
    inputEmail = findViewById(R.id.input_email)
    inputLayoutPassword = findViewById(R.id.input_layout_password)
    inputPassword = findViewById(R.id.input_password)
    inputLayoutFirstName = findViewById(R.id.input_layout_firstname)
    inputFirstName = findViewById(R.id.input_firstname)
    inputLayoutLastName = findViewById(R.id.input_layout_lastname)
    inputLastName = findViewById(R.id.input_lastname)
    inputLayoutMobile = findViewById(R.id.input_layout_mobile)
    spinnerMobileCountry = findViewById(R.id.spinnerMobileCountry)
    inputMobile = findViewById(R.id.input_mobile)
    inputLayoutBirthday = findViewById(R.id.input_layout_birthday)
    inputBirthday = findViewById(R.id.input_birthday)
    ageRequirement = findViewById(R.id.ageRequirement)
    inputLayoutAddress = findViewById(R.id.input_layout_address)
    inputAddress = findViewById(R.id.input_address)
    inputLayoutPostalCode = findViewById(R.id.input_layout_postal_code)
    inputZipCode = findViewById(R.id.input_zipcode)
    ageRestrictedContent = findViewById(R.id.age_restricted_content)
    notificationContent = findViewById(R.id.notification_content)
    toggleSwitchNotifications = findViewById(R.id.toggle_switch_notifications)
    toggleSwitchEmail = findViewById(R.id.toggle_switch_email)
    toggleSwitchTextMessage = findViewById(R.id.toggle_switch_text_message)
    notificationTerms = findViewById(R.id.notification_terms_and_conditions)
    toggleTextAlcohol = findViewById(R.id.toggle_text_alcohol)
    toggleSwitchAlcohol = findViewById(R.id.toggle_switch_alcohol)
    toggleTextTobacco = findViewById(R.id.toggle_text_tobacco)
    toggleSwitchTobacco = findViewById(R.id.toggle_switch_tobacco)
    toggleTextLottery = findViewById(R.id.toggle_text_lottery)
    toggleSwitchLottery = findViewById(R.id.toggle_switch_lottery)
    termsAndConditions = findViewById(R.id.join_terms_and_conditions)

    // Sign-up binds a blank profile whose country code comes from the locale with a US fallback,
    // while edit mode binds only after the consumer has loaded.
    when (profileType) {
      Profile.SignUp -> {
        val country = (currentLocale()?.country?.let { findByCode(it) } ?: Country.UNITED_STATES).code
        bindProfile(ProfileData(
          "", "", "", "", "", null, "", "", "", country,
          false, false, false, false, false, false, null))
      }
      Profile.Edit -> {
        // The form is hidden behind the progress bar while the request runs; a load failure shows
        // the error, and dismissing it closes the screen.
        getProfile()
          .observeOn(AndroidSchedulers.mainThread())
          .compose(singleSideEffects({
            profile.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
          }, {
            progressBar.visibility = View.GONE
            profile.visibility = View.VISIBLE
          }))
          .subscribe({ data: ProfileData -> bindProfile(data) },
            { e -> Option.of(e ?: AppException()).flatMap(generalErrorHandler(onDismiss = { finish() })) })
      }
    }

    // Canceled is the default result; only a successful sign-up replaces it with SignedUp.
    setResult(SignUpResult.Canceled.ordinal)
  }

  /**
   * Only edit mode adds the menu holding the submit action; sign-up uses signUpButton instead.
   */
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    return when (profileType) {
      Profile.SignUp -> super.onCreateOptionsMenu(menu)
      Profile.Edit -> {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_profile_screen, menu)
        true
      }
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Any item other than profile_submit goes to the superclass; submit first disposes any earlier
    // request so that only one is active.
    return when (item.itemId != R.id.profile_submit) {
      true -> super.onOptionsItemSelected(item)
      else -> { subscription?.dispose(); subscription = submitProfile(); true }
    }
  }

  override fun onStop() {
    super.onStop()
    // Disposing here cancels an unfinished submit or load when the screen leaves the foreground,
    // so their success handlers will not run.
    subscription?.dispose()
  }

  /**
   * Writes the picked date in the locale's medium format, which is the format hasUnsavedChanges
   * and submitProfile parse back, then moves focus on and refreshes the age-gated switches.
   */
  override fun onDateSelected(calendarDate: GregorianCalendar) {
    val datePickerValue = DateFormat.getMediumDateFormat(this).format(calendarDate.time)
    inputBirthday.setText(datePickerValue)
    inputMobile.requestFocus()

    updateAgeSections(calendarDate)
  }

  /**
   * Turns a typed number into the digits of its national form for the selected country; for a US
   * number "(201) 555-0123" this gives "2015550123". If parsing fails, the input is returned
   * unchanged.
   */
  private fun formatMobileNumber(mobile: String): String {
    val number = try {
      phoneUtil.parseNumber(mobile, spinnerMobileCountry.selectedItem as Country)
    } catch (e: Throwable) {
      null
    }
    return number?.let {
      phoneUtil.formatNumber(it, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).filter { c -> Character.isDigit(c) }
    } ?: mobile
  }

  /**
   * Only restores a background that disableEditing stored under this view's id; without an earlier
   * disable, the lookup gives null.
   */
  private fun enableEditing(text: EditText) {
    text.apply {
      isFocusable = true
      isFocusableInTouchMode = true
      isEnabled = true
      isCursorVisible = true
      background = disabledBackgrounds[id]
    }
  }

  /**
   * Locks the field against focus and typing and swaps its background for the transparent one,
   * keeping the original for enableEditing.
   */
  private fun disableEditing(text: EditText) {
    text.apply {
      isFocusable = false
      isFocusableInTouchMode = false
      isEnabled = false
      isCursorVisible = false
      disabledBackgrounds[id] = background
      background = emptyBackground
    }
  }

  /**
   * Fills the form from data and wires all listeners, for blank sign-up data and for loaded
   * profile data alike. The order matters: the mobile country is selected before
   * formatMobileNumber runs, and the checkbox listener exists before the checkbox is set near the
   * end.
   */
  private fun bindProfile(data: ProfileData) {
    userProfile = data

    if (profileType == Profile.SignUp) {
      inputLayoutEmail.requestFocus()
    }

    // The registered-since line appears only when the create date parses; otherwise the account
    // card's margins are adjusted, with dp values converted to pixels.
    val registeredDate = data.utcCreateDate
      ?.let { parseNullableDate(it) }
    when (registeredDate != null) {
      true -> {
        registeredLayout.visibility = View.VISIBLE
        registered.text = getText(R.string.registered_since)
          .applyAnnotations({ _, _ -> }, formatDate("", registeredDate))
      }
      else -> {
        accountLayout.layoutParams = LinearLayout.LayoutParams(accountLayout.layoutParams).apply {
          setMargins((-2).dpToPixelsInt(), (-3).dpToPixelsInt(), (-2).dpToPixelsInt(), 8.dpToPixelsInt())
        }
      }
    }

    val genderAdapter = ArrayAdapter.createFromResource(this, R.array.gender_array, R.layout.spinner_item_text).apply {
      setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
    spinnerGender.adapter = genderAdapter

    val countries = Country.values()

    // Adapter positions follow Country.values(), which hasUnsavedChanges relies on.
    spinnerMobileCountry.adapter = CountryAdapter(this, countries)

    val mobile = data.mobile
    if (mobile != null) {
      // The stored number is international, so its own region code decides the spinner entry, and
      // the field gets the NATIONAL form.
      val mobileNumber = try { phoneUtil.parseNumber(mobile) } catch (e: Throwable) { null }
      when (mobileNumber != null) {
        true -> {
          val regionCode = phoneUtil.getRegionCodeForNumber(mobileNumber)
          // A region that findByRegionCode cannot match passes an explicit null, so selectCountry
          // leaves the selection as it is instead of using the default.
          selectCountry(countries, regionCode?.let { findByRegionCode(it) })
          inputMobile.setText(phoneUtil.formatNumber(mobileNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL))
        }
        else -> {
          selectCountry(countries)
        }
      }
    } else {
      selectCountry(countries)
    }

    // Holds the watcher from the previous country selection, so each call to watchMobile gets the
    // watcher it is replacing.
    var textWatcher: TextWatcher? = null
    spinnerMobileCountry.onItemSelectedListener = chainItemSelectedListener(spinnerMobileCountry.onItemSelectedListener,
      object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
          // Removes two child views, starting at index 1, from the spinner's displayed item
          // layout, if that layout is a LinearLayout.
          val layout = parent.getChildAt(0) as? LinearLayout
          layout?.removeViewsInLayout(1, 2)
          // When the alt-id checkbox is checked, each change to the mobile number is copied into
          // the alt id as national digits.
          textWatcher = watchMobile(this@ProfileActivity, inputMobile, inputLayoutMobile, parent.selectedItem as Country, inputMobile.text.toString(), textWatcher) { mobile ->
            if (altIdCheckbox?.isChecked == true) {
              inputAltId?.setText(formatMobileNumber(mobile))
            }
          }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {}
      }
    )

    // Tapping the surrounding view toggles the checkbox as well.
    altIdEditable?.setOnClickListener {
      altIdCheckbox?.toggle()
    }

    // Checking copies the mobile digits into the alt id and locks the field; unchecking unlocks it
    // but keeps the copied text.
    altIdCheckbox?.setOnCheckedChangeListener { _, isChecked ->
      if (isChecked) {
        inputAltId?.setText(formatMobileNumber(inputMobile.text.toString()))
        inputAltId?.let { disableEditing(it) }
      }
      else {
        inputAltId?.let { enableEditing(it) }
      }
    }

    // Country labels come from a string array resource, and the stored country is later matched to
    // them by its localized name.
    ArrayAdapter.createFromResource(this, R.array.country_array, R.layout.spinner_item_text).also { adapter ->
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
      spinnerCountry.adapter = adapter
    }

    inputBirthday.setOnClickListener {
      openBirthdayPicker()
    }

    // Only sign-up shows the button, the password field and the age requirement note; edit mode
    // submits from the menu.
    when (profileType) {
      Profile.SignUp -> {
        signUpButton.visibility = View.VISIBLE
        signUpButton.setOnClickListener {
          subscription?.dispose()
          subscription = submitProfile()
        }

        inputLayoutPassword.visibility = View.VISIBLE
        ageRequirement.visibility = View.VISIBLE
      }
      else -> {}
    }

    // Null notification flags are shown as off.
    toggleSwitchNotifications.isChecked = data.notifications ?: false
    toggleSwitchEmail.isChecked = data.emailNotifications ?: false
    toggleSwitchTextMessage.isChecked = data.textMessage ?: false

    // The notification section shows only in sign-up with showNotificationTerms set; the terms
    // line stays hidden when its annotated text comes out empty.
    when (profileType == Profile.SignUp && showNotificationTerms) {
      true -> {
        val notificationTermsValue = getText(R.string.notification_terms_and_conditions)
          .applyAnnotations({ _, _ -> })
        when (notificationTermsValue.isEmpty()) {
          true -> notificationTerms.visibility = View.GONE
          false -> notificationTerms.apply {
            text = notificationTermsValue
            movementMethod = LinkMovementMethod.getInstance()
            visibility = View.VISIBLE
          }
        }
        notificationContent.visibility = View.VISIBLE
      }
      false -> {
        notificationContent.visibility = View.GONE
        notificationTerms.visibility = View.GONE
      }
    }

    termsAndConditions.apply {
      text = getText(R.string.join_terms_and_conditions)
        .applyAnnotations({ _, _ -> })
      movementMethod = LinkMovementMethod.getInstance()
      // Requests a new layout after the linked text has been set, posted so it runs on a later
      // pass of the UI thread.
      post { termsAndConditions.requestLayout() }
    }

    // Both info buttons open a dialog from create with a Got it button that only closes it.
    altIdInfoButton?.setOnClickListener { v ->
      val context = v.context
      create(context, getString(R.string.alt_id_description)).apply {
        setPositiveButton(getString(R.string.got_it), null)
        show()
      }
    }

    infoBtn.setOnClickListener { v ->
      val context = v.context
      create(context, getString(R.string.mailing_info)).apply {
        setPositiveButton(getString(R.string.got_it), null)
        show()
      }
    }

    // Sign-up logs a sign_up content event, and every bind also logs a profile content event at
    // the end of this method.
    when (profileType) {
      Profile.SignUp -> {
        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(
          FirebaseAnalytics.Event.SELECT_CONTENT,
          Bundle().apply { putString(FirebaseAnalytics.Param.CONTENT_TYPE, "sign_up") })
      }
      Profile.Edit -> {}
    }

    // These prefill helpers fill the fields and their layouts from data; the alt-id helper also
    // receives the nullable alt-id views.
    prefillEmail(this, data.email, inputEmail, inputLayoutEmail)
    prefillPassword(this, inputPassword, inputLayoutPassword)
    prefillFirstName(this, data.firstName, inputFirstName, inputLayoutFirstName)
    prefillLastName(this, data.lastName, inputLastName, inputLayoutLastName)
    prefillAltId(this, data.altId, inputAltId, inputLayoutAltId)
    // Setting the checkbox fires the listener registered above when the state changes, which
    // overwrites the prefilled alt id with the mobile digits and locks the field.
    if (data.mobile == null || data.mobile.isBlank()) {
      altIdCheckbox?.isChecked = true
    }
    else {
      altIdCheckbox?.let { checkbox ->
        val digitsOnly = { altId: String? -> altId?.filter { Character.isDigit(it) } }
        // Checked when the stored alt id's digits equal the mobile's national digits, e.g. mobile
        // +12015550123 with the US selected gives 2015550123, which matches an alt id of
        // 201-555-0123.
        checkbox.isChecked = formatMobileNumber(data.mobile) == digitsOnly(data.altId)
      }
    }

    // Converts the stored server-pattern date into the locale's medium format for display; a parse
    // failure is logged and leaves the field empty.
    val birthdayText = data.birthday?.let {
      val birthdate = try {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.US).parse(it)
      } catch (e: Throwable) {
        e.logError()
        null
      }
      birthdate?.let { date -> DateFormat.getMediumDateFormat(this).format(date) }
    }
    prefillBirthday(birthdayText, inputBirthday, inputLayoutBirthday)
    prefillAddress(this, data.address, inputAddress, inputLayoutAddress)
    // Runs before the stored country is selected below, so it reads whichever country label the
    // spinner shows at this point.
    val postalCountry = parseCountry(this, spinnerCountry.selectedItem.toString())
    if (postalCountry is Either.Right) {
      prefillPostalCode(this, postalCountry.value, inputLayoutPostalCode)
      rightUnit
    }
    prefillZipCode(this, data.zipCode, inputZipCode, inputLayoutPostalCode, spinnerCountry)

    val country = data.country?.let { findByCode(it) } ?: getDefaultCountry()
    val countryValue = country.getLocalizedName(this)

    // Positions follow the gender_array resource; anything unmatched selects position 0.
    when (data.gender) {
      "" -> spinnerGender.setSelection(1)
      "" -> spinnerGender.setSelection(2)
      else -> spinnerGender.setSelection(0)
    }

    // Collects the spinner's labels so that the stored country's localized name can be found among
    // them.
    val countryList = ArrayList<String>()
    for (i in 0 until spinnerCountry.count) {
      countryList.add(spinnerCountry.getItemAtPosition(i).toString())
    }
    val countryIndex = countryList.indexOf(countryValue)

    // When the name is not in the list, the spinner keeps its current item.
    if (countryIndex != -1) spinnerCountry.setSelection(countryIndex)

    // Null restrictions are shown as off, matching hasUnsavedChanges.
    toggleSwitchAlcohol.isChecked = data.alcohol ?: false
    toggleSwitchLottery.isChecked = data.lottery ?: false
    toggleSwitchTobacco.isChecked = data.tobacco ?: false

    // Ensures that the age-restricted settings are properly hidden if age is less than 18
    val parsedDate = data.birthday?.let {
      try { SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.US).parse(it) } catch (e: Exception) { null }
    }
    // With no usable birthday, a date one year before today gives age 1, so every age-restricted
    // switch is hidden.
    val calendarDay = when {
      parsedDate != null -> GregorianCalendar().apply { time = parsedDate }
      else -> {
        val defaultDate = GregorianCalendar()
        GregorianCalendar(defaultDate.get(Calendar.YEAR) - 1, defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DATE))
      }
    }
    updateAgeSections(calendarDay)

    AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(
      FirebaseAnalytics.Event.SELECT_CONTENT,
      Bundle().apply { putString(FirebaseAnalytics.Param.CONTENT_TYPE, "profile") })
  }

  /**
   * Shows or hides the age-restricted card and switches, based on whole years of age as of today.
   */
  private fun updateAgeSections(calendarDay: GregorianCalendar) {
    val currentCalendarInstance = GregorianCalendar()
    // Starts from the difference in years and subtracts one when this year's birthday is still
    // ahead. For a birthday in August 21 years ago, checked in June, the difference is 21, the
    // month test lowers it to 20, and only lottery is shown.
    var age = currentCalendarInstance.get(Calendar.YEAR) - calendarDay.get(Calendar.YEAR)

    // Calendar.DATE is the day of the month, so a birthday that falls today already counts the
    // full year.
    if (currentCalendarInstance.get(Calendar.MONTH) < calendarDay.get(Calendar.MONTH) ||
      currentCalendarInstance.get(Calendar.MONTH) == calendarDay.get(Calendar.MONTH) &&
      currentCalendarInstance.get(Calendar.DATE) < calendarDay.get(Calendar.DATE)) {
      --age
    }

    if (age >= 21) {
      // Age >= 21 so show all
      ageRestrictedContent.visibility = View.VISIBLE
      toggleTextAlcohol.visibility = View.VISIBLE
      toggleSwitchAlcohol.visibility = View.VISIBLE
      toggleTextTobacco.visibility = View.VISIBLE
      toggleSwitchTobacco.visibility = View.VISIBLE
      toggleTextLottery.visibility = View.VISIBLE
      toggleSwitchLottery.visibility = View.VISIBLE
    } else if (18 <= age && age <= 20) {
      // 18 <= Age <= 20 so only show lottery
      ageRestrictedContent.visibility = View.VISIBLE
      toggleTextAlcohol.visibility = View.GONE
      toggleSwitchAlcohol.visibility = View.GONE
      toggleTextTobacco.visibility = View.GONE
      toggleSwitchTobacco.visibility = View.GONE
      toggleTextLottery.visibility = View.VISIBLE
      toggleSwitchLottery.visibility = View.VISIBLE
    } else {
      // show nothing
      ageRestrictedContent.visibility = View.GONE
      toggleTextAlcohol.visibility = View.GONE
      toggleSwitchAlcohol.visibility = View.GONE
      toggleTextTobacco.visibility = View.GONE
      toggleSwitchTobacco.visibility = View.GONE
      toggleTextLottery.visibility = View.GONE
      toggleSwitchLottery.visibility = View.GONE
    }
  }

  /**
   * The default argument is used only when the argument is left out; an explicit null matches no
   * country and changes nothing.
   */
  private fun selectCountry(countries: Array<Country>, country: Country? = getDefaultCountry()) {
    val index = countries.indexOfFirst { it == country }
    if (index != -1) spinnerMobileCountry.setSelection(index)
  }

  /**
   * Builds the intents for the two modes and converts the activity's result back into a
   * SignUpResult.
   */
  companion object Launcher {
    private const val profileKey = "ProfileKey"

    /**
     * Masks the class name's hash to its low 16 bits, the range that fragment-started requests
     * allow; a hash of -123456789 becomes 13035. The value is recomputed on each read but is
     * always the same.
     */
    private val requestCode get() = ProfileActivity::class.java.name.hashCode() and 0xffff

    /**
     * Only startFromFragment uses the sign-up intent, which is why handleResult applies to sign-up
     * results.
     */
    private fun createSignUpIntent() : Intent {
      return Intent(AllPointRewardsApplication.instance, ProfileActivity::class.java)
        .putExtra(profileKey, Profile.SignUp.toString())
    }

    /**
     * The edit intent is passed through RegisterActivity.withNextIntent before it is returned.
     */
    fun createEditIntent() : Intent {
      val intent = Intent(AllPointRewardsApplication.instance, ProfileActivity::class.java)
        .putExtra(profileKey, Profile.Edit.toString())
      return RegisterActivity.withNextIntent(intent)
    }

    fun startFromFragment(fragment: Fragment) {
      fragment.startActivityForResult(createSignUpIntent(), requestCode)
    }

    /**
     * Returns null for other request codes; otherwise maps the result code to a SignUpResult by
     * its ordinal and applies the handler.
     */
    fun <A> handleResult(requestCode: Int, resultCode: Int, data: Intent?, resultHandler: (SignUpResult) -> A): A? {
      if (requestCode != this.requestCode) return null

      // Codes outside the ordinal range, such as the platform's RESULT_OK of -1, give null, so the
      // handler is not called.
      val result = SignUpResult.values().getOrNull(resultCode)

      return result?.let(resultHandler)
    }
  }
}
