/*
 * Maps any input to Unit by calling an empty consume method.
 */
package app.noop

import io.reactivex.functions.Function

object NoOpConsumer : Function<Any, Any> {
    override fun apply(t: Any): Any {
        return consume(t)
    }

    fun consume(t: Any) {

    }
}
