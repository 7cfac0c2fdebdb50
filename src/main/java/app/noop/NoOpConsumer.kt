package app.noop

import l.c.g0.h_2

object NoOpConsumer : h_2 {
    /**
     * consume returns Unit, so apply always yields Unit whatever the input is.
     */
    override fun apply(t: Any): Any {
        return consume(t)
    }

    fun consume(t: Any) {

    }
}
