/*
 * Shows the steps of a mobile pay flow as one RecyclerView list, with one row type each for store
 * location, payment card, pump number and a continue button, all driven by the shared payCards
 * list. Location rows fetch nearby stores once from the device location through ziplineService and
 * keep the results in their LocationPick. They then show a static map of the chosen store, or an
 * error card that retries when tapped. Edits to the pump number and finished lookups re-run
 * payCards.isAllCardsValid(), which sets the ToggleItem that enables Continue. Continue gathers
 * the selections and opens PayLoginDialog.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.evrovia.allpointsrewards.core.config.storeRadius
import com.evrovia.allpointsrewards.core.config.ziplineMerchantId
import com.evrovia.allpointsrewards.model.FindStores
import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.model.saveZiplineStores
import com.evrovia.allpointsrewards.view.convertDistances
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.getStringResource
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.selectLocation.SelectLocationActivity
import com.evrovia.ontherun.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.callbacks.ActivityException
import app.callbacks.CallbackHost
import app.callbacks.activityHost
import app.callbacks.askLocationRequiredSingle
import app.prefs.AppPreferences
import app.config.UnitConverter

/**
 * The items in payCards are changed in place (locations, selectedIndex, value, checked), so the
 * caller's objects always reflect what the user picked. hasLocationMixin supplies the activity for
 * strings, system services and navigation, and title is inserted into the no-store error text.
 */
