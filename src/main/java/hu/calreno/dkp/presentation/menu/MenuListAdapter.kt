/*
 * Backs the menu's expandable list. The groups list holds ordered (icon resource, title) pairs,
 * and the list map gives each group pair its children as (item, icon resource, title). Group and
 * child views reuse a recycled view when one is given and otherwise inflate a layout, then fill it
 * with the title and icon.
 */
package hu.calreno.dkp.presentation.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import hu.calreno.dkp.R
import hu.calreno.dkp.enums.MenuItem

import java.util.ArrayList

class MenuListAdapter(private val context: Context) : BaseExpandableListAdapter() {

    // region local properties

    var groups = arrayListOf<Pair<Int, String>>()
    /**
     * Children are found by Pair equality with the group entry, so a group missing from this map
     * shows no children.
     */
    var list = hashMapOf<Pair<Int, String>, ArrayList<Triple<MenuItem, Int, String>>>()

    // endregion

    // region public methods

    override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val group = getGroup(listPosition)

        // A view is inflated only when no recycled view is offered, and it is inflated without a
        // parent.
        val convertView = convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater).inflate(R.layout.component_menu_group_item, null)
        convertView.findViewById<TextView>(R.id.tvTitle).text = group.second
        convertView.findViewById<ImageView>(R.id.ivIcon).setImageResource(group.first)
        return convertView
    }

    override fun getChildView(listPosition: Int, expandedListPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val child = getChild(listPosition, expandedListPosition)
        val convertView = convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater).inflate(R.layout.component_menu_item, null)
        convertView.findViewById<TextView>(R.id.tvMenuItemTitle).text = child?.third
        // The icon is set only when a child is found.
        child?.second?.let { convertView.findViewById<ImageView>(R.id.ivMenuItemIcon).setImageResource(it) }
        return convertView
    }

    override fun getChild(listPosition: Int, expandedListPosition: Int): Triple<MenuItem, Int, String>? {
        // This returns null when the group has no entry, but an out-of-range position throws from
        // the list lookup.
        return list[groups[listPosition]]?.get(expandedListPosition)
    }

    override fun getGroup(listPosition: Int): Pair<Int, String> = groups[listPosition]

    override fun getGroupCount(): Int = groups.size

    /**
     * A group with no entry in the map counts as having zero children.
     */
    override fun getChildrenCount(listPosition: Int): Int = list[groups[listPosition]]?.size ?: 0

    /**
     * Ids are just positions, which is why hasStableIds reports false.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long = expandedListPosition.toLong()

    override fun getGroupId(listPosition: Int): Long = listPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean = true

    // endregion
}
