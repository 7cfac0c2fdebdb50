/*
 * Runs a mobile payment flow and a receipts flow inside one activity that swaps fragments, where
 * each screen is requested by starting this same activity with an intent whose action names the
 * fragment to show. pay() and receipts() are suspend pipelines launched through rxSingle, and each
 * step awaits an RxJava Single, so the first failure stops the chain and reaches handleError on
 * the main thread. Choices made in the fragments come back through listener callbacks that push
 * into PublishSubjects the pipeline is waiting on. Every pipeline subscription sits in one
 * CompositeDisposable that back navigation and onDestroy clear.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import com.evrovia.allpointsrewards.core.config.SupportedPosConfig
import com.evrovia.allpointsrewards.core.config.learnMoreLink
import com.evrovia.allpointsrewards.core.config.mobilePayLogo
import com.evrovia.allpointsrewards.core.config.storeRadius
import com.evrovia.allpointsrewards.core.config.supportedPosConfigObservable
import com.evrovia.allpointsrewards.core.config.ziplineMerchantId
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.model.ActivateStorePump
import com.evrovia.allpointsrewards.model.Api2ZiplineService
import com.evrovia.allpointsrewards.model.AuthToken
import com.evrovia.allpointsrewards.model.AuthTokenResponse
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.FindStores
import com.evrovia.allpointsrewards.model.PayTransactionType
import com.evrovia.allpointsrewards.model.Pos
import com.evrovia.allpointsrewards.model.Store
import com.evrovia.allpointsrewards.model.StorePump
import com.evrovia.allpointsrewards.model.TransactionResult
import com.evrovia.allpointsrewards.model.TransactionResultsResponse
import com.evrovia.allpointsrewards.model.TransactionResultsWithMaxRow
import com.evrovia.allpointsrewards.model.TransactionWithMaxRow
import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.model.posName
import com.evrovia.allpointsrewards.model.getZiplineInstances
import com.evrovia.allpointsrewards.model.getZiplineStore
import com.evrovia.allpointsrewards.model.saveZiplineInstance
import com.evrovia.allpointsrewards.view.cardManagement.CardStatus
import com.evrovia.allpointsrewards.view.cardManagement.RegistrationState
import com.evrovia.allpointsrewards.view.cardManagement.RewardCardDetailActivity
import com.evrovia.allpointsrewards.view.cardManagement.getCardsData
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.showDialogSingleton
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginState
import com.evrovia.allpointsrewards.view.launcher.PlacesMapComponentProvider
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.loginIdSingle
import com.evrovia.allpointsrewards.view.launcher.onActivityResultLoginIdMixin
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptItem
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptLineItem
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards.SelectionListener
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts.ReceiptsAction
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts.ReceiptsActivity
import com.evrovia.allpointsrewards.view.ensureHttps
import com.evrovia.allpointsrewards.view.getTintedDrawableOrNull
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.ontherun.R
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicReference
import kotlinx.android.synthetic.main.activity_mobile_pay_2.*
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.rxSingle
import app.config.UnitConverter
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.askLocationMaybe
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.share.AppException
import app.font.google.FontFamily
import app.common.generalErrorHandler
import app.rx.cacheOnSuccess
import app.either.Either
import app.either.fold
import app.option.Option
import app.rx.zip
import app.rx.zipToTuple
import io.reactivex.functions.Consumer

/**
 * Acts as the listener for every fragment it hosts: welcome, login, transaction, card selection
 * and message screens call back into these overrides, and the mixin host interfaces give the
 * shared toolbar, location and connectivity helpers their state.
 */
