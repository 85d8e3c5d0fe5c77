/*
 * A spinner whose content and event forwarding are set up by configure. It picks one of two
 * adapters: a custom-layout CvSpinnerAdapter or a plain text ArrayAdapter. It then installs a
 * selection listener that passes events on to an optional ItemClickListener. isInit starts true
 * and is cleared by the first selection or nothing-selected callback, so that first event is not
 * forwarded. Later events carry the adapter's item at the chosen position. setOnItemClickListener
 * works before or after configure, because the listener field is only read when an event arrives.
 */
package hu.belnenia.cvframeworklibrary.presentation.component.spinner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.widget.AppCompatSpinner

import java.util.ArrayList

open class CvSpinner : AppCompatSpinner {

    /**
     * With itemLayout given, the list is cast to ArrayList<Any> and each row is built by
     * CvSpinnerAdapter, which hands it to itemCreateListener. Without itemLayout, items are shown
     * through simple_spinner_item and itemCreateListener is ignored.
     */
    fun <T> configure(list: ArrayList<T>, itemCreateListener: ItemCreateListener? = null,itemLayout: Int? = null) {
        if(itemLayout!=null){
            adapter = CvSpinnerAdapter(
                context,
                list as ArrayList<Any>,
                itemLayout,
                itemCreateListener
            )
        }
        else{
            adapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                list
            )
        }

        onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>?,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                // The first selection event fired during setup is swallowed
                if (!isInit) {
                    itemClickListener?.let {
                        // getItem returns the list element at position, so position 2 of [a, b, c]
                        // delivers c.
                        it.onItemSelected(adapter.getItem(position)!!)
                    }
                } else {
                    isInit = false
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {

                if (!isInit) {
                    itemClickListener?.let {
                        it.onNothingSelected()
                    }
                } else {
                    isInit = false
                }
            }
        }
    }

    /**
     * True until the first selection callback. Setting it back to true makes the next callback be
     * swallowed again.
     */
    var isInit: Boolean = true
    private var selectedListItem: Any
        get() = this.selectedItem
        set(value){
            // The cast holds only when configure was called with an itemLayout; with the
            // ArrayAdapter branch it throws ClassCastException.
            val typedAdapter= adapter as CvSpinnerAdapter
            setSelection(typedAdapter.getPosition(value))
        }

    fun setOnItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    /**
     * Stays null until setOnItemClickListener; while null, events are dropped after isInit is
     * cleared.
     */
    private var itemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemSelected(item: Any)
        fun onNothingSelected()
    }

    interface ItemCreateListener {
        fun onItemCreated(view: View, item: Any)
        fun onDropdownItemCreated(view: View, item: Any)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
