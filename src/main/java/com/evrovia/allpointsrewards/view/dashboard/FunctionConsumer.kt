/*
 * Adapts a plain Kotlin function to RxJava's Consumer by forwarding each accepted value to it.
 */
package com.evrovia.allpointsrewards.view.dashboard

import io.reactivex.functions.Consumer as RxConsumer

internal class FunctionConsumer<T>(private val function: (T) -> Unit) : RxConsumer<T> {
    override fun accept(t: T) {
        return function.invoke(t)
    }
}
