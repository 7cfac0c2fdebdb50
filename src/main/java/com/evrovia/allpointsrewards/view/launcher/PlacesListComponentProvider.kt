/*
 * Declares one mutable FavoriteMenuPresenter property, favoriteToolbarMixin, that every
 * implementing class must provide.
 */
package com.evrovia.allpointsrewards.view.launcher

interface PlacesListComponentProvider {

    var favoriteToolbarMixin: FavoriteMenuPresenter

}
