/*
 * An ArrayAdapter that inflates one layout for both the closed spinner row and the dropdown rows,
 * reusing convertView when one is given. It passes each row view and its list item to the optional
 * ItemCreateListener, which fills in the view. getItem reads the same list, so CvSpinner's
 * selection callback receives these same objects.
 */
package hu.belnenia.cvframeworklibrary.presentation.component.spinner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

class CvSpinnerAdapter(
    context: Context,
    private var list: ArrayList<Any>,
    private var layout: Int,
    private val itemCreateListener: CvSpinner.ItemCreateListener?
) :
    ArrayAdapter<Any>(context, layout, list) {
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(parent.context).inflate(layout, parent, false)!!
        }
        // The callback also runs on recycled views, so it has to overwrite every field set for a
        // previous item.
        itemCreateListener?.let {
            it.onDropdownItemCreated(view,list[position])
        }
        return view

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(parent.context).inflate(layout, parent, false)!!
        }
        itemCreateListener?.let {
            it.onItemCreated(view,list[position])
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

}
