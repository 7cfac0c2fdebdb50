/*
 * Contract for a type that exposes a mutable NavigationMixin as navigationMixin.
 */
package com.evrovia.allpointsrewards.view.launcher

interface ViewModelHolder {

    var navigationMixin: NavigationMixin
}
