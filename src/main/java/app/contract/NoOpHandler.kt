/*
 * Implements ActionHandler with a single method that does nothing.
 */
package app.contract

class NoOpHandler : ActionHandler {
    fun performNoOp() {}
}
