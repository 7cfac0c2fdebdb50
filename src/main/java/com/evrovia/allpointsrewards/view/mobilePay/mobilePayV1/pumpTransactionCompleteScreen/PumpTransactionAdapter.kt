/*
 * Drives the screen shown after a pump is authorized: row 0 shows the pump number with a cancel
 * button, and each later row shows one deal that can be marked as a favorite. Cancelling asks for
 * confirmation, then sends a cancel request over the network. A reply with a nonzero error ID
 * turns into a PayFailureException, which is shown in a dialog; any other error goes to the
 * activity's general error handler. Favorite changes write a copied deal back into the shared
 * deals array and report the deal's id to the caller. Rows bound during the first 750 ms after the
 * first deal bind slide and fade in, and the offset grows with position.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pumpTransactionCompleteScreen

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.CancelCardTransaction
import com.evrovia.allpointsrewards.model.CancelCardTransactionResponse
import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.model.v2Service.Deal
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.activityFor
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.dialogSideEffectsSingle
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.PayFailureException
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.ontherun.R
import app.common.generalErrorHandler
import app.share.AppException
import app.option.Option
import app.option.toNullable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * The deals array is changed in place by replaceDeal, so the caller that owns it sees favorite
 * changes. The activity behind hasConnectivityMixin supplies every resource, dialog and animation
 * used here.
 */
