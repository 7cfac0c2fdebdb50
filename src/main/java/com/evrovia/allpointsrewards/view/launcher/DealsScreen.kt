/*
 * Shows a pull-to-refresh list of deals and refetches it whenever the screen starts. onCreate must
 * run first, since it assigns every lateinit helper and the swipe layout and RecyclerView that
 * loadDeals later touches. Both onStart and a swipe gesture call loadDeals, which cancels any
 * earlier request, chains askLocationRequiredMaybe into getDealsByCategory and DealsExtractor, and
 * submits the deals to the adapter as rows. Lifecycle, back, menu, activity-result and permission
 * callbacks are forwarded to the mobile ID and location helper extension functions.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.share.AppException
import app.feedback.FeedbackPrompter
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.askLocationRequiredMaybe
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.common.generalErrorHandler
import app.option.Option
import app.option.toNullable
import com.evrovia.allpointsrewards.model.DealsService
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdHost
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onBackPressedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onCreateOptionsMenuMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onOptionsItemSelectedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onPauseMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onResumeMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.maybeSideEffects
import com.evrovia.ontherun.R
import io.reactivex.disposables.Disposable
import retrofit2.Retrofit

class DealsScreen : AppCompatActivity(),
    SessionProvider,
    MobileIdHost,
    CallbackHost,
    ConnectivityHost
        {

    // Assigned in onCreate before onCreateToolbarMixin is called; a read before that throws
    // UninitializedPropertyAccessException, as with every lateinit field here.
    override lateinit var toolbarMixin: ToolbarHolder

    override lateinit var mobileIdToolbarMixin: MobileIdToolbarMixin

    override lateinit var locationMixin: CallbackRegistry

    override lateinit var connectivityMixin: ConnectivityState

    // Subscription of the load in flight or last finished; null until loadDeals first runs, and
    // replaced by each later call.
    private var disposable: Disposable? = null

    private lateinit var retrofit: Retrofit

    private lateinit var dealsService: DealsService

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var recyclerView: RecyclerView

    private lateinit var universalListAdapter: ItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.deals_screen_activity)

        this.toolbarMixin = ToolbarHolder(this)

        // Runs only after toolbarMixin is assigned on the line above; the lambda sets the title to
        // the deals string.
        this.onCreateToolbarMixin { setTitle(getString(R.string.deals)) }

        this.mobileIdToolbarMixin = MobileIdToolbarMixin(this)

        this.locationMixin = CallbackRegistry(this)

        this.connectivityMixin = ConnectivityState(this)

        this.retrofit = AllPointRewardsApplication.instance.oniNetwork.retrofit

        this.dealsService = retrofit.create(DealsService::class.java)

        // The !! makes a layout without this id fail at once in onCreate instead of later in
        // loadDeals.
        this.swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)!!

        // A pull gesture reloads through the same path as onStart, so it also cancels any load
        // already running.
        this.swipeRefreshLayout.setOnRefreshListener {
            loadDeals()
        }

        this.swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.primary))

        this.recyclerView = findViewById(R.id.recycler_view)!!

        // With no item animator, replacing the whole list on each load shows no change animations.
        this.recyclerView.itemAnimator = null

        this.recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        this.universalListAdapter = ItemAdapter()

        this.recyclerView.adapter = this.universalListAdapter
    }

    override fun onStart() {
        super.onStart()

        // Loading here rather than in onCreate refetches deals each time the screen becomes
        // visible again.
        loadDeals()
    }

    override fun onResume() {
        super.onResume()

        this.onResumeMobileIdToolbarMixin()

        FeedbackPrompter.promptForFeedback(this)
    }

    override fun onPause() {
        super.onPause()

        this.onPauseMobileIdToolbarMixin()
    }

    override fun onBackPressed() {
        // Back is offered to the mobile ID toolbar helper first, then to the fragment back stack;
        // only when neither consumes it does the default handling run.
        if (!this.onBackPressedMobileIdToolbarMixin(this)
            && !supportFragmentManager.popBackStackImmediate()) {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        this.onCreateOptionsMenuMobileIdToolbarMixin(menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The helper gets first chance at the item; the superclass is asked only when it returns
        // false.
        return this.onOptionsItemSelectedMobileIdToolbarMixin(item) || super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        this.onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        this.onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    private fun loadDeals() {
        // Disposing first stops a slower earlier request from overwriting the list or spinner
        // after a newer one; the ?. skips this on the first load.
        this.disposable?.dispose()

        // Each stage runs only when the one before emits: the location step's value feeds
        // getDealsByCategory, whose result becomes a Maybe so DealsExtractor can unwrap the deal
        // list or fail when it is null.
        this.disposable = askLocationRequiredMaybe()
            .flatMap { getDealsByCategory(this.dealsService, it).toMaybe() }
            .flatMap(DealsExtractor)
            .compose(maybeSideEffects({
                this.swipeRefreshLayout.isRefreshing = true
            }, {
                this.swipeRefreshLayout.isRefreshing = false
            }))
            .subscribe({ dealDetailsResponseList ->
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                // Keep the scroll position while the list is replaced
                val scrollPosition = layoutManager.onSaveInstanceState()

                // Null entries are dropped before wrapping, so a list like [a, null, b] yields two
                // DealRow items.
                universalListAdapter.submitItems(
                    dealDetailsResponseList.filterNotNull().map { deal -> DealRow(deal) }
                )

                // Restoring after submitItems returns the list to the scroll offset saved before
                // the replacement.
                layoutManager.onRestoreInstanceState(scrollPosition)
            }, { error ->
                val option = Option.of(error ?: AppException())
                val handler = this.generalErrorHandler()
                val value = option.toNullable()
                if (value == null || handler(value) == null) {
                    Option.empty<Throwable>()
                }
            })
    }
}
