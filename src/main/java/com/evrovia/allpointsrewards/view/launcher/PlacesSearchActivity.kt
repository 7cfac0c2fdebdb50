/*
 * Runs a place search screen that returns a result: with an empty query it lists up to five recent
 * saved picks, and otherwise it queries the autocomplete service and lists route, political and
 * postal-code predictions. Each text edit pushes a new request observable into two
 * BehaviorSubjects. onCreate wires the subjects, and onStart subscribes to them, so the pipeline
 * lives only between onStart and onStop and resumes from the latest query after a restart. The
 * first location chosen, by tapping a row or by the keyboard search action taking the top entry,
 * is returned as title and reference extras and saved to history on an IO thread, and then the
 * activity finishes.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.share.AppException
import app.common.generalErrorHandler
import app.option.Option
import app.option.toNullable
import com.evrovia.allpointsrewards.model.AutocompleteService
import com.evrovia.allpointsrewards.model.PlaceAutocompleteData
import com.evrovia.allpointsrewards.model.database.AutocompleteLocationItem
import com.evrovia.allpointsrewards.model.database.LocationItem
import com.evrovia.allpointsrewards.model.database.PreviousLocationItem
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.changeStatusBarColor
import com.evrovia.allpointsrewards.view.getTintedDrawableOrNull
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.getDialogMaybe
import com.evrovia.allpointsrewards.view.registrationScreen.countries.SimpleTextWatcher
import com.evrovia.ontherun.R
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Serves as its own SessionProvider and ConnectivityHost by exposing toolbarMixin and
 * connectivityMixin, both assigned near the start of onCreate.
 */
class PlacesSearchActivity : AppCompatActivity(), SessionProvider, ConnectivityHost {

    private lateinit var universalListAdapter: ItemAdapter
    private lateinit var closeIcon: MenuItem
    private var historyIcon: Drawable? = null
    private var pinIcon: Drawable? = null
    private lateinit var onStartDisposable: Disposable
    /**
     * Emits once per keyboard search action and is used only as the sampler for
     * locationItemListObservable in onStart.
     */
    private lateinit var searchButtonObservable: PublishSubject<Unit>
    private lateinit var initialLocationItemListObservable: Observable<List<LocationItem>>
    /**
     * Holds the latest query as an observable that emits the request observable, possibly after a
     * delay. It starts with the history list, so rows appear before any typing.
     */
    private lateinit var searchTextObservable:
        BehaviorSubject<Observable<Observable<List<LocationItem>>>>
    /**
     * Uses switchOnNext over searchTextObservable, so a newer query drops a pending delayed one. A
     * request is subscribed only for text left unchanged for 300 ms.
     */
    private lateinit var autocompleteTextObservable: Observable<Observable<List<LocationItem>>>
    /**
     * Holds the latest request observable without the delay. The search action reads it, so
     * pressing search right after typing does not wait the 300 ms.
     */
    private lateinit var locationItemListObservable: BehaviorSubject<Observable<List<LocationItem>>>

    override lateinit var toolbarMixin: ToolbarHolder

    override lateinit var connectivityMixin: ConnectivityState

    private lateinit var cardsService: AutocompleteService

    private lateinit var placeSearchEditText: PlaceSearchEditText

    /**
     * Builds a new query on each read. The map reads historyIcon only when rows arrive, after
     * onStart subscribes, so reading the getter in onCreate before historyIcon is assigned still
     * yields tinted icons.
     */
    private val previousLocationItems: Single<List<LocationItem>>
        get() = AllPointRewardsApplication
            .getInstance()
            .volatileDatabase
            .previousLocationItemDao()
            .getLatestItems(5)
            .map<List<LocationItem>> { previousLocationItemList ->
                previousLocationItemList
                    .map { previousLocationItem ->
                        previousLocationItem.copy(icon = historyIcon)
                    }
            }
            .subscribeOn(Schedulers.io())

