/*
 * Shows a settings list in a RecyclerView, built from a fixed list of SettingsItem rows.
 * getItemViewType maps each row's class to a type constant, onCreateViewHolder inflates the layout
 * for that type, and onBindViewHolder casts both the holder and the row back to their concrete
 * types before handing them to a bind method. Toggle and choice rows write the user's changes back
 * into their row objects. The choice dialog then rebinds its row so the new value appears.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.evrovia.ontherun.R

import java.util.Locale

/**
 * The rows list is read on every count, type and bind call, so its order is the on-screen order;
 * context builds the choice dialog and supplies its strings.
 */
class SettingsAdapter(
    val context: Context,
    private val rows: List<SettingsItem>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each constant must appear both in getItemViewType and in onCreateViewHolder, or its rows
     * cannot be shown.
     */
    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
        const val TYPE_TWO_LINE_ITEM = 2
        const val TYPE_TOGGLE_ITEM = 3
        const val DIALOG_SELECT_ITEM = 4
        const val DIVIDER_ITEM = 5
        const val ANNOTATED_TEXT_ITEM = 6
    }

    class HeaderViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val header: TextView = itemView.findViewById(R.id.header)
    }

    class ItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Click listeners go on this container, so the whole row is the tap target.
         */
        val container: ViewGroup = itemView.findViewById(R.id.container)
        val text: TextView = itemView.findViewById(R.id.text)
    }

    class TwoLineItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val container: ViewGroup = itemView.findViewById(R.id.container)
        val title: TextView = itemView.findViewById(R.id.title)
        val text: TextView = itemView.findViewById(R.id.text)
    }

    class ToggleViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val container: ViewGroup = itemView.findViewById(R.id.container)
        val title: TextView = itemView.findViewById(R.id.title)
        val text: TextView = itemView.findViewById(R.id.text)
        val toggle: SwitchCompat = itemView.findViewById(R.id.toggle)
    }

    class DialogSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: ViewGroup = itemView.findViewById(R.id.container)
        val title: TextView = itemView.findViewById(R.id.title)
        val text: TextView = itemView.findViewById(R.id.text)
    }

    /**
     * Holds no views, so divider rows need no bind step.
     */
    class DividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class AnnotatedTextViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val annotatedText: TextView = itemView.findViewById(R.id.annotated_text)
    }

    /**
     * The inflated view is not attached to parent because RecyclerView attaches it itself; an
     * unknown type, such as the -1 that getItemViewType returns for an unlisted row class, throws
     * here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        TYPE_HEADER -> HeaderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.settings_header,
                parent,
                false
            )
        )
        TYPE_ITEM -> ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.settings_item,
                parent,
                false
            )
        )
        TYPE_TWO_LINE_ITEM -> TwoLineItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.settings_two_line_item,
                parent,
                false
            )
        )
        TYPE_TOGGLE_ITEM -> ToggleViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.settings_two_line_item_with_toggle,
                parent,
                false
            )
        )
        DIALOG_SELECT_ITEM -> DialogSelectViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.settings_dialog_select_item,
                parent,
                false
            )
        )
        DIVIDER_ITEM -> DividerViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.divider_item,
                parent,
                false
            )
        )
        ANNOTATED_TEXT_ITEM -> AnnotatedTextViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.settings_annotated_text_item,
                parent,
                false
            )
        )
        else -> throw NullPointerException()
    }

    private fun bindHeader(holder: HeaderViewHolder, item: LabelItem) {
        // The default locale is used for uppercasing, so "Units" is shown as "UNITS".
        holder.header.text = item.text.uppercase(Locale.getDefault())
    }

    private fun bindItem(holder: ItemViewHolder, item: ButtonItem) {
        holder.text.text = item.title
        // A row with a null onClick still gets a listener, but tapping it does nothing.
        holder.container.setOnClickListener { view -> item.onClick?.let { it(view) } }
    }

    private fun bindTwoLine(holder: TwoLineItemViewHolder, item: TwoLineItemRow) {
        holder.title.text = item.title
        holder.text.text = item.text
        holder.container.setOnClickListener { view -> item.onClick?.let { it(view) } }
    }

    private fun bindToggle(holder: ToggleViewHolder, item: ToggleRow) {
        holder.title.text = item.title
        holder.text.text = item.text
        // The listener left from a previous binding is removed first, so setting the state of a
        // recycled holder cannot write into the previous row's item.
        holder.toggle.setOnCheckedChangeListener(null)
        holder.toggle.isChecked = item.checked
        // A tap anywhere on the row flips the switch, which fires the checked-change listener
        // below, so row taps and switch taps run through one path.
        holder.container.setOnClickListener { holder.toggle.isChecked = !holder.toggle.isChecked }
        holder.toggle.setOnCheckedChangeListener { _, isChecked ->
            item.checked = isChecked
            item.onCheckedChange?.invoke(holder.itemView, item.checked)
        }
    }

    private fun bindDialogSelect(
        holder: DialogSelectViewHolder,
        item: ChoiceItem,
        position: Int
    ) {
        holder.title.text = item.title
        // Precondition: some entry's position must equal selectedIndex, or the !! throws while the
        // row is being bound.
        val entry = item.entries.firstOrNull { it.position == item.selectedIndex }!!
        holder.text.text = entry.text
        holder.container.setOnClickListener {
            // Starting from the current entry means that pressing OK without tapping anything
            // keeps the current choice.
            var selected = entry.position
            val dialogBuilder = AlertDialog.Builder(context)
            dialogBuilder.setTitle(context.getString(R.string.select_distance_unit))
            // The dialog uses each entry's position as its checked index and reports taps as list
            // indexes, so positions must equal list indexes; with positions 0, 1, 2, tapping the
            // third line gives 2, which matches the entry whose position is 2.
            dialogBuilder.setSingleChoiceItems(
                item.entries.map { it.text }.toTypedArray(), entry.position
            ) { _, position -> selected = position }
            dialogBuilder.setPositiveButton(context.getString(R.string.ok)) { _, _ ->
                item.onEntrySelected?.invoke(
                    holder.itemView,
                    item.entries.firstOrNull { it.position == selected }!!)
                item.selectedIndex = selected
                // Rebinding this row makes its text show the newly chosen entry.
                notifyItemChanged(position)
            }
            // Cancel only closes the dialog and leaves both selected and the item unchanged.
            dialogBuilder.setNegativeButton(context.getString(R.string.cancel), null)
            dialogBuilder.show()
        }
    }

    private fun bindAnnotatedText(
        holder: AnnotatedTextViewHolder,
        item: TextItem
    ) {
        holder.annotatedText.text = item.text
        // With LinkMovementMethod, link spans in the text respond to taps.
        holder.annotatedText.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        // The switch goes by the holder's type, not the row's class, so a mismatch shows up as a
        // ClassCastException; divider rows have no branch because there is nothing to fill in.
        when (holder.itemViewType) {
            TYPE_HEADER -> bindHeader(holder as HeaderViewHolder, row as LabelItem)
            TYPE_ITEM -> bindItem(holder as ItemViewHolder, row as ButtonItem)
            TYPE_TWO_LINE_ITEM -> bindTwoLine(holder as TwoLineItemViewHolder, row as TwoLineItemRow)
            TYPE_TOGGLE_ITEM -> bindToggle(holder as ToggleViewHolder, row as ToggleRow)
            DIALOG_SELECT_ITEM -> bindDialogSelect(holder as DialogSelectViewHolder, row as ChoiceItem, position)
            ANNOTATED_TEXT_ITEM -> bindAnnotatedText(holder as AnnotatedTextViewHolder, row as TextItem)
        }
    }

    /**
     * The type comes from the row's runtime class, and any class not listed gives -1.
     */
    override fun getItemViewType(position: Int): Int {
        return when (rows[position]) {
            is LabelItem -> TYPE_HEADER
            is ButtonItem -> TYPE_ITEM
            is TwoLineItemRow -> TYPE_TWO_LINE_ITEM
            is ToggleRow -> TYPE_TOGGLE_ITEM
            is ChoiceItem -> DIALOG_SELECT_ITEM
            is DividerItem -> DIVIDER_ITEM
            is TextItem -> ANNOTATED_TEXT_ITEM
            else -> -1
        }
    }
}
