/*
 * Contract for any type that can supply a MapMenuHolder through getFragment.
 */
package com.evrovia.allpointsrewards.view.launcher

interface FragmentHolder {

    fun getFragment(): MapMenuHolder
}