    override fun finish() {
        super.finish()
        // This fade-out pairs with the fade-in applied in launch.
        overridePendingTransition(R.anim.fade_activity_out, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.places_search_activity)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin(block = {
            toolbar.setNavigationIcon(getTintedDrawableOrNull(R.drawable.ic_arrow_back, R.color.black_54))
        })
        // Clearing the text fires afterTextChanged with an empty string, which brings back the
        // history list.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_clearSearch ->
                    placeSearchEditText.setText("")
            }
            true
        }

        connectivityMixin = ConnectivityState(this)

        val autocompleteServiceType = AutocompleteService::class.java
        cardsService = AllPointRewardsApplication.getInstance().oniNetwork
            .retrofit
            .create(autocompleteServiceType)

        searchButtonObservable = PublishSubject.create()
        initialLocationItemListObservable = previousLocationItems.toObservable()
        // Both subjects start from the same history query, so the list and the search action have
        // items before any text is entered.
        searchTextObservable = BehaviorSubject.createDefault(
            Observable.just(initialLocationItemListObservable)
        )
        autocompleteTextObservable = Observable.switchOnNext(searchTextObservable)

        locationItemListObservable = BehaviorSubject.createDefault(
            initialLocationItemListObservable
        )

        onStartDisposable = CompositeDisposable()

        // These icons are tinted once here, and the row mappings read the fields later, when
        // results arrive.
        pinIcon = getTintedDrawableOrNull(R.drawable.ic_pin, R.color.black_54)
        historyIcon = getTintedDrawableOrNull(R.drawable.ic_history, R.color.black_54)

        placeSearchEditText = findViewById<PlaceSearchEditText>(R.id.search)!!.apply {
            // The callback given to setOnKeyPreIme cancels the search and closes the screen.
            setOnKeyPreIme {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }

        val listView = findViewById<RecyclerView>(R.id.list_view)!!
        // With no animator, replacing the whole list on each query shows no item animations.
        listView.itemAnimator = null
        universalListAdapter = ItemAdapter()
        listView.adapter = universalListAdapter

        changeStatusBarColor(
            ContextCompat.getColor(this, R.color.primaryDark),
            ContextCompat.getColor(this, R.color.primary),
            100
        )

        placeSearchEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                val newText = editable.toString()
                // Empty text reloads history, and any other text calls the service.
                val locationItemsSingle: Single<List<LocationItem>>? = when {
                    newText.isEmpty() -> previousLocationItems
                    else -> fetchAutocomplete(newText)
                        ?.map<List<LocationItem>> { (_, predictions) ->
                            predictions
                                ?.filter {
                                    // Predictions without types, or with none of these three
                                    // types, are dropped.
                                    val types = it?.types
                                    types != null && (types.contains("route")
                                        || types.contains("political")
                                        || types.contains("postal_code"))
                                }
                                ?.mapNotNull { prediction ->
                                    prediction?.let { (_, reference, terms) ->
                                        AutocompleteLocationItem().apply {
                                            id = reference.orEmpty()   // each pick keeps its own history entry
                                            this.reference = reference
                                            icon = pinIcon
                                            // Joins the values of the first two non-null terms;
                                            // for example, terms Main St, Springfield, IL give
                                            // Main St, Springfield. A blank result becomes null.
                                            title = terms
                                                ?.filterNotNull()
                                                ?.take(2)
                                                ?.map { it.value }
                                                ?.joinToString(", ")
                                                ?.nullIfBlank()
                                        }
                                    }
                                }
                                ?.toList()
                                ?: emptyList()
                        }
                }

                // Shared so the list and the search button work on the same request.
                val locationItemsObservable = locationItemsSingle
                    ?.retry(2)
                    ?.toObservable()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.doOnError { throwable ->
                        val error = Option.just(throwable ?: AppException())
                        // Reached once the Single has failed three times, the first try plus two
                        // retries. replay(1) then keeps the last list or error for each later
                        // subscriber.
                        val handler = this@PlacesSearchActivity.generalErrorHandler()
                        error.toNullable()?.let(handler) ?: Option.empty<Throwable>()
                    }
                    ?.replay(1)
                    ?.autoConnect()

                // Empty text is emitted at once, so history shows immediately. Other text waits
                // 300 ms, and a keystroke within that time replaces it through switchOnNext before
                // the request is ever subscribed.
                val delayedAutocompleteObservable =
                    Observable.just<Observable<List<LocationItem>>>(locationItemsObservable).let {
                        when {
                            newText.isEmpty() -> it
                            else -> it.delay(300, TimeUnit.MILLISECONDS)
                        }
                    }
                searchTextObservable.onNext(delayedAutocompleteObservable)

                // This undelayed copy is for the search action, which subscribes to it only when
                // pressed.
                locationItemsObservable?.let { locationItemListObservable.onNext(it) }
                // The clear action is shown only while there is text.
                closeIcon.isVisible = newText.isNotEmpty()
            }
        })
        // Returning true only for IME_ACTION_SEARCH consumes that action, and other actions keep
        // their default handling.
        placeSearchEditText.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchButtonObservable.onNext(Unit)
                return@OnEditorActionListener true
            }
            false
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        val navigatedUp = super.onSupportNavigateUp()
        overridePendingTransition(R.anim.fade_activity_out, 0)
        return navigatedUp
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.place_search_menu, menu)
        // afterTextChanged reads closeIcon, so it must be set here before any text change.
        closeIcon = menu.findItem(R.id.action_clearSearch)
        return true
    }

    override fun onResume() {
        super.onResume()

        // Requests the soft keyboard 200 ms after each resume, posted on the search field.
        placeSearchEditText.postDelayed({
            val inputMethodManagerContextObject = getSystemService(Context.INPUT_METHOD_SERVICE)
            val inputMethodManager = inputMethodManagerContextObject as InputMethodManager
            inputMethodManager.showSoftInput(placeSearchEditText, 0)
        }, 200)
    }

    override fun onStart() {
        super.onStart()
        // Merges row clicks and search actions. take(1) keeps only the first location, after which
        // the chain stores it and completes.
        onStartDisposable = Observable.merge<LocationItem>(
                autocompleteTextObservable
                    .switchMap(LocationItemsIdentity::passThrough)
                    .retry(2)
                    .observeOn(AndroidSchedulers.mainThread())
                    .switchMap { locationItems: List<LocationItem> ->
                        val itemList = locationItems.map {
                            AutocompleteRow(
                                it.icon!!,
                                it.title!!
                            )
                        }
                        // Each new list replaces the rows, and switchMap drops the click listeners
                        // of the previous list.
                        universalListAdapter.submitItems(itemList)
                        // A click on a row emits the location item shown in it.
                        Observable.merge(itemList.zip(locationItems) { itemDisplay, item ->
                            itemDisplay.clickEvents
                                .map(ItemMapper(item))
                        })
                    },
                // The search button picks the first item of the latest list.
                locationItemListObservable
                    .sample(searchButtonObservable, true)
                    .switchMap(SearchItemsIdentity::passThrough)
                    .retry(2)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapMaybe { locationItems: List<LocationItem> ->
                        val item = locationItems.firstOrNull()
                        // An empty list shows a dialog whose answer maps to an empty Maybe, so
                        // nothing is picked and the chain keeps waiting. Because sample forwards
                        // only a list set since the previous press, pressing again without new
                        // text emits nothing.
                        when {
                            item != null -> Maybe.just(item)
                            else -> getDialogMaybe(
                                    title = "",
                                    message = getString(R.string.no_locations_found),
                                    positive = getString(R.string.ok)
                                )
                                .flatMap(EmptyResultMapper)
                        }
                    }
            )
            .take(1)
            .flatMapCompletable { location ->
                val reference = location.reference!!
                val title = location.title!!
                setResult(
                    Activity.RESULT_OK,
                    Intent()
                        .putExtra("title", title)
                        .putExtra("reference", reference)
                )
                val item = PreviousLocationItem(
                    id = location.id,
                    reference = reference,
                    title = title,
                    epoch = System.currentTimeMillis()
                )
                // Runs the insert on an IO thread. A failed insert completes anyway, so the result
                // set above is still returned and the activity finishes.
                Completable.fromAction(InsertLocationAction(item))
                    .subscribeOn(Schedulers.io())
                    .onErrorComplete()
            }
            .doOnComplete { finish() }
            .subscribe(NoOpAction) { throwable ->
                val error = Option.just(throwable ?: AppException())
                // Errors reaching here go to the general handler with a block that cancels the
                // result and closes the screen.
                val handler = generalErrorHandler {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
                error.toNullable()?.let(handler) ?: Option.empty<Throwable>()
            }
    }

    override fun onStop() {
        super.onStop()
        // Ends clicks, search actions and pending requests. onStart rebuilds the chain, and the
        // subjects replay the latest query.
        onStartDisposable.dispose()
    }

    private fun fetchAutocomplete(input: String): Single<PlaceAutocompleteData> {
        val placesKey = getString(R.string.google_places_key)
        // Passes the user text and the key from resources, then applies connectivityTransformer
        // with this activity as host.
        return cardsService.getAutocomplete(input, key = placesKey)
            .compose(connectivityTransformer(this))
    }

    /**
     * Turns the no-results dialog's answer into no item at all.
     */
    private object EmptyResultMapper : Function<Unit, Maybe<Nothing>> {
        override fun apply(t: Unit): Maybe<Nothing> = Maybe.empty()
    }

    /**
     * Serves as an identity mapper for switchMap, so each new request observable replaces the one
     * being listened to.
     */
    private object LocationItemsIdentity {

        fun passThrough(locationItemsObservable: Observable<List<LocationItem>>):
            Observable<List<LocationItem>> {
                return locationItemsObservable
            }
    }

    /**
     * Maps each click Unit from a row to the item that row was built from.
     */
    private class ItemMapper(private val item: LocationItem) : Function<Unit, LocationItem> {

        override fun apply(t: Unit): LocationItem = item
    }

    /**
     * Completion needs no action, since doOnComplete already finishes the activity.
     */
    private object NoOpAction : Action {
        override fun run() {
        }
    }

    /**
     * Writes one history entry; the Completable in onStart runs it on an IO thread.
     */
    private class InsertLocationAction(private val item: PreviousLocationItem) : Action {
        override fun run() {
            AllPointRewardsApplication.getInstance()
                .volatileDatabase
                .previousLocationItemDao()
                .insertLocationItem(item)
        }
    }

    /**
     * Works as the same identity as LocationItemsIdentity, used on the search-action path.
     */
    private object SearchItemsIdentity {

        fun passThrough(locationItemsObservable: Observable<List<LocationItem>>):
            Observable<List<LocationItem>> {
                return locationItemsObservable
            }
    }

    companion object {

        /**
         * Derived from this class name and masked to 16 bits, since startActivityForResult
         * rejects request codes above 0xffff.
         */
        private val Activity.requestCode: Int get() = PlacesSearchActivity::class.java.name.hashCode() and 0xffff

        /**
         * Starts this screen for a result and returns the request code so the caller can match it
         * in onActivityResult. A class-name hash of 0x12345678, for example, gives 0x5678.
         */
        fun launch(activity: Activity): Int {
            val requestCode = activity.requestCode
            val placesSearchIntent = Intent(
                AllPointRewardsApplication.getInstance(),
                PlacesSearchActivity::class.java
            )
            activity.startActivityForResult(placesSearchIntent, requestCode)
            activity.overridePendingTransition(R.anim.fade_activity_in, 0)
            return requestCode
        }
    }
}
