/*
 * None is the single empty Option value, printed as the text None.
 */
package app.option

object None : Option<Nothing>() {
    override fun toString(): String = "None"
}
