/*
 * Shows one linked reward card built from the CardData in its arguments: description, image,
 * copyable number, replace or add-physical rows for zipline payment cards, a web link, a support
 * phone and a status line. onViewCreated reads the card and creates the CardsService, so the
 * menu's unlink action depends on it having run first. Unlink calls deleteCard with the card's
 * guid and shows progress while the request runs. On success it finishes the hosting activity, and
 * errors go to the activity's general error handler. The subscription is kept in a
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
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
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import app.common.generalErrorHandler
import app.option.Option
import app.option.toNullable
import app.share.AppException
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.CardsService
import com.evrovia.allpointsrewards.view.dialogs.fragmentConnectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.ensureHttps
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.ontherun.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale

/** Modify an Activated Card Fragment View */
class ModifyRewardCardFragment : Fragment() {
  /**
   * Stays null until onViewCreated builds it from the application's Retrofit instance.
   */
  private var cardsService: CardsService? = null
  /**
   * Assigned only when the CARD_DATA argument is present.
   */
  private lateinit var cardData: CardData
  /**
   * Holds the unlink subscription so onDestroyView can dispose it.
   */
  private val disposables = CompositeDisposable()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_modify_reward_card, container, false)
    // Without this call, onCreateOptionsMenu is never invoked and the unlink item never appears.
    setHasOptionsMenu(true)
    return view
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.modify_reward_menu, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.unlink_card -> {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(getString(R.string.unlink_card_title))
        builder.setMessage(R.string.unlink_card_message)
        // If cardsService is null, a Single.error takes its place, so that case still reaches the
        // same error handler below.
        builder.setPositiveButton(getString(R.string.unlink)) { _, _ ->
          var progressDialog: ProgressDialog? = null
          ((cardsService?.deleteCard(cardData.guid)
            ?.compose(fragmentConnectivityTransformer(this))
            ?: Single.error(Exception("cardsService is null")))
              .compose(singleSideEffects({
                // The indeterminate progress dialog is created inside the first side-effect
                // callback and dismissed by the second.
                progressDialog = ProgressDialog.show(
                  requireActivity(), "", getString(R.string.unlinking_with_ellipsis), true
                )
              }, {
                // Dismissal is skipped while the activity is finishing.
                if (!requireActivity().isFinishing) progressDialog?.dismiss()
              })))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ // onSuccess
              Toast.makeText(requireActivity(), getString(R.string.removed), Toast.LENGTH_LONG).show()
              // Finishing returns the result code set in onViewCreated to the caller.
              requireActivity().finish()
            }, { throwable -> // onError
              val option = Option.factory(throwable ?: AppException())
              val errorHandler = requireActivity().generalErrorHandler()
              option.toNullable()?.let { errorHandler(it) } ?: Option.empty<Throwable>()
            }).also { disposables.add(it) }
        }
        builder.setNegativeButton(getString(R.string.cancel), null)
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
      }
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The Registered ordinal becomes the activity's result code for any later finish, including
    // the one after a successful unlink.
    requireActivity().setResult(RegistrationState.Registered.ordinal)
    val application = requireActivity().application as AllPointRewardsApplication
    cardsService = application.oniNetwork.retrofit.create(CardsService::class.java)

    // If the argument is missing, none of the setup below runs and the layout keeps its XML
    // defaults.
    val parcelable = arguments?.getParcelable<CardData>("CARD_DATA")
    parcelable?.let { _cardData ->
      cardData = _cardData
      requireView().findViewById<TextView>(R.id.description).text = cardData.description

      // The image load is skipped for a null or blank mediaUrl; otherwise the URL is passed
      // through ensureHttps first.
      if (!cardData.mediaUrl.isNullOrBlank()) {
        GlideHelper
          .with(this)
          .load(ensureHttps(nullIfBlank(cardData.mediaUrl)))
          .into(requireView().findViewById<ImageView>(R.id.rewardCardImage))
      }

      requireView().findViewById<TextView>(R.id.barcodeNumber).also {
        it.text = cardData.number
        // Returning true consumes the long press, so no click is also dispatched.
        it.setOnLongClickListener {
          val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
          val clip = ClipData.newPlainText(getString(R.string.card), cardData.number)
          clipboard.setPrimaryClip(clip)
          Toast.makeText(requireContext(), getString(R.string.card_number_copied), Toast.LENGTH_SHORT).show()
          true
        }
      }

      // Lowercasing with Locale.ROOT makes the match case-insensitive on any device locale, so
      // "ZIPLINE_PAYMENT_CARD" matches. A null cardType falls to the else branch.
      when (cardData.cardType?.lowercase(Locale.ROOT)) {
        "zipline_payment_card" -> {
          // ACTIVE_CARD shows only the replace row and ACTIVE_DIGITAL shows only the add-physical
          // row. Both open the same fragment in fragment_container on the back stack, so Back
          // returns here. Any other status hides both rows.
          when (CardStatus.fromCardData(cardData)) {
            CardStatus.ACTIVE_CARD -> {
              requireView().findViewById<LinearLayout>(R.id.replace).visibility = View.VISIBLE
              requireView().findViewById<LinearLayout>(R.id.addPhysical).visibility = View.GONE
              requireView().findViewById<LinearLayout>(R.id.replace).setOnClickListener {
                val fragment = requireActivity().supportFragmentManager.beginTransaction()
                fragment.addReplaceRewardCardFragment(R.id.fragment_container, cardData)
                fragment.addToBackStack(null)
                fragment.commit()
              }
            }
            CardStatus.ACTIVE_DIGITAL -> {
              requireView().findViewById<LinearLayout>(R.id.addPhysical).visibility = View.VISIBLE
              requireView().findViewById<LinearLayout>(R.id.replace).visibility = View.GONE
              requireView().findViewById<Button>(R.id.linkPhysicalCardButton).setOnClickListener {
                val fragment = requireActivity().supportFragmentManager.beginTransaction()
                fragment.addReplaceRewardCardFragment(R.id.fragment_container, cardData)
                fragment.addToBackStack(null)
                fragment.commit()
              }
            }
            else -> {
              requireView().findViewById<LinearLayout>(R.id.replace).visibility = View.GONE
              requireView().findViewById<LinearLayout>(R.id.addPhysical).visibility = View.GONE
            }
          }
        }
        else -> {
          requireView().findViewById<LinearLayout>(R.id.replace).visibility = View.GONE
          requireView().findViewById<LinearLayout>(R.id.addPhysical).visibility = View.GONE
        }
      }

      //Links to important urls
      if (!cardData.link?.url.isNullOrBlank()) {
        // The row is shown only for a non-blank URL, and its label comes from the same link.
        requireView().findViewById<LinearLayout>(R.id.link).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.linkLabel).apply {
          text = cardData.link?.label
        }
        requireView().findViewById<LinearLayout>(R.id.link).setOnClickListener {
          // The link and url are read again at click time and checked for null before the web view
          // opens.
          cardData.link?.run {
            url?.let { url ->
              startActivity(WebViewActivity.createUrlIntent(url))
            }
          }
        }
      } else {
        requireView().findViewById<LinearLayout>(R.id.link).visibility = View.GONE
      }

      //Show customer service phone number if exists
      if (!cardData.internationalPhoneNumber.isNullOrBlank()) {
        requireView().findViewById<LinearLayout>(R.id.phone).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.phoneLabel).text = getString(R.string.customer_service)
        requireView().findViewById<LinearLayout>(R.id.phone).setOnClickListener {
          // ACTION_DIAL opens the dialer with the number pre-filled; it does not place the call.
          val intent = Intent(Intent.ACTION_DIAL)
            .setData(Uri.parse("tel:${cardData.internationalPhoneNumber}"))
          startActivity(intent)
        }
      } else {
        requireView().findViewById<LinearLayout>(R.id.phone).visibility = View.GONE
      }

      //Set card status icon and text
      CardStatus.fromCardData(cardData)?.let { cardStatus ->
        val colorInt = ContextCompat.getColor(requireActivity(), cardStatus.colorRes)
        // Status text and icon share one color, resolved once from the status's colorRes.
        requireView().findViewById<TextView>(R.id.linkStatus)?.run {
          setTextColor(colorInt)
          text = getString(cardStatus.descriptionRes)
        }

        //Set cardStatus Icon, color
        ContextCompat.getDrawable(requireActivity(), cardStatus.iconRes)?.let { iconDrawable ->
          DrawableCompat.wrap(iconDrawable).let { wrapped ->
            DrawableCompat.setTint(wrapped.mutate(), colorInt)
            // Tinting the mutated, wrapped copy keeps the tint from spreading to other uses of the
            // same drawable resource.
            requireView().findViewById<ImageView>(R.id.statusIcon).setImageDrawable(wrapped)
          }
        }

        //Set Status Alerts
        cardData.status?.apply {
          // The info line appears only when the status has text. A status URL also makes the line
          // clickable.
          text?.run {
            requireView().findViewById<TextView>(R.id.info).setTextColor(colorInt)
            requireView().findViewById<TextView>(R.id.info).text = text
            cardData.status?.apply {
              url?.run {
                requireView().findViewById<TextView>(R.id.info)?.apply {
                  isClickable = true
                  // The listener receives the fragment's view so it can start the web view from
                  // that view's context.
                  setOnClickListener(StatusUrlClickListener(url, colorInt, this@ModifyRewardCardFragment, view))
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * This clears pending unlink requests; the fragment keeps no view references to release.
   */
  override fun onDestroyView() {
    // Clearing disposes the pending unlink request, and the container can still accept new
    // subscriptions if the view is recreated.
    disposables.clear()
    super.onDestroyView()
  }

  companion object {
    /**
     * Used as the fragment tag when the card fragment is added to a transaction.
     */
    val tag = "modify_reward_card"

    /**
     * The card is stored under "CARD_DATA", the same key onViewCreated reads.
     */
    fun newInstance(cardData: CardData): ModifyRewardCardFragment {
      val fragment = ModifyRewardCardFragment()
      val args = Bundle()
      args.putParcelable("CARD_DATA", cardData)
      fragment.arguments = args
      return fragment
    }
  }
}