class PayCardsAdapter(
    private val hasConnectivityMixin: ConnectivityHost,
    private val hasLocationMixin: CallbackHost,
    private val title: String,
    private val location: PayActivity.Companion.Location, private val ziplineService: ZiplineService,
   private val payCards: List<PayItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One message pair is shared by every location row and holds whatever the latest failed or
     * empty lookup set. It is empty until then and is read only by bindLocationError.
     */
    private var errorMessage: String = ""
    private var subMessage: String? = null
    /**
     * Keyed by adapter position, not by item. True means a lookup for that row has started, and
     * false or a missing key means the next bind will start one.
     */
    private val loadingStates: MutableMap<Int, Boolean> = HashMap()

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        private const val ADD_CARD_LIST_TYPE = -1
        private const val LOCATION_ITEM_TYPE = 0
        private const val PAYMENT_CARD_ITEM_TYPE = 1
        private const val PUMP_ITEM_TYPE = 2
        private const val CONTINUE_ITEM_TYPE= 3
    }

    class ContinueCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val continueButton: Button = itemView.findViewById(R.id.action_continue)
    }

  fun getLocation()= location

    fun getTitle()=title

  /**
   * Recomputes every ToggleItem's checked flag and redraws only rows whose flag changed.
   * refreshPosition calls back into this method, but the second pass finds nothing changed, so it
   * stops. Example: checked false and all cards now valid gives true, then refreshPosition(index),
   * then no change, then notifyItemChanged(index).
   */
  private  fun refreshContinueItems(){
        payCards.forEachIndexed { index, payItem ->
            if (payItem is ToggleItem) {
                val oldChecked = payItem.checked
                payItem.checked = payCards.isAllCardsValid()
                if(oldChecked!=payItem.checked){
                    refreshPosition(index)
                }
            }
        }
    }

    /**
     * Empties each LocationPick's store list and resets its flag, so rebinding routes it back into
     * startLocationLookup for a fresh search.
     */
    fun clearSelections() {
        payCards.forEachIndexed { index, payItem ->
            if(payItem is LocationPick){
                loadingStates[index]=false
                payItem.locations.clear()
                refreshPosition(index)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            LOCATION_ITEM_TYPE -> LocationCardHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.pay_location_item, parent, false)
            )
            PAYMENT_CARD_ITEM_TYPE -> PaymentCardHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.payment_item, parent, false)
            )
            PUMP_ITEM_TYPE -> PumpCardHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.pump_item, parent, false)
            )
            CONTINUE_ITEM_TYPE -> ContinueCardHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.continue_item, parent, false)
            )
            else -> null
        }!!
    }

    /**
     * number is the adapter position of a LocationPick, and locationId indexes its locations. If
     * that position holds another item type, the row is only redrawn.
     */
    fun selectLocation(locationId: Int, number: Int) {
        val locationPick = payCards[number]
        if (locationPick is LocationPick) {
            locationPick.selectedIndex = locationId
        }
        notifyItemChanged(number)
    }

    /**
     * Picks one of three states from the store list and the loading flag. An empty list with no
     * lookup started begins one. An empty list after a lookup has started shows the error card,
     * because the flag stays true when a lookup ends with no stores. Any stores show the
     * selection.
     */
    private fun bindLocationCard(locationCardHolder: LocationCardHolder?, locationItem: LocationPick, number:Int) {
        val locationLoading = loadingStates[number]?:false
        // Stores an explicit false for a position seen for the first time.
        if(loadingStates[number]==null){
            loadingStates[number]=false
        }
      if (locationItem.locations.isEmpty() && !locationLoading) {
          startLocationLookup(locationCardHolder, locationItem,number)
      }else if(locationItem.locations.isEmpty() && locationLoading){
          bindLocationError(locationCardHolder,number)
      }else{
          bindLocationSelected(locationCardHolder, locationItem,number)
      }

    }
    /**
     * Re-evaluates the continue toggle before redrawing the row. Any Throwable from either step is
     * printed and dropped so it does not reach the Rx subscriber or click listener that called
     * here.
     */
    private fun refreshPosition(number: Int){
        try{
            refreshContinueItems()
            notifyItemChanged(number)

        }catch (e: Throwable){
            e.printStackTrace()
        }
    }

    /**
     * Shows the shared messages, and the sub message is hidden when null or blank. Tapping the
     * error sets the flag back to false and rebinds, which starts a new lookup.
     */
    private fun bindLocationError(locationCardHolder: LocationCardHolder?, number:Int) {
        locationCardHolder?.locationError?.visibility=View.VISIBLE
        locationCardHolder?.locationErrorMessage?.visibility = View.VISIBLE
        locationCardHolder?.locationErrorMessage?.text = errorMessage
        locationCardHolder?.locationErrorSubMessage?.visibility = if(subMessage.isNullOrBlank()) View.GONE else View.VISIBLE
        locationCardHolder?.locationErrorSubMessage?.text = subMessage
        locationCardHolder?.locationSelection?.visibility = View.INVISIBLE
        locationCardHolder?.locationError?.setOnClickListener {
            loadingStates[number]=false
            refreshPosition(number)
        }
    }

    /**
     * The casts rely on getItemViewType having derived the holder's type from the same payCards
     * entry at this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val payItem = payCards[position]
        when (holder.itemViewType) {
            LOCATION_ITEM_TYPE -> {

                bindLocationCard(holder as LocationCardHolder, payItem as LocationPick, position)
            }
            PAYMENT_CARD_ITEM_TYPE -> bindPaymentCard(holder as PaymentCardHolder, payItem as CardOption)
            PUMP_ITEM_TYPE -> bindPumpCard(holder as PumpCardHolder, payItem as SlotNumber)
            CONTINUE_ITEM_TYPE-> bindContinueButton(holder as ContinueCardHolder,payItem as ToggleItem)
        }
    }

    class LocationCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val locationLoading: View = itemView.findViewById(R.id.locationLoading)
        val locationError: View = itemView.findViewById(R.id.locationError)
        val locationErrorMessage: TextView = itemView.findViewById(R.id.locationErrorMessage)
        val locationErrorSubMessage: TextView = itemView.findViewById(R.id.locationErrorSubMessage)
        val locationSelection: View= itemView.findViewById(R.id.locationSelection)
        val textView: TextView = itemView.findViewById(R.id.text)
        val mapView: MapView =itemView.findViewById(R.id.map)
        val editLayout: FrameLayout = itemView.findViewById(R.id.edit)
        val editText: TextView = itemView.findViewById(R.id.editText)
    }



    /**
     * The text comes from a format resource filled with the store id and name. The map is created
     * on every bind with no saved state, and gestures and toolbar are off, so it is only a
     * preview.
     */
    private fun bindLocationDetails(locationCardHolder: LocationCardHolder?, selectedLocation: StoreLocation) {
        locationCardHolder?.textView?.text = hasLocationMixin.activityHost.getString(R.string.string_end_line_string, selectedLocation.id, selectedLocation.name)
        locationCardHolder?.mapView?.onCreate(null)
        locationCardHolder?.mapView?.getMapAsync { googleMap ->
            val uiSettings = googleMap.uiSettings
            uiSettings.isMapToolbarEnabled = false


            googleMap.uiSettings.setAllGesturesEnabled(false)
            googleMap.setOnMapClickListener {  }
            // The camera centres 0.001 degrees of latitude north of the store at zoom 15, so the
            // marker sits just below the middle of the map.
            googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            LatLng(selectedLocation.latitude + 0.001, selectedLocation.longitude),
                            15f
                    )
            )

            val latLng = LatLng(selectedLocation.latitude, selectedLocation.longitude)
            val markerOptions = MarkerOptions()
            markerOptions.position(latLng)
            // Clearing first keeps a recycled holder from still showing the marker of the store it
            // showed before.
            googleMap.clear()
            googleMap.addMarker(markerOptions)
        }
    }

    class PumpCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pumpNumber: EditText = itemView.findViewById(R.id.pump_number)
    }

    class PaymentCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardImage: ImageView = itemView.findViewById(R.id.cardImage)
        val textView: TextView = itemView.findViewById(R.id.text)
    }

    private fun bindPaymentCard(paymentCardHolder: PaymentCardHolder?, cardOptionItem: CardOption) {
        paymentCardHolder?.cardImage?.setImageResource(cardOptionItem.cardId)
        paymentCardHolder?.textView?.text = cardOptionItem.cardName
    }

    /**
     * Pressing Done on the keyboard clears focus and hides the keyboard, and returning false
     * leaves the event to the default handling as well.
     */
    private fun bindPumpCard(pumpCardHolder: PumpCardHolder?, slotNumberItem: SlotNumber) {
        val inputMethodManager =
                hasLocationMixin.activityHost.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        pumpCardHolder?.pumpNumber?.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                view.clearFocus()
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
            false
        }
        pumpCardHolder?.pumpNumber?.addTextChangedListener(object : TextWatcher {
            // The text is parsed into SlotNumber.value, and blank text becomes 0 (for example ""
            // gives 0 and "7" gives 7). Validity is then re-checked so Continue enables or
            // disables while typing.
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                slotNumberItem.value = if (text.isBlank()) 0 else text.toInt()
                refreshContinueItems()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }
    /**
     * The location request, store search and saving run as one Single that starts when subscribed
     * here. The radius is storeRadius plus the location accuracy converted by
     * UnitConverter.metersToMiles. The pair passed down the chain keeps the device location next
     * to the response, and the loading view is visible only while the subscription is active.
     */
    @SuppressLint("CheckResult")
    private fun startLocationLookup(locationCardHolder: LocationCardHolder?, locationItem: LocationPick,number: Int) {
        // Set before anything else so any rebind while the request is running does not start a
        // second lookup.
        loadingStates[number]=true
        locationCardHolder?.locationError?.visibility=View.GONE
        locationCardHolder?.locationErrorMessage?.visibility = View.GONE
        locationCardHolder?.locationErrorSubMessage?.visibility = View.GONE
        locationCardHolder?.locationSelection?.visibility = View.INVISIBLE
        // A new empty list replaces the old one, so the results below are added to a list that
        // belongs to this lookup.
        locationItem.locations = arrayListOf()
        hasLocationMixin.askLocationRequiredSingle(60f, 10L)
                .flatMap { location ->
                    ziplineService
                            .findStores(
                                "",
                                FindStores(
                                    ziplineMerchantId,
                                    storeRadius + UnitConverter.metersToMiles(location.accuracy.toDouble()),
                                    location.latitude,
                                    location.longitude
                                )
                            )
                            .compose(connectivityTransformer(hasConnectivityMixin))
                            .map { findStores -> Pair(findStores, location) }
                }
                .subscribeOn(Schedulers.io())
                .flatMap { (findStoresResponse, location) ->
                    // stores are saved before the result is passed on
                    findStoresResponse.Stores?.let { saveZiplineStores(it) }?.toSingleDefault(Pair(findStoresResponse, location))
                            ?: Single.just(Pair(findStoresResponse, location))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(singleSideEffects({ locationCardHolder?.locationLoading?.visibility=View.VISIBLE  }, {  locationCardHolder?.locationLoading?.visibility=View.GONE }))
                .subscribe(
                    { (findStoresResponse, location) ->
                        if (findStoresResponse.Stores != null && findStoresResponse.Stores!!.isNotEmpty()) {
                            // Each store becomes a StoreLocation whose address joins street, then
                            // city, state and zip on a second line. Its distance is DistanceMiles
                            // followed by the localized miles word, passed through
                            // convertDistances. Every entry keeps the device location so Continue
                            // can send its accuracy.
                            locationItem.locations.addAll(
                                findStoresResponse.Stores!!.map { ziplineStore ->
                                    StoreLocation(
                                        ziplineStore.StoreName,
                                        ziplineStore.Street + "\n" + ziplineStore.City + ", " + ziplineStore.State + " " + ziplineStore.Zip,
                                        (ziplineStore.DistanceMiles.toString() + " " + hasLocationMixin.activityHost.getString(R.string.miles)).convertDistances(),
                                        ziplineStore.Latitude,
                                        ziplineStore.Longitude,
                                        ziplineStore.StoreID,
                                        ziplineStore.StoreCode,location
                                    )
                                })
                        } else {
                            // With no stores the list is left empty while the flag is still true,
                            // so the refresh below rebinds this row into the error card.
                            locationItem.locations.clear()
                            errorMessage = hasLocationMixin.activityHost.getString(R.string.no_location_error, title)
                            subMessage = hasLocationMixin.activityHost.getString(R.string.no_location_sub_error, getStringResource(R.string.program_name))
                        }
                        refreshPosition(number)
                    },
                    {throwable ->
                        locationItem.locations.clear()
                        // An ActivityException gets the location message, and any other error gets
                        // the service message. The sub message is cleared in both cases so an
                        // earlier no-store hint is not shown.
                        if (throwable is ActivityException) {
                           errorMessage = hasLocationMixin.activityHost.getString(R.string.unable_to_get_your_location)
                           subMessage = null
                       } else {
                           errorMessage = hasLocationMixin.activityHost.getString(R.string.zipline_error)
                           subMessage = null
                       }
                    refreshPosition(number)
                   }
                )
    }

    /**
     * Shows the chosen store and its map, and hides the error views left over from an earlier
     * failed lookup.
     */
    private fun bindLocationSelected(locationCardHolder: LocationCardHolder?, locationItem: LocationPick,number: Int) {
        locationCardHolder?.locationError?.visibility=View.GONE
        locationCardHolder?.locationErrorMessage?.visibility = View.GONE
        locationCardHolder?.locationErrorSubMessage?.visibility = View.GONE
        locationCardHolder?.locationSelection?.visibility = View.VISIBLE
        // locationPick must be a valid index into locations. It is set through selectLocation and
        // goes back to the first store when a new lookup finds fewer stores.
        if (locationItem.selectedIndex !in locationItem.locations.indices) locationItem.selectedIndex = 0
        val selectedLocationObj = locationItem.locations[locationItem.selectedIndex]
        bindLocationDetails(locationCardHolder, selectedLocationObj)
        // the location can only be changed when there is more than one to choose from
        fun editVisibility() = if (locationItem.locations.size > 1) View.VISIBLE else View.INVISIBLE
        locationCardHolder?.editLayout?.visibility = editVisibility()
        locationCardHolder?.editText?.visibility = editVisibility()
        // Opens the picker with the full store list, the current index and this row's adapter
        // position.
        locationCardHolder?.editLayout?.setOnClickListener {
            SelectLocationActivity.start(hasLocationMixin.activityHost, locationItem.locations, locationItem.selectedIndex, number, 0)
        }
       }




    override fun getItemCount(): Int = payCards.size

    /**
     * Maps each item's class to its row type, and any other class falls to ADD_CARD_LIST_TYPE.
     */
    override fun getItemViewType(position: Int): Int {
        return when(payCards[position]){
            is LocationPick -> {
                LOCATION_ITEM_TYPE
            }
            is CardOption -> {
                PAYMENT_CARD_ITEM_TYPE
            }
            is SlotNumber -> {
                PUMP_ITEM_TYPE
            }
            is ToggleItem ->{
                CONTINUE_ITEM_TYPE
            }
            else -> ADD_CARD_LIST_TYPE
        }
    }

    /**
     * The button's enabled state mirrors the toggle set by refreshContinueItems.
     */
    private fun bindContinueButton(continueHolder: ContinueCardHolder?, toggleItem: ToggleItem) {
        continueHolder?.continueButton?.isEnabled= toggleItem.checked
        continueHolder?.continueButton?.setOnClickListener {
            // Each value is taken from the first item of its type in payCards. If a type is
            // absent, its fields are passed to the dialog as null, alongside the adapter's
            // location and the stored email id.
            val locationItem = (payCards.find { it is LocationPick } as LocationPick?)
            val selectedLocationObj = locationItem?.locations?.get(locationItem.selectedIndex)
            val cardItem  =payCards.find { it is CardOption } as CardOption?
            val pumpItem  =payCards.find { it is SlotNumber } as SlotNumber?
            PayLoginDialog.show(hasLocationMixin.activityHost,this@PayCardsAdapter.location,cardItem?.cardName,pumpItem?.value,selectedLocationObj?.city,selectedLocationObj?.state,selectedLocationObj?.latitude,selectedLocationObj?.longitude, AppPreferences.mobilePayEmailId,selectedLocationObj?.location?.accuracy)
        }

    }
}
