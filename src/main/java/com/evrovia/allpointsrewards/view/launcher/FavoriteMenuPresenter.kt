/*
 * Runs the favorite toggle in the options menu from three subjects. Configs passed to setConfig
 * feed configSubject. A change in the config's state code invalidates the menu. Each menu creation
 * is paired with the latest config so the favorite item can be inflated and styled. Each click
 * samples the latest config and runs the opposite request for the logged-in user. The resulting
 * state is fed back through setConfig, and any error message is shown in a dialog. All three
 * subscriptions live in disposables, which the owner must dispose.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.Menu
import androidx.appcompat.app.AlertDialog
import app.either.Either
import app.option.Option
import app.option.toNullable
import com.evrovia.ontherun.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

class FavoriteMenuPresenter(private val registrationObservableMixin: PlacesMapComponentProvider) {
    /**
     * This is a PublishSubject, so withLatestFrom drops any menu created before the first
     * setConfig call.
     */
    private val configSubject = PublishSubject.create<FavoriteConfig>()
    val onCreateOptionsMenuSubject = PublishSubject.create<Menu>()
    val clickSubject = PublishSubject.create<Unit>()
    val disposables = CompositeDisposable()

    init {
        // Invalidation happens only when the code changes. Left(true) followed by Left(true) gives
        // codes 1 and 1, so nothing happens. Left(true) followed by Right gives 1 and 3, so the
        // menu is rebuilt.
        disposables.add(configSubject
            .map(ConfigStateCode.toStateCode)
            .distinctUntilChanged()
            .subscribe({ registrationObservableMixin.activity.invalidateOptionsMenu() }, ConfigErrorHandler))
        disposables.add(
            onCreateOptionsMenuSubject
            .withLatestFrom(configSubject, MenuConfigCombiner)
            .flatMap(MenuFavoriteMapper)
            .subscribe({ (menu, isFavorite) ->
                val activity = registrationObservableMixin.activity
                // The item is inflated into the Menu received from onCreateOptionsMenu, only for
                // Left configs.
                activity.menuInflater.inflate(R.menu.favorite_menu, menu)
                val menuItem = menu.findItem(R.id.action_favorite)
                // The title names the action a click would take. A favorited item shows the filled
                // icon and the unfavorite text.
                if (isFavorite) {
                    menuItem.setIcon(R.drawable.ic_favorite)
                    menuItem.title = activity.getString(R.string.unfavorite)
                } else {
                    menuItem.setIcon(R.drawable.ic_favorite_outline)
                    menuItem.title = activity.getString(R.string.favorite)
                }
            }, MenuErrorHandler))
        // sample emits only when a new config has arrived since the last click. A second click
        // before the fed-back config lands is therefore ignored. The flatMap wraps each request as
        // an inner Observable, and merge subscribes to it.
        disposables.add(
            Observable.merge(configSubject
            .sample(clickSubject)
            .flatMap { config ->
                when (config) {
                    is Either.Left -> {
                        val (isFavorite, isFavoriteObservable, isNotFavoriteObservable) = config.value
                        // If the request completes without a message, defaultIfEmpty emits the
                        // toggled flag with no error. If there is no login id, the mapper emits
                        // the unchanged state instead.
                        Observable.just(registrationObservableMixin.loginIdSingle
                            .flatMapObservable(FavoriteStateMapper(isFavorite, isFavoriteObservable, isNotFavoriteObservable))
                            // No error emitted: the favorite state is toggled
                            .defaultIfEmpty(Pair(Triple(!isFavorite, isFavoriteObservable, isNotFavoriteObservable), Option.factory.none())))
                    }
                    is Either.Right -> Observable.empty<Observable<Pair<FavoriteState, Option<String>>>>()
                } })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (state, error) ->
                val (isFavorite, isFavoriteObservable, isNotFavoriteObservable) = state
                // Feeding the state back makes a fresh config available for the next sample, and
                // it may invalidate the menu.
                setConfig(createConfig(isFavorite, isFavoriteObservable, isNotFavoriteObservable))
                // Only a Some message opens the dialog, and the state shown stays as it was.
                error.toNullable()?.let {
                    AlertDialog.Builder(registrationObservableMixin.activity)
                        .setTitle(registrationObservableMixin.activity.getString(R.string.favorite_error))
                        .setMessage(it)
                        .setPositiveButton(registrationObservableMixin.activity.getString(R.string.ok), null)
                        .show()
                } },
                ToastErrorHandler))
    }

    /**
     * A Left config is re-wrapped in a new Triple with the same three parts. A Right config passes
     * through unchanged.
     */
    fun setConfig(config: FavoriteConfig) {
        configSubject.onNext(when(config) {
            is Either.Left -> Either.factory.left(Triple(config.value.first, config.value.second, config.value.third))
            is Either.Right -> config })
    }
}
