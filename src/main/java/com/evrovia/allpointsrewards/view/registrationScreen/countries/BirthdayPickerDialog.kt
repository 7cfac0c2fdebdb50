/*
 * Builds a birthday dialog around an inflated DatePicker. The picker is preset from the host
 * activity's birthday field, parsed in the locale's medium date format, or else from today's date.
 * Its latest selectable date is today minus 16 years. The positive button passes the picked date
 * to the host activity only if it implements BirthdaySelectedListener, and the negative button
 * just dismisses.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.countries

import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.DatePicker
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.evrovia.ontherun.R
import java.util.Calendar
import java.util.GregorianCalendar

class BirthdayPickerDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Needs an attached activity, and the date_picker layout root must be a DatePicker, or the
        // cast throws.
        val datePicker = activity?.layoutInflater?.inflate(R.layout.date_picker, null) as DatePicker
        val birthdayInput = activity?.findViewById<EditText>(R.id.input_birthday)
        val currentBirthdayString = birthdayInput?.text.toString()
        val currentDate = GregorianCalendar.getInstance()
        val (year, month, day) = when {
            currentBirthdayString.isNotBlank() -> {
                val currentBirthday = GregorianCalendar().apply {
                    // Parsing uses the same medium format as the field's display text; text in any
                    // other format makes parse throw.
                    time = DateFormat.getMediumDateFormat(activity).parse(currentBirthdayString)
                }
                // Calendar.MONTH is zero-based, which is what DatePicker.updateDate expects.
                Triple(currentBirthday.get(Calendar.YEAR), currentBirthday.get(Calendar.MONTH), currentBirthday.get(Calendar.DAY_OF_MONTH))
            }
            else -> currentDate?.run { Triple(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH)) }
                ?: Triple(1900, 0, 1)
        }
        datePicker.updateDate(year, month, day)

        // Users must be at least 16 years old
        currentDate.set(Calendar.YEAR, currentDate.get(Calendar.YEAR) - 16)
        // For example, if today is the 10th of March in year Y, the latest selectable birthday is
        // the 10th of March in year Y minus 16.
        datePicker.maxDate = currentDate.timeInMillis

        return AlertDialog.Builder(activity!!).run {
            setTitle(getString(R.string.select_birthday))
            // DatePicker's month is zero-based, like the GregorianCalendar constructor's, so the
            // values are passed through unchanged.
            setPositiveButton(getString(R.string.set)) { _, _ ->
                (activity as? BirthdaySelectedListener)?.onDateSelected(GregorianCalendar(datePicker.year, datePicker.month, datePicker.dayOfMonth))
            }
            // A null listener leaves the dialog's default dismiss as the only action.
            setNegativeButton(getString(R.string.cancel), null)
            setView(datePicker)
            create()
        }
    }
}