class PumpTransactionAdapter(
        private val hasConnectivityMixin: ConnectivityHost,
        private val transactionInfo: CancelCardTransaction,
        private val deals: Array<Deal>,
        private val onDealFavorite: (id: Int, isFavorite: Boolean) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Base slide distance in pixels. animateItem multiplies it by a factor that grows with the row
     * position.
     */
    private val offsetY: Float = (
            activityFor(hasConnectivityMixin).resources.getDimensionPixelSize(R.dimen.offset_y)
                    .toFloat())
    /**
     * Loaded once and shared by every row's entry animation.
     */
    private val interpolator: Interpolator = AnimationUtils.loadInterpolator(
            activityFor(hasConnectivityMixin),
            android.R.interpolator
                    .linear_out_slow_in
    )
    /**
     * Service that carries the cancel request, built from the application's Retrofit instance.
     */
    private val ziplineService = AllPointRewardsApplication.instance.ziplineNetwork.retrofit.create(ZiplineService::class.java)
    /**
     * Null until the first deal row is animated. After that it stays fixed, so later binds fall
     * outside the window and do not animate.
     */
    private var animationStartTime: Long? = null
    /**
     * Length of the entry-animation window and the longest single animation, in milliseconds.
     */
    private val animationDuration = 750.0

    /**
     * View types match getItemViewType: 0 is the pump header and 1 is a deal card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.pump_info_item, parent, false)
                PumpInfoViewHolder(itemView)
            }
            1 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.deal_favorite_item, parent, false)
                DealViewHolder(itemView)
            }
            else -> {
                val view = View(parent.context)
                PlaceholderViewHolder(view)
            }
        }
    }

    private fun bindPumpInfo(holder: PumpInfoViewHolder) {
        // The pump ID from the transaction is formatted into the authorized title.
        holder.pumpTitle.text = activityFor(hasConnectivityMixin).getString(R.string.pump_string_authorized, transactionInfo.Store.PumpID.toString())
        holder.pumpMessage.text = activityFor(hasConnectivityMixin).getString(R.string.please_select_fuel_grade_at_pump)
        // Cancelling takes two steps. This confirmation dialog cannot be dismissed by tapping
        // outside it, and its "no" button has no listener, so that choice just closes the dialog.
        holder.cancelButton.setOnClickListener {
            val alertDialogBuilder = AlertDialog.Builder(activityFor(hasConnectivityMixin))
            alertDialogBuilder.setMessage(activityFor(hasConnectivityMixin).getString(R.string.cancel_pump_message))
            // On "yes", dialogSideEffectsSingle shows a progress message while the request runs.
            // Results are observed on the main thread because both outcomes build dialogs.
            alertDialogBuilder.setPositiveButton(activityFor(hasConnectivityMixin).getString(R.string.yes)) { _, _ ->
                sendCancelTransaction(transactionInfo)
                        .compose(activityFor(hasConnectivityMixin).dialogSideEffectsSingle(activityFor(hasConnectivityMixin).getString(R.string.canceling_transaction_with_ellipsis)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            // The success dialog cannot be dismissed, so OK, which finishes the
                            // activity, is the only way out.
                            val alertDialogBuilder = AlertDialog.Builder(activityFor(hasConnectivityMixin))
                            alertDialogBuilder.setMessage(activityFor(hasConnectivityMixin).getString(R.string.transaction_cancelled_message))
                            alertDialogBuilder.setPositiveButton(activityFor(hasConnectivityMixin).getString(R.string.ok)) { _, _ ->
                                activityFor(hasConnectivityMixin).finish()
                            }
                            alertDialogBuilder.setCancelable(false)
                            alertDialogBuilder.show()
                        }, Consumer { error ->
                            // Pay failures are shown here; any other error goes to the general handler
                            val remainingError = Option.ofObj(error ?: AppException())
                                    .toNullable()
                                    ?.let { failure ->
                                        if (failure is PayFailureException) {
                                            // The failure's message comes from the server's
                                            // Error.Message, set in sendCancelTransaction.
                                            // Returning an empty Option keeps the general handler
                                            // from reporting the failure a second time.
                                            val builder = AlertDialog.Builder(activityFor(hasConnectivityMixin))
                                            builder.setMessage(failure.message)
                                            builder.setPositiveButton(activityFor(hasConnectivityMixin).getString(R.string.ok), null)
                                            builder.setCancelable(false)
                                            builder.show()
                                            Option.empty<Throwable>()
                                        } else {
                                            // Non-pay errors stay in the Option so the handler
                                            // below receives them.
                                            Option.ofObj(failure)
                                        }
                                    }
                                    ?: Option.empty()
                            // The handler is called only when an error is left over after the
                            // pay-failure check.
                            val errorHandler = activityFor(hasConnectivityMixin).generalErrorHandler()
                            remainingError.toNullable()?.let { errorHandler(it) } ?: Option.empty<Any>()
                        })
            }
            alertDialogBuilder.setNegativeButton(activityFor(hasConnectivityMixin).getText(R.string.no), null)
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.show()
        }
    }

    /**
     * connectivityTransformer is applied before the reply is checked. An Error.ID of 0 counts as
     * success, and any other ID fails the Single with a PayFailureException that carries the
     * server's message.
     */
    private fun sendCancelTransaction(transaction: CancelCardTransaction): Single<CancelCardTransactionResponse> {
        return ziplineService.cancelCardTransaction("", transaction)
                .compose(connectivityTransformer(hasConnectivityMixin))
                .flatMap { response ->
                    if (response.Error.ID == 0) Single.just(response) else Single.error<CancelCardTransactionResponse>(PayFailureException(response.Error.Message))
                }
    }

    /**
     * Deal rows sit one position after their array index because row 0 is the header. For example,
     * position 3 binds deals[2].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            0 -> bindPumpInfo(holder as PumpInfoViewHolder)
            1 -> bindDeal(holder as DealViewHolder, deals[position - 1], position)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindDeal(holder: DealViewHolder, deal: Deal, position: Int) {
        // Loads the first image URL. A missing, empty or blank first entry gives Glide null
        // instead.
        GlideHelper.with(activityFor(hasConnectivityMixin))
                .load(nullIfBlank(deal
                        .images
                        ?.firstOrNull()))
                .into(holder.cardImage)
        holder.cardMessage.text = activityFor(hasConnectivityMixin).getString(R.string.add_to_favorite_deals)
        // A null isFavorite is drawn as not favorite.
        holder.heart.setImageDrawable(favoriteIcon(deal.isFavorite ?: false))
        // Both listeners below share this variable. Without it they would keep reading the deal as
        // it was at bind time.
        var currentDeal = deal
        // Each change replaces the deal kept here too, so the next tap reads the state it left.
        fun setFavorite(value: Boolean) {
            // Writing the copy back into the array means a later rebind of this row shows the new
            // state. If the deal has no id, the local state still changes but the callback is
            // skipped.
            val newDeal = currentDeal.copy(isFavorite = value)
            replaceDeal(currentDeal, newDeal)
            currentDeal = newDeal
            currentDeal.id?.let { onDealFavorite(it.toInt(), value) }
        }

        // onDown must return true, or the detector ignores the rest of the gesture and never
        // reports the tap.
        val gestureDetector = GestureDetectorCompat(activityFor(hasConnectivityMixin), object: GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent?) = true
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                // A tap on the image only ever adds a favorite and never removes one. The
                // big-heart animation plays even when the deal was already a favorite.
                if (currentDeal.isFavorite != true) {
                    setFavorite(true)
                    holder.heart.setImageDrawable(favoriteIcon(true))
                }
                animateFavoriteTap(holder, true)
                return true
            }
        })

        // Every touch on the image goes to the detector, and its result decides whether the event
        // is consumed.
        holder.cardImage.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }

        // The heart toggles: a deal that is null or false becomes a favorite, and a favorite
        // becomes not favorite. Only the small-heart animation plays here.
        holder.heart.setOnClickListener {
            val newValue = currentDeal.isFavorite != true
            setFavorite(newValue)
            holder.heart.setImageDrawable(favoriteIcon(newValue))
            animateFavoriteTap(holder, false)
        }
        // Started on each bind, but it only moves rows that are bound inside the time window.
        animateItem(holder.dealCard, position)
    }

    private fun replaceDeal(oldDeal: Deal, newDeal: Deal) {
        // Matches by ==, so every entry equal to oldDeal is replaced. If none match, the array is
        // left unchanged.
        deals.asSequence().mapIndexed { index, deal -> index to deal }.filter { (_, deal) -> deal == oldDeal }.map { (i, _) -> i }.forEach { deals[it] = newDeal }
    }

    private fun animateFavoriteTap(holder: DealViewHolder, isCard: Boolean) {
        // The big heart is visible only while its animation runs, and the end listener hides it
        // again.
        if (isCard) {
            val bigHeartTapAnimation = AnimationUtils.loadAnimation(activityFor(hasConnectivityMixin), R.anim.big_heart_tap)
            bigHeartTapAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    holder.bigHeart.visibility = View.INVISIBLE
                }
                override fun onAnimationRepeat(animation: Animation?) {}
            })
            holder.bigHeart.visibility = View.VISIBLE
            holder.bigHeart.startAnimation(bigHeartTapAnimation)
        }

        // The small heart animates for both card taps and heart clicks.
        val heartTapAnimation = AnimationUtils.loadAnimation(activityFor(hasConnectivityMixin), R.anim.heart_tap)
        holder.heart.startAnimation(heartTapAnimation)
    }

    /**
     * The drawable is wrapped and mutated before tinting. Drawables from one resource share their
     * state, so tinting without mutate could recolor other uses of the same icon.
     */
    private fun favoriteIcon(isFavorite: Boolean): Drawable? {
        return ContextCompat
                .getDrawable(
                        activityFor(hasConnectivityMixin),
                        if (isFavorite) R.drawable.ic_favorite else R.drawable.ic_favorite_outline)
                ?.let { DrawableCompat.wrap(it) }
                ?.also {
                    // Red marks a favorite; gray marks one that is not.
                    DrawableCompat.setTint(it.mutate(), ContextCompat.getColor(activityFor(hasConnectivityMixin), if (isFavorite) R.color.red_500 else R.color.gray_500))
                }
    }

    /**
     * One extra row for the pump header. With no deals, the list shows only the header.
     */
    override fun getItemCount() = deals.size + 1

    /**
     * Only position 0 is the header; every other position is a deal.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            else -> 1
        }
    }

    private class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class PumpInfoViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val pumpTitle: TextView = v.findViewById(R.id.pump_info_title)
        val pumpMessage: TextView = v.findViewById(R.id.pump_info_message)
        val cancelButton: Button = v.findViewById(R.id.cancel_pump)
    }

    class DealViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val dealCard: CardView = v.findViewById(R.id.dealCard)
        val cardImage: ImageView = v.findViewById(R.id.cardImage)
        val cardMessage: TextView = v.findViewById(R.id.cardMessage)
        val heart: ImageView = v.findViewById(R.id.heart)
        val bigHeart: ImageView = v.findViewById(R.id.bigHeart)
    }

    // Only items bound within the animation window after the first bind slide in
    private fun animateItem(view: ViewGroup, position: Int) {
        // The first call records the current time, and every later call measures from that same
        // moment.
        val startTime = (this.animationStartTime ?: System.currentTimeMillis())
                .also { this.animationStartTime = it }
        val diff = System.currentTimeMillis() - startTime
        // Fraction of the window still left. For example, 300 ms after the start, fac = (750 -
        // 300) / 750 = 0.6. At or after 750 ms it becomes 0 and nothing animates.
        val fac = maxOf((animationDuration - diff) / animationDuration, 0.0)
        if (fac != 0.0) {
            // For example, at position 2 with fac 0.6, the start offset is (offsetY + offsetY *
            // 0.45 * 4) * 0.6 = 1.68 * offsetY. Alpha starts at 0.85 + 0.09 = 0.94, and the
            // animation lasts 0.6 * 750 = 450 ms.
            view.translationY = ((offsetY + offsetY * 0.45 * position * position) * fac).toFloat()
            view.alpha = (0.85f + 0.15 * fac).toFloat()
            view.animate()
                    .translationY(0f)
                    .alpha(1f)
                    .setInterpolator(interpolator)
                    .setDuration((fac * animationDuration).toLong())
                    .start()
        }
    }

    companion object
}
