/*
 * Keeps an edited text in the shape of a mask, where '#' marks a user slot and every other
 * character is a literal. After each change it strips characters rejected by validChar, puts the
 * literals back at their mask positions, and cuts the text to the mask's length. It relies on
 * validChar rejecting the literals, or they are kept and inserted again. The updating flag stops
 * its own edits from re-entering. beforeTextChanged detects a backspace over a literal and asks
 * afterTextChanged to also delete the nearest slot before it.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.countries

import android.text.Editable

open class MaskedTextWatcher(
    private val mask: String,
    private val validChar: (Char) -> Boolean
) : SimpleTextWatcher() {

    /**
     * True while this watcher edits the text, since each of its own edits fires the callbacks
     * again.
     */
    private var updating: Boolean = false
    /**
     * Set by beforeTextChanged and used once by the following afterTextChanged; deleteIndex is
     * meaningful only while this is true.
     */
    private var deleteAfterChange: Boolean = false
    private var deleteIndex: Int = 0

    override fun afterTextChanged(editable: Editable?) {
        editable?.let {
            when {
                !updating -> {
                    updating = true

                    if (deleteAfterChange) {
                        // The index lies before the removed literal, so that removal has not
                        // shifted it.
                        editable.delete(deleteIndex, deleteIndex + 1)
                        deleteAfterChange = false
                    }

                    ((editable.length - 1) downTo 0).forEach {
                        if (!validChar(editable[it])) {
                            editable.delete(it, it + 1)
                        }
                    }

                    // Re-insert the mask's literal characters at their positions
                    mask.asSequence().zip(generateSequence(0) { it + 1 })
                        .filter { (char, _) -> char != '#' }
                        .forEach { (char, index) ->
                            if (index < editable.length) {
                                // Literals go in in ascending order, so each insertion shifts the
                                // rest right before the next check. With mask "###-###", typed
                                // "1234" becomes "123-4", while "123" gets no trailing '-'.
                                // Deleting the '-' in "123-4" also removes '3', leaving "124".
                                editable.insert(index, char.toString())
                            }
                        }

                    // Seven digits under "###-###" become eight characters once '-' is inserted,
                    // and the last digit is cut.
                    if (editable.length > mask.length) {
                        editable.replace(mask.length, editable.length, "")
                    }

                    // Cleared only after all edits, so the next user change is processed normally.
                    updating = false
                }
            }
        }
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
        when {
            // count 1 with after 0 means one character was deleted; matching the mask at that
            // index means the character was a literal.
            !updating && sequence != null && count == 1 && after == 0 && mask[start] == sequence[start] -> {
                ((start - 1) downTo 0).firstOrNull { mask[it] == '#' }?.let {
                    deleteIndex = it
                    deleteAfterChange = true
                }
            }
        }
    }
}