class MobilePayActivity : BaseActivity(), WelcomeListener, LoginListener, TransactionListener,
    SelectionListener, MessageListener, SessionProvider, PlacesMapComponentProvider, CallbackHost,
    ConnectivityHost {

    /**
     * The three mixin properties are assigned in onCreate before any helper that reads them runs;
     * reading them earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState
    /**
     * Set by onScreenResumed and cleared by onBackPressed or by the next handleIntent, so only the
     * first screen change after a resume gets a back stack entry.
     */
    private var shouldStart = false
    /**
     * Holds the running pay and receipts subscriptions; clearing it disposes them, which also
     * cancels the coroutine rxSingle started.
     */
    private lateinit var disposables: CompositeDisposable
    /**
     * Recreated by showStoreSelection before the store list is shown; onItemAction pushes into it,
     * so it must exist before that callback fires.
     */
    private lateinit var pickStoreSubject: PublishSubject<Triple<Store, PayTransactionType, Int?>>
    /**
     * Recreated by showZiplineLogin before the login screen appears; onCredentialsEntered feeds
     * it, and ziplineLogin takes one emission per attempt.
     */
    private lateinit var loginSubject: PublishSubject<Triple<String, String, Boolean>>
    override var loginIdMixin = LoginState(this)
    /**
     * Used only by requestZiplineKey to fetch the API token.
     */
    private val api2ZiplineService by lazy { Api2ZiplineServiceProvider() }
    /**
     * Serves store search, auth token and transaction report calls; internal so code in this
     * package can reach it.
     */
    internal val ziplineService by lazy { PrimaryZiplineServiceProvider() }
    /**
     * Used only for pump activation in startPump.
     */
    private val ziplineServiceLongTimeout by lazy { SecondaryZiplineServiceProvider() }
    /**
     * Filled by cacheOnSuccess in requestZiplineKey, so later pay or receipts runs in this
     * activity reuse the key.
     */
    private val ziplineKeyRef = AtomicReference<String>()
    /**
     * Defaults to a no-op until a fragment installs its own handler through setIndexListener.
     */
    override var onIndexSelected: (Int?) -> Unit = {}
    /**
     * Holds the action of the button on the message screen; messageIntent replaces it each time a
     * message is shown.
     */
    override var onAction: () -> Unit = {}
    /**
     * The pipelines end in Unit, so success is dropped here and only failures are handled.
     */
    private val ignoreResult = Consumer<Unit> { }

    /**
     * Replaces any earlier listener, so only the most recently registered fragment receives index
     * selections.
     */
    override fun setIndexListener(listener: (Int?) -> Unit) {
        onIndexSelected = listener
    }

    /**
     * Exposes the synthetic toolbar view from the layout to code that holds this activity.
     */
    val toolbarHolder: Toolbar
        get() = toolbar

    /**
     * Layout and mixins must be set before onCreateToolbarMixin and before handleIntent, which
     * builds the first fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_pay_2)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        // ensureHttps is applied to the configured logo address before Glide loads it.
        GlideHelper.with(this).load(ensureHttps(mobilePayLogo))
            .into(logo)
        setBackground(root_layout)
        toolbar.navigationIcon = getTintedDrawableOrNull(R.drawable.ic_arrow_back, R.color.white)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        disposables = CompositeDisposable()
        // Pads the coordinator by the top system inset so content sits below the status bar; the
        // insets are returned unconsumed for other views.
        ViewCompat.setOnApplyWindowInsetsListener(root_layout) { _, insets ->
            coordinator_layout.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            insets
        }
        // After recreation the fragment manager already restored fragments, so the intent's
        // fragment replaces rather than adds and the restored back stack is dropped.
        if (savedInstanceState != null) {
            intent?.also { handleIntent(it, FragmentMode.REPLACE) }
            clearBackStack()
        } else {
            intent?.also { handleIntent(it, FragmentMode.ADD) }
        }
    }

    /**
     * popBackStack is asynchronous; calling it once per current entry queues a pop for each of
     * them.
     */
    private fun clearBackStack() {
        repeat(supportFragmentManager.backStackEntryCount) {
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * Disposing here stops any pipeline that would otherwise start screens on a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    /**
     * Each screen change in the flow arrives here, since the companion helpers start this activity
     * with a new action; the new fragment replaces the current one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.also {
            handleIntent(it, FragmentMode.REPLACE)
        }
    }

    /**
     * Every result is offered to each handler in turn; each handler reacts only to its own request
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onActivityResultLoginIdMixin(requestCode, resultCode, data)
        onActivityResultLocation(requestCode, resultCode, data)
        // Leaving the receipts screen with the back action also backs out of this activity's
        // current screen.
        ReceiptsActivity.handleResult(requestCode, resultCode, data) { action ->
            if (action == ReceiptsAction.OnBackPressed) onBackPressed()
        }
        // A card that became registered or unregistered in the detail screen ends the current
        // screen with a back press.
        RewardCardDetailActivity.handleResult(requestCode, resultCode, data) { state ->
            if (state == RegistrationState.Unregistered || state == RegistrationState.Registered) onBackPressed()
        }
    }

    /**
     * Forwards permission answers so a pending location request can continue.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    /**
     * Any back press resets shouldStart so the next screen change does not add a back stack entry.
     */
    override fun onBackPressed() {
        shouldStart = false
        if (supportFragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        } else {
            // Backing out of a screen disposes the running pipeline, so a pay or receipts flow
            // cannot push further screens afterwards.
            disposables.clear()
            // The last fragment is removed explicitly before popping, so it goes even when it was
            // never part of a back stack entry.
            supportFragmentManager.beginTransaction().remove(supportFragmentManager.fragments.last())
                .commit()
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * The intent's action is also the fragment tag, which lets updateLoader find the loader
     * fragment by tag later.
     */
    private fun handleIntent(intent: Intent, mode: FragmentMode) {
        val transaction = supportFragmentManager.beginTransaction()
        // fromAction throws for an action that is not in Action, so every intent reaching here
        // must carry one of those action strings.
        val fragment = when (Action.fromAction(intent.action)) {
            Action.WELCOME_SCREEN_ACTION -> WelcomeFragment.newInstance()
            Action.LOADER_ACTION -> MobilePayLoaderFragment.newInstance(intent.extras)
            Action.MESSAGE_ACTION -> MessageFragment.newInstance(intent.extras)
            Action.PICK_STORE_ACTION -> PickStoreFragment.newInstance(intent.extras)
            Action.LOGIN_ACTION -> LoginFragment.newInstance(intent.extras)
            Action.TRANSACTION_ACTION -> MobilePayTransactionFragment.newInstance(intent.extras)
        }
        // ADD is used only on a fresh start; REPLACE fades between screens.
        when (mode) {
            FragmentMode.ADD -> {
                transaction.add(R.id.fragment_container, fragment, intent.action)
            }
            FragmentMode.REPLACE -> {
                transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                transaction.replace(R.id.fragment_container, fragment, intent.action)
            }
        }
        // When a screen has just resumed, this change becomes a back stack entry and is committed
        // allowing state loss; otherwise a plain commit is used.
        if (shouldStart) {
            transaction.addToBackStack(null)
            shouldStart = false
            transaction.commitAllowingStateLoss()
        } else {
            transaction.commit()
        }
    }

    /**
     * Each tap starts a new pay run; results arrive on the main thread and failures go to
     * handleError.
     */
    override fun onPayClicked() {
        disposables.add(
            rxSingle { pay() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignoreResult, ::handleError)
        )
    }

    /**
     * Receipts run the same way as pay, with the same error handling.
     */
    override fun onViewReceiptsClicked() {
        disposables.add(
            rxSingle { receipts() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignoreResult, ::handleError)
        )
    }

    override fun onLearnMoreClicked() {
        openMobilePayInfo()
    }

    /**
     * Marks that the next screen change should be pushed onto the back stack.
     */
    override fun onScreenResumed() {
        shouldStart = true
    }

    /**
     * Requires loginSubject to exist, which happens only once showZiplineLogin has run.
     */
    override fun onCredentialsEntered(email: String, pin: String, remember: Boolean) {
        loginSubject.onNext(
            Triple(email, pin, remember)
        )
    }

    /**
     * Requires pickStoreSubject to exist, which happens only once showStoreSelection has run.
     */
    override fun onItemAction(store: Store, type: PayTransactionType, index: Int?) {
        pickStoreSubject.onNext(Triple(store, type, index))
    }

    /**
     * A null index opens the sheet with index 0.
     */
    override fun showSelectPump(index: Int?) {
        SelectPumpBottomSheetFragment.show(supportFragmentManager, 64, index ?: 0)
    }

    /**
     * The steps run in order and each suspends until its Single finishes; any error ends the run
     * and the screen already shown stays until handleError shows a message or backs out.
     */
    suspend fun pay() {
        showLoader(this)
        checkUserLogin()
        // A null cards source ends the run quietly, with the loader still showing.
        val cardsSingle = cardsSingle() ?: return
        // Cards, location and key are awaited together, and the run continues only once all three
        // have arrived.
        val (cards, location, key) = get(cardsSingle, currentLocation(), ziplineKey())
        val (ziplineCard, mobileId) = getZiplineCardAndId(cards)
        val verifiedLocation = verifyLocation(location)
        val (stores, config) = getStoresAndPosConfig(verifiedLocation, key)
        val (store, type, pumpIndex) = showStoreSelection(stores, key)
        val pos = getStorePos(store, type, config)
        // Only Commander and RLM stores need a login; MRD continues with no authorization.
        val authorization: Option<AuthTokenResponse> = when (pos) {
            Pos.COMMANDER, Pos.RLM -> showZiplineLogin(pos, store, type, key)
            Pos.MRD -> Option.empty<AuthTokenResponse>()
        }
        val transaction = buildTransaction(
            ziplineCard, mobileId, verifiedLocation, store, pos, type, pumpIndex, authorization
        )
        // Only the Commander pump case builds MobilePayArgs, so only it activates a pump before
        // the transaction screen; the run stops here if activation fails.
        if (transaction is MobilePayArgs) {
            activatePump(transaction, key)
        }
        // The transaction screen receives the same key so it can make its own service calls.
        showTransaction(this, transaction, key)
    }

    /**
     * Shares the loader, login check and key steps with pay, then builds receipts from the stored
     * sessions' report.
     */
    suspend fun receipts() {
        showLoader(this)
        checkUserLogin()
        val key = get(ziplineKey())
        val transactions = getTransactions(key)
        val receipts = getReceipts(transactions)
        showReceipts(receipts)
    }

    suspend fun <A> get(first: Single<A>): A = first.await()

    /**
     * zipToTuple combines the three Singles, and await returns once all have succeeded or the
     * first one fails.
     */
    suspend fun <A, B, C> get(first: Single<A>, second: Single<B>, third: Single<C>): Triple<A, B, C> =
        zipToTuple(first, second, third).await()

    /**
     * Fails with MobilePayCancelException when no login id is present, which handleError turns
     * into a back press.
     */
    suspend fun checkUserLogin() {
        loginCheck().await()
    }

    suspend fun getZiplineCardAndId(cards: List<CardData>): Pair<CardData, CardData> =
        findActiveZiplineCardAndMobileId(cards).await()

    suspend fun verifyLocation(location: Option<Location>): Location =
        isLocationValid(location).await()

    /**
     * Each store's supported types are worked out against the POS config; stores with none are
     * dropped and the rest are copied with their types filled in. A Commander store whose flags
     * are (true, false) keeps only PUMP.
     */
    suspend fun getStoresAndPosConfig(location: Location, key: String): Pair<List<Store>, SupportedPosConfig> =
        zip(getStores(location, key), supportedPosConfigObservable) { stores: List<Store>, config: SupportedPosConfig ->
            Pair(
                stores.asSequence()
                    .filter { getSupportedTransactionTypes(it, config).isNotEmpty() }
                    .map { it.copy(supportedTransactionTypes = getSupportedTransactionTypes(it, config)) }
                    .toList(),
                config
            )
        }
            .await()

    /**
     * Waits for the first store choice from the store list screen.
     */
    suspend fun showStoreSelection(stores: List<Store>, key: String): Triple<Store, PayTransactionType, Int?> {
        pickStoreSubject = PublishSubject.create()
        return chooseZiplineStore(pickStoreSubject, stores, key)
            .await()
    }

    suspend fun getStorePos(store: Store, type: PayTransactionType, config: SupportedPosConfig): Pos =
        getPos(store, type, config).await()

    /**
     * Asks for a pseudo card only when the store's POS is RLM and the chosen type is STORE, which
     * is the one case getTransaction needs a PseudoCardNumber for.
     */
    suspend fun showZiplineLogin(pos: Pos, store: Store, type: PayTransactionType, key: String): Option<AuthTokenResponse> {
        loginSubject = PublishSubject.create()
        return Option.of(
            ziplineLogin(loginSubject, store, pos == Pos.RLM && type == PayTransactionType.STORE, key).await()
        )
    }

    suspend fun buildTransaction(
        ziplineCard: CardData, mobileId: CardData, location: Location, store: Store, pos: Pos,
        type: PayTransactionType, pumpIndex: Int?, authorization: Option<AuthTokenResponse>
    ): MobilePayArgs2 =
        getTransaction(ziplineCard, mobileId, location, store, pos, type, pumpIndex, authorization)
            .await()

    /**
     * On success startPump returns the transaction it was given.
     */
    suspend fun activatePump(transaction: MobilePayArgs, key: String): MobilePayArgs2 =
        startPump(transaction, key).await()

    /**
     * A null TransactionResults list passes through; receiptsSingle turns it into the no-receipts
     * message.
     */
    suspend fun getTransactions(key: String): List<TransactionResult>? =
        transactionReport(key).await().TransactionResults

    suspend fun getReceipts(results: List<TransactionResult>?): List<ReceiptItem> =
        receiptsSingle(results).await()

    /**
     * getCardsData may return null, which pay treats as a reason to stop.
     */
    private fun cardsSingle(): Single<List<CardData>>? = getCardsData(FontFamily.MONTSERRAT)

    private fun currentLocation(): Single<Option<Location>> = getLocation()

    /**
     * Results are moved to the io scheduler so later steps do not run on the location callback's
     * thread.
     */
    private fun getLocation(): Single<Option<Location>> =
        askLocationMaybe(60f, 10L).toSingle()
            .observeOn(Schedulers.io())

    private fun ziplineKey(): Single<String> = ziplineKeySingle()

    private fun ziplineKeySingle(): Single<String> = requestZiplineKey()

    // The key is fetched once and reused from ziplineKeyRef afterwards
    private fun requestZiplineKey(): Single<String> {
        // The token is prefixed with "Basic " and this string is passed as the key to every
        // zipline service call in the flow.
        val key = api2ZiplineService.getZiplineTokens()
            .compose(connectivityTransformer(this, FontFamily.MONTSERRAT))
            .observeOn(Schedulers.io())
            .map { tokens -> tokens.apiToken.let { "Basic $it" } }
        return key.cacheOnSuccess(ziplineKeyRef)
    }

    /**
     * loginIdSingle yields an Option; an empty one fails with a cancel whose block backs out.
     */
    private fun loginCheck(): Single<Unit> =
        loginIdSingle.flatMap { loginId ->
            loginId.orNull()?.let { Single.just(Unit) }
                ?: Single.error<Unit>(MobilePayCancelException { onBackPressed() })
        }

    /**
     * Opens the learn more link in a web view; the returned Single is not used by
     * onLearnMoreClicked.
     */
    private fun openMobilePayInfo(): Single<Unit> {
        startActivity(WebViewActivity.createUrlIntent(learnMoreLink ?: ""))
        return Single.just(Unit)
    }

    private fun Activity.showReceipts(receipts: List<ReceiptItem>) {
        ReceiptsActivity.start(this, receipts)
    }

    /**
     * A result with a fuel part becomes a pump receipt, otherwise one with an inside store part
     * becomes a store receipt, and a result with neither is dropped. A null list or an empty
     * outcome both become the no-receipts message with an OK button that backs out.
     */
    private fun receiptsSingle(results: List<TransactionResult>?): Single<List<ReceiptItem>> {
        return results?.let { list ->
            val receipts = list.mapNotNull { result ->
                result.FuelTransactionResult?.let { fuel ->
                    val lineItems = fuel.SalesItems?.map { item ->
                        ReceiptLineItem(item.Description, item.Amount, fuel.CurrencyType)
                    }?.let { items ->
                        if (items.isNotEmpty()) {
                            // Appends a Total row after the sales items, so two items give three
                            // lines; with no sales items, line items are null rather than just a
                            // Total row.
                            listOf(items, listOf(ReceiptLineItem("Total", fuel.Amount, fuel.CurrencyType))).flatten()
                        } else {
                            null
                        }
                    }
                    // Store name and address come from the locally kept zipline store for this id,
                    // and are blank when none is found.
                    val ziplineStore = getZiplineStore(fuel.StoreID)
                    ReceiptItem(
                        ziplineStore?.name ?: "",
                        ziplineStore?.address ?: "",
                        fuel.TransactionDate,
                        fuel.Amount,
                        fuel.CurrencyType,
                        """
                            ${getString(R.string.npc_auth_number, fuel.NpcApprovalCode)}
                            ${getString(R.string.transaction_id, fuel.TransactionID)}
                            ${getString(R.string.pump_number, fuel.PumpID)}
                            """.trimIndent(),
                        lineItems
                    )
                } ?: result.InsideStoreTransactionResult?.let { inside ->
                    val ziplineStore = getZiplineStore(inside.StoreID)
                    ReceiptItem(
                        ziplineStore?.name ?: "",
                        ziplineStore?.address ?: "",
                        inside.TransactionDate,
                        inside.Amount,
                        inside.CurrencyType,
                        """
                                ${getString(R.string.npc_auth_number, inside.NpcApprovalCode)}
                                ${getString(R.string.transaction_id, inside.TransactionID)}
                                """.trimIndent()
                    )
                }
            }
            // Results that all lacked both parts still end in the no-receipts message.
            if (receipts.isEmpty()) {
                Single.error<List<ReceiptItem>>(
                    MobilePayErrorException(
                        getString(R.string.no_receipts_sentence_case),
                        ActionButton(getString(R.string.okay)) { onBackPressed() }
                    )
                )
            } else {
                Single.just(receipts)
            }
        } ?: Single.error(
            MobilePayErrorException(
                getString(R.string.no_receipts_sentence_case),
                ActionButton(getString(R.string.okay)) { onBackPressed() }
            )
        )
    }

    /**
     * A null error is replaced by an AppException so the general handler always receives
     * something.
     */
    private fun handleError(error: Throwable?) {
        val e = error ?: AppException()
        when (e) {
            is MobilePayErrorException -> showMessage(this, e.message, e.reason)
            is MobilePayCancelException -> e.block.invoke()
            else -> {
                logError(e)
                val handler = generalErrorHandler(
                    { message: String, onFinish: () -> Unit ->
                        showDialogSingleton(message, onFinish, FontFamily.MONTSERRAT)
                    },
                    { onBackPressed() }
                )
                // Any other error is passed to the general handler, which shows a dialog and backs
                // out when the dialog finishes.
                Option.of(e).orNull()?.let { handler(it) } ?: Option.empty<Throwable>()
            }
        }
    }

    /**
     * Finds both cards first, then lets the payment card's status decide whether the run can
     * continue.
     */
    private fun findActiveZiplineCardAndMobileId(cards: List<CardData>): Single<Pair<CardData, CardData>> =
        findZiplineCardAndMobileId(cards).flatMap { (ziplineCard, mobileId) ->
            checkCardStatus(ziplineCard).map { Pair(it, mobileId) }
        }

    /**
     * Takes the first card of each type, matching the type case-insensitively; a card with no type
     * matches neither.
     */
    private fun findZiplineCardAndMobileId(cards: List<CardData>): Single<Pair<CardData, CardData>> {
        val ziplineCard = cards.firstOrNull { it.cardType?.equals("zipline_payment_card", true) ?: false }
        val mobileId = cards.firstOrNull { it.cardType?.equals("mobile_id", true) ?: false }
        // If ifBothNonNull yields null, the run fails with a plain exception handled by the
        // general error dialog.
        return ifBothNonNull(ziplineCard, mobileId) { card, id -> Single.just(Pair(card, id)) }
            ?: Single.error(Exception("Cards Not Found"))
    }

    /**
     * A card whose status cannot be read fails with the card-status-not-found text through the
     * general handler.
     */
    private fun checkCardStatus(card: CardData): Single<CardData> =
        CardStatus.fromCardData(card)?.let { status ->
            when (status) {
                // Only active cards, physical or digital, let the payment continue.
                CardStatus.ACTIVE_CARD, CardStatus.ACTIVE_DIGITAL -> Single.just(card)
                // A failed card shows a message whose Details button opens the card's detail
                // screen.
                CardStatus.FAILED_CARD, CardStatus.FAILED_DIGITAL -> Single.error<CardData>(
                    MobilePayErrorException(
                        getString(R.string.payment_card_failed),
                        ActionButton(getString(R.string.details)) { RewardCardDetailActivity.startForCard(this, card) }
                    )
                )
                // A card with no status goes straight to the card detail screen without a message.
                CardStatus.NONE_CARD, CardStatus.NONE_DIGITAL -> Single.error<CardData>(
                    MobilePayCancelException { RewardCardDetailActivity.startForCard(this, card) }
                )
                // Pending and transferring cards both show the pending message with a Details
                // button.
                CardStatus.PENDING_CARD, CardStatus.PENDING_DIGITAL,
                CardStatus.TRANSFERRING_CARD, CardStatus.TRANSFERRING_DIGITAL -> Single.error<CardData>(
                    MobilePayErrorException(
                        getString(R.string.payment_card_pending),
                        ActionButton(getString(R.string.details)) { RewardCardDetailActivity.startForCard(this, card) }
                    )
                )
            }
        } ?: Single.error(Exception(getString(R.string.card_status_not_found)))

    /**
     * An empty location shows a message whose Try again button starts a new pay run.
     */
    private fun isLocationValid(location: Option<Location>): Single<Location> =
        location.orNull()?.let { Single.just(it) }
            ?: Single.error(
                MobilePayErrorException(
                    getString(R.string.unable_to_get_location),
                    ActionButton(getString(R.string.try_again)) { onPayClicked() }
                )
            )

    /**
     * The search radius is storeRadius in miles plus the location's accuracy converted to miles.
     * Error ID 0 is success; any other ID fails with the response's message, and a response with
     * no Stores list gives an empty list.
     */
    private fun getStores(location: Location, key: String): Single<List<Store>> =
        ziplineService
            .findStores(
                key,
                FindStores(
                    ziplineMerchantId,
                    storeRadius + UnitConverter.metersToMiles(location.accuracy.toDouble()),
                    location.latitude,
                    location.longitude
                )
            )
            .compose(connectivityTransformer(this, FontFamily.MONTSERRAT))
            .observeOn(Schedulers.io())
            .flatMap { response ->
                if (response.Error.ID == 0) {
                    Single.just(response)
                } else {
                    Single.error(ZiplineException(response.Error.Message))
                }
            }
            .flatMap(FindStoresResponseSaver)
            .flatMap { response -> Single.just(response.Stores ?: emptyList()) }

    /**
     * An empty list, including one left empty by the POS filter, shows the no-stores message with
     * an OK button that backs out.
     */
    private fun chooseZiplineStore(
        pickStore: Observable<Triple<Store, PayTransactionType, Int?>>,
        stores: List<Store>,
        key: String
    ): Single<Triple<Store, PayTransactionType, Int?>> =
        if (stores.size != 0) {
            // The list screen is started before waiting; the wait subscribes to the subject only
            // when pay awaits this Single.
            showStores(this, stores, key)
            pickStore
                .take(1)
                .singleOrError()
                .observeOn(Schedulers.io())
        } else {
            Single.error(
                MobilePayErrorException(
                    getString(R.string.no_stores_near_you),
                    ActionButton(getString(R.string.okay)) { onBackPressed() }
                )
            )
        }

    /**
     * Each POS maps to one pair of flags in the config: the first flag allows PUMP, the second
     * STORE. A null posName or null flags give an empty list, so that store is filtered out.
     */
    private fun getSupportedTransactionTypes(store: Store, config: SupportedPosConfig): List<PayTransactionType> {
        val types = ArrayList<PayTransactionType>()
        store.posName?.let { pos ->
            val flags = when (pos) {
                Pos.COMMANDER -> config.first
                Pos.RLM -> config.second
                Pos.MRD -> config.third
            }
            flags?.let {
                if (it.first) types.add(PayTransactionType.PUMP)
                if (it.second) types.add(PayTransactionType.STORE)
            }
        }
        return types
    }

    /**
     * Fails with a plain exception when the store has no POS or the chosen type is not one it
     * supports.
     */
    private fun getPos(store: Store, type: PayTransactionType, config: SupportedPosConfig): Single<Pos> =
        store.posName?.let { pos ->
            val types = getSupportedTransactionTypes(store, config)
            if (getSupportedTransactionTypes(store, config).isNotEmpty() && types.any { it == type }) {
                Single.just(pos)
            } else {
                Single.error<Pos>(Exception())
            }
        } ?: Single.error(Exception())

    private fun ziplineLogin(
        credentials: Observable<Triple<String, String, Boolean>>,
        store: Store,
        requestPseudoCard: Boolean,
        key: String
    ): Single<AuthTokenResponse> {
        // Shows the login screen again with the error message until the credentials are accepted
        fun requestAuthToken(error: String? = null): Single<AuthTokenResponse> {
            showLogin(this, null, error)
            // take(1) consumes just one credential submission per attempt; each retry subscribes
            // again for the next one.
            return credentials.take(1).singleOrError()
                .flatMap { (email, pin) -> getAuthToken(email, pin, store.StoreID, requestPseudoCard, key) }
                .flatMap { result ->
                    result.fold({ message -> requestAuthToken(message) }, { response -> Single.just(response) })
                }
        }
        // Starts the first attempt with no error text on the login screen.
        return requestAuthToken()
    }

    /**
     * Builds the transaction screen's state from POS and type: Commander pump needs a pump index,
     * RLM store needs a pseudo card number, Commander and RLM both need authorization, and MRD
     * supports only STORE.
     */
    private fun getTransaction(
        ziplineCard: CardData, mobileId: CardData, location: Location, store: Store, pos: Pos,
        type: PayTransactionType, pumpIndex: Int?, authorization: Option<AuthTokenResponse>
    ): Single<MobilePayArgs2> {
        fun failed(message: String): Single<MobilePayArgs2> = Single.error(Exception(message))
        return when (pos) {
            // The session passed on is the pair of SessionID and Token from the auth response.
            Pos.COMMANDER -> authorization.orNull()?.let { response ->
                val session = Pair(response.SessionID, response.Token)
                when (type) {
                    PayTransactionType.PUMP -> pumpIndex?.let {
                        Single.just<MobilePayArgs2>(
                            MobilePayArgs(it, session, location, store, ziplineCard, mobileId)
                        )
                    } ?: failed("Commander Pump Position not present in transaction")
                    PayTransactionType.STORE -> Single.just<MobilePayArgs2>(
                        AuthorizedMobilePayData(session, location, store, ziplineCard, mobileId)
                    )
                }
            } ?: failed("Zipline Authorization not present in transaction")
            // RLM pump goes to a checkout state without a pump index.
            Pos.RLM -> authorization.orNull()?.let { response ->
                val session = Pair(response.SessionID, response.Token)
                when (type) {
                    PayTransactionType.PUMP -> Single.just<MobilePayArgs2>(
                        ZiplineCheckoutState(session, location, store, ziplineCard, mobileId)
                    )
                    PayTransactionType.STORE -> response.PseudoCardNumber?.let { pseudoCardNumber ->
                        Single.just<MobilePayArgs2>(
                            PseudoCardCheckoutState(session, pseudoCardNumber, location, store, ziplineCard, mobileId)
                        )
                    } ?: failed("pseudoCardNumber not present in transaction")
                }
            } ?: failed("Zipline Authorization not present in transaction")
            // MRD needs no authorization, so the empty Option is ignored here.
            Pos.MRD -> when (type) {
                PayTransactionType.PUMP -> failed("MRD PUMP is not currently supported")
                PayTransactionType.STORE -> Single.just<MobilePayArgs2>(
                    MobilePayData(location, store, ziplineCard, mobileId)
                )
            }
        }
    }

    /**
     * Returns Left with the server's message for a retryable login error and Right with the
     * response on success; other errors fail the Single.
     */
    internal fun getAuthToken(
        email: String,
        pin: String,
        storeId: String,
        requestPseudoCard: Boolean,
        key: String
    ): Single<Either<String, AuthTokenResponse>> =
        ziplineService.getAuthToken(key, AuthToken(email, pin, storeId, requestPseudoCard))
            .compose(connectivityTransformer(this, FontFamily.MONTSERRAT))
            .observeOn(Schedulers.io())
            .flatMap<Either<String, AuthTokenResponse>> { response ->
                when (response.Error.ID) {
                    // A successful session is saved first, and only then is the response emitted,
                    // so the transaction report can later find it.
                    0 -> saveZiplineInstance(response.SessionID, response.Token)
                        .toSingleDefault(Either.right(response))
                    // Error ID 101 gives Left, which ziplineLogin answers by showing the login
                    // screen again with this message.
                    101 -> Single.just(Either.left(response.Error.Message))
                    // Error ID 103 ends the flow with a message whose OK button backs out.
                    103 -> Single.error(
                        MobilePayErrorException(
                            response.Error.Message,
                            ActionButton(getString(R.string.okay)) { onBackPressed() }
                        )
                    )
                    else -> Single.error(ZiplineException(response.Error.Message))
                }
            }

    // Activates the pump only when the user is close enough to the selected store
    private fun startPump(transaction: MobilePayArgs, key: String): Single<MobilePayArgs2> =
        getLocation().flatMap<MobilePayArgs2> { optionalLocation ->
            optionalLocation.orNull()?.let { location ->
                val distance = FloatArray(1)
                // distanceBetween writes the straight-line distance in meters into the first array
                // slot.
                Location.distanceBetween(
                    location.latitude, location.longitude,
                    transaction.store.Latitude, transaction.store.Longitude, distance
                )
                // The allowed distance is the store radius in meters plus both location
                // accuracies: with a radius of 1609 m and accuracies of 20 m and 15 m, distances
                // up to 1644 m pass.
                if (distance[0] <= UnitConverter.milesToMeters(storeRadius.toDouble())
                    + transaction.location.accuracy + location.accuracy
                ) {
                    // The Token half of the session pair is sent as the authorization for this
                    // pump.
                    ziplineServiceLongTimeout.activateStorePump(
                        key,
                        ActivateStorePump(
                            transaction.authorization.second,
                            StorePump(transaction.code, transaction.store.StoreID, transaction.store.StoreCode),
                            transaction.store.MerchantID
                        )
                    )
                        .compose(connectivityTransformer(this, FontFamily.MONTSERRAT))
                        .doOnSubscribe {
                            // Changes the loader's text, after the configured delay, when the
                            // activation call starts; nothing happens if the loader screen is not
                            // showing.
                            updateLoader(
                                this,
                                getString(R.string.please_see_pump_display_for_next_steps),
                                resources.getInteger(R.integer.mobile_pay_blocking_pump_message_delay_ms).toLong()
                            )
                        }
                        .observeOn(Schedulers.io())
                        .flatMap<MobilePayArgs2> { response ->
                            when (response.Error.ID) {
                                // Error ID 0 passes the original transaction on unchanged.
                                0 -> Single.just<MobilePayArgs2>(transaction)
                                // Error ID 233 shows the server message with an OK button that
                                // backs out; any other non-zero ID becomes a ZiplineException.
                                233 -> Single.error<MobilePayArgs2>(
                                    MobilePayErrorException(
                                        response.Error.Message,
                                        ActionButton(getString(R.string.okay)) { onBackPressed() }
                                    )
                                )
                                else -> Single.error<MobilePayArgs2>(ZiplineException(response.Error.Message))
                            }
                        }
                } else {
                    // Too far from the store shows a message whose button starts a new pay run,
                    // which asks for the location again.
                    Single.error<MobilePayArgs2>(
                        MobilePayErrorException(
                            getString(R.string.store_out_of_range),
                            ActionButton(getString(R.string.refresh_location)) { onPayClicked() }
                        )
                    )
                }
            } ?: Single.error<MobilePayArgs2>(
                MobilePayErrorException(
                    getString(R.string.unable_to_get_location),
                    ActionButton(getString(R.string.try_again)) { onPayClicked() }
                )
            )
        }

    /**
     * Reads the saved zipline sessions, drops nulls, maps them into a report request and sends
     * only its first query.
     */
    private fun transactionReport(key: String): Single<TransactionResultsResponse> =
        getZiplineInstances()
            .map { instances -> instances.filterNotNull() }
            .subscribeOn(Schedulers.io())
            .flatMap { transactionList ->
                requestTransactionReport(TransactionResultsWithMaxRow(ZiplineInstanceMapper.apply(transactionList)).Querys[0], key)
            }
            .observeOn(Schedulers.io())

    /**
     * A missing or non-zero Error block fails with a ZiplineException carrying whatever message is
     * present.
     */
    private fun requestTransactionReport(row: TransactionWithMaxRow, key: String): Single<TransactionResultsResponse> =
        ziplineService.getTransactionReport(key, row)
            .compose(connectivityTransformer(this))
            .flatMap { response ->
                if (response.Error?.ID == 0) {
                    Single.just(response)
                } else {
                    Single.error<TransactionResultsResponse>(ZiplineException(response.Error?.Message))
                }
            }

    /**
     * Every helper here starts MobilePayActivity itself with an action and extras, so onNewIntent
     * in the running instance picks the fragment to show.
     */
    companion object {

        fun welcomeIntent(): Intent = intent(Screen.WELCOME)

        /**
         * Loader text and its delay travel as extras; the default delay is 0 ms.
         */
        internal fun showLoader(context: Context, text: String? = null, delay: Long = 0L) {
            context.startActivity(loaderIntent(context, text, delay))
        }

        private fun loaderIntent(context: Context, text: String?, delay: Long): Intent {
            val bundle = Bundle()
            bundle.putString("loaderText", text)
            bundle.putLong("loaderTextDelayInMs", delay)
            return intent(Screen.LOADER, bundle)
        }

        /**
         * Looks the loader fragment up by its action tag; returns null when it is not present.
         */
        private fun updateLoader(activity: AppCompatActivity, text: String?, delay: Long): Unit? =
            (activity.supportFragmentManager.findFragmentByTag(Action.LOADER_ACTION.action) as? MobilePayLoaderFragment)
                ?.updateLoaderText(text, delay)

        private fun showMessage(activity: MobilePayActivity, message: String?, button: ActionButton?) {
            activity.startActivity(messageIntent(activity, message, button))
        }

        /**
         * Only the button text goes into the bundle; the button's action cannot be put into a
         * Bundle, so it is stored on the activity's onAction, and no button or no action leaves a
         * no-op.
         */
        private fun messageIntent(activity: MobilePayActivity, message: String?, button: ActionButton?): Intent {
            val bundle = Bundle()
            bundle.putString("message", message)
            if (button != null) {
                bundle.putString("buttonText", button.text)
                activity.onAction = button.action ?: {}
            } else {
                activity.onAction = {}
            }
            return intent(Screen.MESSAGE, bundle)
        }

        /**
         * The email and error extras may be null; ziplineLogin passes a null email and the
         * previous attempt's error text.
         */
        internal fun showLogin(context: Context, email: String?, error: String?) {
            context.startActivity(loginIntent(context, email, error))
        }

        private fun loginIntent(context: Context, email: String?, error: String?): Intent {
            val bundle = Bundle()
            bundle.putString("email", email)
            bundle.putString("error", error)
            return intent(Screen.LOGIN, bundle)
        }

        private fun showStores(context: Context, stores: List<Store>, key: String) {
            context.startActivity(storesIntent(stores, key))
        }

        /**
         * Stores go in as a Parcelable array, so Store must be Parcelable.
         */
        private fun storesIntent(stores: List<Store>, key: String): Intent {
            val bundle = Bundle()
            bundle.putParcelableArray("stores", stores.toTypedArray())
            bundle.putString("ziplineKey", key)
            return intent(Screen.PICK_STORE, bundle)
        }

        private fun showTransaction(context: Context, transaction: MobilePayArgs2, key: String) {
            context.startActivity(transactionIntent(transaction, key))
        }

        /**
         * The transaction state is a Parcelable, read back by the transaction fragment from these
         * extras.
         */
        private fun transactionIntent(transaction: MobilePayArgs2, key: String): Intent {
            val bundle = Bundle()
            bundle.putParcelable("transaction", transaction)
            bundle.putString("ziplineKey", key)
            return intent(Screen.TRANSACTION, bundle)
        }

        /**
         * Intents are built from the application instance, and a null bundle leaves the intent
         * without extras.
         */
        private fun intent(screen: Screen, bundle: Bundle? = null): Intent =
            Intent(AllPointRewardsApplication.instance, MobilePayActivity::class.java).setAction(
                when (screen) {
                    Screen.WELCOME -> Action.WELCOME_SCREEN_ACTION.action
                    Screen.LOADER -> Action.LOADER_ACTION.action
                    Screen.MESSAGE -> Action.MESSAGE_ACTION.action
                    Screen.PICK_STORE -> Action.PICK_STORE_ACTION.action
                    Screen.LOGIN -> Action.LOGIN_ACTION.action
                    Screen.TRANSACTION -> Action.TRANSACTION_ACTION.action
                }
            ).apply {
                if (bundle != null) {
                    putExtras(bundle)
                }
            }

        /**
         * Each screen maps to exactly one Action in intent().
         */
        enum class Screen {
            WELCOME,
            LOADER,
            MESSAGE,
            PICK_STORE,
            LOGIN,
            TRANSACTION
        }

        /**
         * Each action string is both the intent action and the fragment tag.
         */
        enum class Action(val action: String) {
            WELCOME_SCREEN_ACTION("com.evrovia.ontherun.view.mobilePay.mobilePayV2.action.WELCOME_SCREEN"),
            LOADER_ACTION("com.evrovia.ontherun.view.mobilePay.mobilePayV2.action.LOADER"),
            MESSAGE_ACTION("com.evrovia.ontherun.view.mobilePay.mobilePayV2.action.MESSAGE"),
            PICK_STORE_ACTION("com.evrovia.ontherun.view.mobilePay.mobilePayV2.action.PICK_STORE"),
            LOGIN_ACTION("com.evrovia.ontherun.view.mobilePay.mobilePayV2.action.LOGIN"),
            TRANSACTION_ACTION("com.evrovia.ontherun.view.mobilePay.mobilePayV2.action.TRANSACTION");

            companion object {
                /**
                 * Matches case-insensitively; a null or unknown action throws
                 * NullPointerException.
                 */
                fun fromAction(action: String?): Action =
                    values().firstOrNull { it.action.equals(action, true) }
                        ?: throw NullPointerException("Intent Action Could Not Be Found")
            }
        }

        /**
         * ADD is used for the first fragment of a fresh start, REPLACE for every later or restored
         * screen.
         */
        enum class FragmentMode {
            ADD,
            REPLACE
        }
    }
}
