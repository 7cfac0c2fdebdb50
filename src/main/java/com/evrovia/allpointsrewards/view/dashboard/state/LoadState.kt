/*
 * Models a value that is loading, idle or loaded; covariance lets the Loading and Idle singletons
 * stand in for any LoadState type.
 */
package com.evrovia.allpointsrewards.view.dashboard.state

sealed class LoadState<out A> {
    object Loading : LoadState<Nothing>()
    object Idle : LoadState<Nothing>()
    data class Loaded<A>(val value: A) : LoadState<A>()

    companion object {
        fun <A> loaded(value: A): LoadState<A> = Loaded(value)
        fun loading(): LoadState<Nothing> = Loading
        fun idle(): LoadState<Nothing> = Idle
    }
}
