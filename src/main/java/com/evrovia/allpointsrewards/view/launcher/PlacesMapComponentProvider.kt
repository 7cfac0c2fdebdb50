/*
 * Declares one mutable LoginState property, loginIdMixin, that every implementing class must
 * provide.
 */
package com.evrovia.allpointsrewards.view.launcher

interface PlacesMapComponentProvider {

    var loginIdMixin: LoginState

}
