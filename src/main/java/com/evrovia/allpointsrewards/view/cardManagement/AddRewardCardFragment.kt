/*
 * Shows one reward card's details and lets the user link a card to their account by typing its
 * number or, for some payment cards, by asking for a digital one. onViewCreated reads the CardData
 * argument, creates the Retrofit services and sets up the input, link and phone rows by card type.
 * The menu's link action validates the number and calls linkCard, which posts it. A response with
 * a signup URL switches to enrollCardFlow: it fetches the profile and, if it can, the address,
 * posts an enrollment form to that URL, shows the returned page in WebViewActivity and records
 * pendingCardNumber. onResume then runs submitPendingCard, which posts that number once more and
 * routes on the card status. cardData and the services must be set in onViewCreated before the
 * menu or any linking code runs, and the flows share one CompositeDisposable.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.evrovia.ontherun.R
import com.evrovia.allpointsrewards.core.config.isDigitalCardManagementEnabled
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.AddressComponent
import com.evrovia.allpointsrewards.model.AddressData
import com.evrovia.allpointsrewards.model.AddressService
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.CardsPostBody
import com.evrovia.allpointsrewards.model.CardsService
import com.evrovia.allpointsrewards.model.v1Service.ConsumerResponse
import com.evrovia.allpointsrewards.view.getAppCompatActivity
import com.evrovia.allpointsrewards.view.formatDate
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.ensureHttps
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.fetchProfile
import com.evrovia.allpointsrewards.view.dialogs.fragmentConnectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.registrationScreen.countries.CountryLookup
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import okhttp3.FormBody
import okhttp3.Request

import retrofit2.HttpException
import retrofit2.Response

import app.share.AppException
import app.either.Either
import app.common.generalErrorHandler
import app.option.Option
import app.option.toOption

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

class AddRewardCardFragment : Fragment() {
  private lateinit var addDigital: LinearLayout
  private lateinit var linkDigitalCardButton: Button
  private lateinit var inputCardNumber: TextInputEditText
  private lateinit var inputLayoutCardNumber: TextInputLayout
  /**
   * Set only after the enrollment page is launched and read once in submitPendingCard; null means
   * there is nothing to post again on resume.
   */
  private var pendingCardNumber: String? = null
  /**
   * Created in onCreate and cleared in onDestroy; linkCard and enrollCardFlow also clear it before
   * they start, so a new request disposes any earlier one.
   */
  private lateinit var compositeDisposable: CompositeDisposable
  /**
   * Assigned only in onViewCreated when the arguments hold CARD_DATA; onCreateOptionsMenu,
   * linkCard and submitPendingCard read it and throw if it was never set.
   */
  private lateinit var cardData: CardData
  /**
   * Nullable because they are built in onViewCreated; postCard and getAddressData turn a null
   * service into an error Single instead of throwing.
   */
  private var cardsService: CardsService? = null
  private var addressService: AddressService? = null

  override fun onDestroy() {
    // Disposes in-flight requests so their callbacks, which call requireActivity, do not run after
    // the fragment is destroyed.
    compositeDisposable.clear()
    super.onDestroy()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Needed for onCreateOptionsMenu to be called; the only text-entry submit path is the
    // link_card menu item.
    setHasOptionsMenu(true)
    compositeDisposable = CompositeDisposable()
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, but submitPendingCard returns at once unless enrollCardFlow stored a
    // number, as it does before opening the signup page.
    submitPendingCard()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.link_card -> {
        // A Left result does nothing here; only a Right result posts the raw field text.
        when (CountryLookup.validateCardNumber(requireContext(), inputCardNumber, inputLayoutCardNumber)) {
          is Either.Left -> Unit
          is Either.Right -> linkCard(inputCardNumber.text.toString())
        }
        // The item counts as handled even when validation fails.
        true
      }
      else -> false
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_add_reward_card, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val appComponent = requireActivity().application as AllPointRewardsApplication
    // The result is set to the Unregistered ordinal before any argument checks; nothing in this
    // fragment sets it again.
    requireActivity().setResult(RegistrationState.Unregistered.ordinal)
    cardsService = appComponent.oniNetwork.retrofit.create(CardsService::class.java)
    addressService = appComponent.oniNetwork.retrofit.create(AddressService::class.java)

    // With no arguments or no CARD_DATA the view stays unconfigured and cardData stays
    // uninitialized.
    val arguments = arguments ?: return
    cardData = arguments.getParcelable("CARD_DATA") ?: return

    val description = view.findViewById<TextView>(R.id.description)!!
    description.text = cardData.description

    // The image is loaded only for a non-blank mediaUrl; ensureHttps and nullIfBlank are applied
    // before Glide gets it.
    cardData.mediaUrl?.let {
      if (!it.isBlank()) {
        GlideHelper
          .with(this)
          .load(nullIfBlank(ensureHttps(cardData.mediaUrl)))
          .into(view.findViewById<ImageView>(R.id.rewardCardImage))
      }
    }
    inputLayoutCardNumber = view.findViewById<TextInputLayout>(R.id.inputLayoutCardNumber)!!
    inputCardNumber = view.findViewById<TextInputEditText>(R.id.inputCardNumber)!!
    addDigital = view.findViewById<LinearLayout>(R.id.addDigital)!!
    linkDigitalCardButton = view.findViewById<Button>(R.id.linkDigitalCardButton)!!

    CountryLookup.setupCardNumberInput(requireContext(), inputCardNumber, inputLayoutCardNumber)
    val descriptionText = view.findViewById<TextView>(R.id.description_text)!!
    // Lowercasing with Locale.ROOT makes "Rewards_Tag" match "rewards_tag" whatever the device
    // locale; a null cardType falls to the else branch.
    when (cardData.cardType?.lowercase(Locale.ROOT)) {
      "zipline_payment_card" -> {
        inputLayoutCardNumber.hint = getString(R.string.enter_your_card_number)
        inputCardNumber.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
        descriptionText.text = null
        descriptionText.visibility = View.GONE

        // The digital option needs both the global flag and canBeAutogenerated == true; a null
        // value counts as false.
        if (isDigitalCardManagementEnabled && cardData.canBeAutogenerated == true) {
          addDigital.visibility = View.VISIBLE
          linkDigitalCardButton.setOnClickListener { v ->
            val fragment = v.context.getAppCompatActivity().supportFragmentManager.findFragmentById(id) as AddRewardCardFragment
            fragment.linkWithEmptyNumber()
          }
        } else {
          addDigital.visibility = View.GONE
          // The listener is cleared in each branch that hides the digital option, so a hidden
          // button has no action.
          linkDigitalCardButton.setOnClickListener(null)
        }
      }
      "rewards_tag" -> {
        inputLayoutCardNumber.hint = getString(R.string.consumer_id)
        // Consumer IDs are text, so this branch swaps the numeric keyboard for capitalized text
        // input and shows the tag message.
        inputCardNumber.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        descriptionText.text = getString(R.string.tag_screen_message)
        descriptionText.visibility = View.VISIBLE
        addDigital.visibility = View.GONE
        linkDigitalCardButton.setOnClickListener(null)
      }
      else -> {
        inputLayoutCardNumber.hint = getString(R.string.enter_your_card_number)
        inputCardNumber.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
        descriptionText.visibility = View.GONE
        addDigital.visibility = View.GONE
        linkDigitalCardButton.setOnClickListener(null)
      }
    }
    val linkContainer = view.findViewById<LinearLayout?>(R.id.link)!!
    val linkText = view.findViewById<TextView?>(R.id.linkLabel)!!
    // A null link or a blank url hides the row; the label is shown only when a url exists.
    if (cardData.link?.url.isNullOrBlank())
      linkContainer.visibility = View.GONE
    else {
      linkContainer.visibility = View.VISIBLE
      linkText.text = cardData.link?.label
      linkContainer.setOnClickListener {
        // The url is read again at click time, and nothing opens if it has become null.
        cardData.link?.url?.let { WebViewActivity.createUrlIntent(it).let(requireActivity()::startActivity) }
      }
    }

    val phoneContainer = view.findViewById<LinearLayout?>(R.id.phone)!!
    val phoneText = view.findViewById<TextView?>(R.id.phoneLabel)!!
    if (cardData.internationalPhoneNumber.isNullOrBlank())
      phoneContainer.visibility = View.GONE
    else {
      phoneContainer.visibility = View.VISIBLE
      phoneText.text = getString(R.string.customer_service)
      phoneContainer.setOnClickListener {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:${cardData.internationalPhoneNumber}")).let(::startActivity)
      }
    }
  }

  /**
   * Posts an empty card number with the card's type; only the digital-card button calls it.
   */
  private fun linkWithEmptyNumber() {
    linkCard("")
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.add_reward_menu, menu)
    // The case-insensitive check matches the payment-card branch in onViewCreated and gives the
    // submit item a different title.
    if (cardData.cardType?.equals("zipline_payment_card", ignoreCase = true) == true) {
      menu.findItem(R.id.link_card)?.title = getString(R.string.submit_with_padding)
    }
  }

  private fun linkCard(number: String) {
    // The side-effect lambdas capture this variable: the dialog is shown on subscribe and
    // dismissed when the request ends, but not while the activity is finishing.
    var progDialog: ProgressDialog? = null
    compositeDisposable.clear()
    postCard(number, cardData.cardType)
      .compose(singleSideEffects(
        { progDialog = ProgressDialog.show(requireActivity(), null, getString(R.string.linking), true) },
        { if (!requireActivity().isFinishing) progDialog?.dismiss() }
      ))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { cardData ->
              val signupUrl = cardData?.signupUrl
              val emc = cardData?.emc
              // A signup URL means the card needs enrollment first. The server's number is used
              // when it is non-blank, else the typed one; an empty typed number with "1234"
              // returned enrolls "1234".
              if (signupUrl != null) {
                enrollCardFlow(nullIfBlank(cardData.number) ?: number, signupUrl, emc)
              } else {
                // A null status from fromCardData leaves the screen unchanged with no message.
                CardStatus.fromCardData(cardData)?.let { status ->
                  when (status) {
                    CardStatus.ACTIVE_CARD,
                    CardStatus.ACTIVE_DIGITAL,
                    CardStatus.PENDING_CARD,
                    CardStatus.PENDING_DIGITAL,
                    CardStatus.FAILED_CARD,
                    CardStatus.FAILED_DIGITAL,
                    CardStatus.TRANSFERRING_CARD,
                    CardStatus.TRANSFERRING_DIGITAL -> {
                      // Only active statuses show the success toast, but every status in this
                      // group opens the detail screen.
                      if (status == CardStatus.ACTIVE_CARD || status == CardStatus.ACTIVE_DIGITAL) {
                        Toast.makeText(requireActivity(), getString(R.string.linked_with_exclamation), Toast.LENGTH_LONG).show()
                      }
                      cardData?.let {
                        requireActivity().startActivity(RewardCardDetailActivity.createIntentForCard(it))
                        // Finishes the host activity so Back does not return to the entry screen
                        // after the detail screen opens.
                        activity?.finish()
                      }
                    }
                    CardStatus.NONE_CARD,
                    CardStatus.NONE_DIGITAL -> Toast.makeText(requireActivity(), getString(R.string.not_linked), Toast.LENGTH_LONG).show()
                  }
                }
              }
            },
            { error ->
              val failure = Option.fromNullable(error ?: AppException())
              val showError = requireActivity().generalErrorHandler()
              // The handler's return value is ignored; the Option.none fallback only gives the
              // expression a value.
              failure.orNull()?.let(showError) ?: Option.none
            }
        )
        .let(compositeDisposable::add)
  }

  private fun postCard(number: String, cardType: String?): Single<CardData> {
    // Connectivity handling from fragmentConnectivityTransformer is applied before the caller's
    // side effects and observeOn.
    return cardsService
      ?.postCards(CardsPostBody(cardNumber = number, cardType = cardType))
      ?.compose(fragmentConnectivityTransformer(this))
      ?: Single.error(Exception("cardsService is null"))
  }

  private fun getAddressData(
    postalCode: String,
    country: String
  ): Single<AddressData> {
    return addressService
      ?.getAddress(postalCode = postalCode, country = country)
      ?.compose(fragmentConnectivityTransformer(this))
      ?: Single.error(Exception("addressService is null"))
  }

  private fun buildEnrollmentSingle(
    signupUrl: String,
    emc: String?,
    number: String,
    response: ConsumerResponse?,
    data: AddressData?
  ): Single<String> {
    val findComponent: (String) -> AddressComponent? = { component ->
      data?.results?.lastOrNull()?.address_components?.firstOrNull {
        it?.types?.any { type -> type == component } == true
      }
    }
    // The status must equal "OK" exactly; otherwise City and State are left out of the form.
    val isOk = data?.status?.equals("OK") ?: false
    // Parse failures are swallowed, and only country code 1 is kept, as national digits: "+1 212
    // 555 0100" gives "2125550100". Both phone fields get this value or are both omitted.
    val phone = response
      ?.internationalCellNumber
      ?.let {
        try {
          CountryLookup.parsePhoneNumber(AllPointRewardsApplication.instance.phoneNumberUtil, it)
        } catch (ignored: Throwable) {
          null
        }
      }
      ?.takeIf { it.countryCode == 1 }
      ?.let { it.nationalNumber.toString() }
    // iframe, EST and CardNumber are always sent, with CardNumber sent even when empty; the
    // optional fields are dropped when null.
    val formBody = FormBody.Builder()
      .add("iframe", "enroll")
      .add("EST", "1")
      .addFormField("EMC", emc)
      .add("CardNumber", number)
      .addFormField("FirstName", response?.firstName)
      .addFormField("LastName", response?.lastName)
      .addFormField("Email", response?.email)
      .addFormField("Street", response?.addressLine1)
      .addFormField("City", isOk.takeIf { it }?.let { findComponent("locality") }?.long_name)
      .addFormField("State", isOk.takeIf { it }?.let { findComponent("administrative_area_level_1") }?.short_name)
      .addFormField("Zip", response?.postalCode)
      .addFormField("Phone", phone)
      .addFormField("MobilePhone", phone)
      .addFormField(
        "Birthdate",
        response?.birthDate
            ?.let { nullIfBlank(it) }
            ?.let {
              try {
                // The 'Z' is a quoted literal, so the time is read in the device's default time
                // zone. "1990-04-02 00:00:00Z" is then passed to formatDate with "MM/dd/yyyy"; a
                // parse failure drops Birthdate.
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.US).parse(it)
              } catch (ignored: Throwable) {
                null
              }
            }
            ?.let { formatDate("MM/dd/yyyy", it) }
      )
      .build()
    // The request runs blocking on whichever thread subscribes. Disposing the Single cancels the
    // OkHttp call through setCancellable.
    return Single.create<String> { singleEmitter ->
      try {
        val request = Request.Builder()
          .url(signupUrl)
          .post(formBody)
          .build()
        val client = AllPointRewardsApplication.instance.okHttpClient
        val call = client.newCall(request)
        singleEmitter.setCancellable { call.cancel() }
        // The Firebase Performance wrapper runs the same call synchronously and records it for
        // network monitoring.
        val response = FirebasePerfOkHttpClient.execute(call)
        if (response.isSuccessful)
          // A success emits the response body as HTML for the web view, or "" when there is no
          // body.
          singleEmitter.onSuccess(response.body?.string() ?: "")
        else singleEmitter.onError(HttpException(Response.error<String>(response.body!!, response)))
      } catch (e: IOException) {
        // Only IOException is caught here; other exceptions thrown inside create reach onError
        // through RxJava.
        singleEmitter.onError(e)
      }
    }.compose(fragmentConnectivityTransformer(this))
  }

  private fun submitPendingCard() {
    // The field is cleared before posting, so a later resume does not post the same number again.
    val number = pendingCardNumber ?: return
    pendingCardNumber = null
    var progDialog: ProgressDialog? = null
    // Unlike linkCard, this does not clear the disposable, ignores signupUrl and shows no success
    // toast.
    postCard(number, cardData.cardType)
      .compose(singleSideEffects(
        { progDialog = ProgressDialog.show(
          requireActivity(),
          null,
          getString(R.string.your_request_is_being_processed),
          true
        ) },
        { if (!requireActivity().isFinishing) progDialog?.dismiss() }
      ))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { cardData ->
              CardStatus.fromCardData(cardData)?.let { status ->
                when (status) {
                  CardStatus.ACTIVE_CARD,
                  CardStatus.ACTIVE_DIGITAL,
                  CardStatus.PENDING_CARD,
                  CardStatus.PENDING_DIGITAL,
                  CardStatus.FAILED_CARD,
                  CardStatus.FAILED_DIGITAL,
                  CardStatus.TRANSFERRING_CARD,
                  CardStatus.TRANSFERRING_DIGITAL -> {
                    // The status alone decides whether the detail screen opens; the activity
                    // finishes even if cardData is null.
                    cardData?.let { RewardCardDetailActivity.createIntentForCard(cardData)?.let(::startActivity) }
                    activity?.finish()
                  }
                  CardStatus.NONE_CARD,
                  CardStatus.NONE_DIGITAL -> Toast.makeText(requireActivity(), getString(R.string.not_linked), Toast.LENGTH_LONG).show()
                }
              }
            },
            { error ->
              val failure = Option.fromNullable(error ?: AppException())
              val showError = requireActivity().generalErrorHandler()
              failure.orNull()?.let(showError) ?: Option.none
            }
        )
        .let{compositeDisposable.add(it)}
  }

  private fun enrollCardFlow(number: String, signupUrl: String, emc: String?) {
    var progDialog: ProgressDialog? = null
    compositeDisposable.clear()
    // The host activity must implement ConnectivityHost, or the cast throws before any request
    // starts.
    fetchProfile(requireActivity() as ConnectivityHost)
      .flatMap { profileData ->
        val postalCode = profileData.postalCode
        // The profile's country goes through CountryLookup to get the code the address service
        // needs; an unknown country skips the lookup.
        val countryCode = profileData.country?.let { CountryLookup.findCountry(it) }?.code
        val address: Single<Option<AddressData>> =
          if (!postalCode.isNullOrBlank() && !countryCode.isNullOrBlank()) {
            // Address errors become Option.none, so enrollment still goes ahead without City and
            // State.
            getAddressData(postalCode, countryCode).map { it.toOption() }.onErrorReturn { Option.none }
          } else {
            Single.just(Option.none)
          }
        address
          .flatMap { addressData ->
            buildEnrollmentSingle(
              signupUrl = signupUrl,
              emc = emc,
              number = number,
              response = profileData,
              data = addressData.orNull()
            )
          }
      }.compose(
        singleSideEffects(
          { progDialog = ProgressDialog.show(
              requireActivity(),
              null,
              getString(R.string.your_request_is_being_processed),
              true
          ) },
          { if (!requireActivity().isFinishing) progDialog?.dismiss() }
        )
      )
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { data ->
          pendingCardNumber = number
          // pendingCardNumber is set before this launch so that returning from the web view
          // triggers submitPendingCard. The page loads the posted response with signupUrl as its
          // base.
          WebViewActivity.createDataIntent(
            baseUrl = signupUrl,
            data = data,
            title = "",
            navigationResourceDrawable = R.drawable.ic_close
          ).let(::startActivity)
        },
        { error ->
          val failure = Option.fromNullable(error ?: AppException())
          val showError = requireActivity().generalErrorHandler()
          failure.orNull()?.let(showError) ?: Option.none
        }
      )
      .let{compositeDisposable.add(it)}
  }

  companion object {
    /**
     * The card is stored under the same "CARD_DATA" key that onViewCreated reads.
     */
    fun newInstance(cardData: CardData): AddRewardCardFragment = AddRewardCardFragment().apply {
      arguments = Bundle().apply {
        putParcelable("CARD_DATA", cardData)
      }
    }

    // Adds the field only when a value is present.
    private fun FormBody.Builder.addFormField(
      name: String,
      value: String?
    ): FormBody.Builder {
      // An empty string is still added; only null skips the field.
      if (value != null) add(name, value)
      return this
    }
  }
}
