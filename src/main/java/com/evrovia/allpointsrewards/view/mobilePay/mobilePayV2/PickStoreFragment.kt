/*
 * Shows the stores passed in the fragment arguments as cards in a ViewPager and sends a card
 * action back to the hosting activity as the matching Store. The host activity must implement both
 * TransactionListener and SelectionListener. onAttach captures the activity under both types, and
 * then onCreate reads the "stores" array and the "ziplineKey" string from the arguments.
 * onViewCreated turns each Store into a StoreCardItem and hands the list to setupPager, and
 * onItemAction later looks the card's id up in that same stores list.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.evrovia.allpointsrewards.model.PayTransactionType
import com.evrovia.allpointsrewards.model.Pos
import com.evrovia.allpointsrewards.model.Store
import com.evrovia.allpointsrewards.model.posName
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards.ItemActionListener
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards.SelectionListener
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards.setupPager
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards.StoreCardItem
import com.evrovia.ontherun.R

/**
 * Wrapper fragment for listing the stores passed in its arguments as pager cards.
 */
class PickStoreFragment : Fragment(), ItemActionListener {

  /**
   * Both callbacks hold the same host activity, seen through two interfaces; they are set in
   * onAttach, so touching them before then throws UninitializedPropertyAccessException.
   */
  private lateinit var pickStoreCallback: TransactionListener
  private lateinit var selectPumpCallback: SelectionListener

  /**
   * Null when the arguments carry no "stores" array; the card list then becomes empty and
   * onItemAction finds nothing.
   */
  private var stores: List<Store>? = null
  private lateinit var ziplineKey : String

  companion object {
    fun newInstance(bundle: Bundle?): PickStoreFragment {
      return PickStoreFragment().apply {
        arguments = bundle
      }
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // A failed cast is rethrown as a ClassCastException naming the activity, so a fragment with
    // the wrong host fails as soon as it attaches.
    try {
      pickStoreCallback = activity as TransactionListener
    } catch (e: Exception) {
      throw ClassCastException(activity.toString() + " must implement TransactionListener")
    }
    try {
      selectPumpCallback = activity as SelectionListener
    } catch (e: Exception) {
      throw ClassCastException(activity.toString() + " must implement SelectionListener")
    }
  }

  override fun onPause() {
    // Pump selections are ignored from here on
    selectPumpCallback.setIndexListener { }
    super.onPause()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // filterIsInstance drops any entry that is not a Store instead of failing, so a mixed array
    // yields only its Store entries.
    stores = arguments?.getParcelableArray("stores")?.filterIsInstance<Store>()
    ziplineKey = arguments?.getString("ziplineKey") ?: ""
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_mobile_pay_pick_store, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val cards: List<StoreCardItem> = stores?.map {
      StoreCardItem(
        getString(R.string.confirm_location),
        it.StoreID,
        it.StoreName,
        it.Street,
        "${it.City}, ${it.State} ${it.Zip}",
        it.Latitude,
        it.Longitude,
        it.posName == Pos.COMMANDER,
        it.supportedTransactionTypes
      )
    } ?: listOf()

    val pager = requireView().findViewById<ViewPager>(R.id.pager)
    setupPager(pager, childFragmentManager, cards, ziplineKey)
  }

  override fun onItemAction(storeCard: StoreCardItem, type: PayTransactionType, pump: Int?) {
    // Cards carry only the store id, so the full Store is recovered by matching StoreID; if no
    // store matches, the action is dropped and no callback is made.
    val store = stores?.find { it.StoreID == storeCard.id }
    if (store != null) {
      pickStoreCallback.onItemAction(store, type, pump)
    }
  }
}
