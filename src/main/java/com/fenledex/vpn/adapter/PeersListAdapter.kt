/*
 * Feeds an expandable list of server groups, each row filled through bindRow, which turns a delay
 * into text and checks the radio button against the node id saved in MMKV. A group row shows its
 * own delay when it has no children, else the lowest child delay. It is checked when the group or
 * any of its children is the saved node. Flag bitmaps are decoded from assets per country code and
 * held in flags while the adapter lives.
 */
package com.fenledex.vpn.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.fenledex.vpn.R
import com.fenledex.vpn.dao.ServerInfo
import com.tencent.mmkv.MMKV

/**
 * Server list for ChooseFragment: one group per country, its nodes as children. Each row shows the
 * name, a VIP mark, the measured delay and whether it is the node saved in MMKV connection_data.
 * Groups with at most one child show no children: a click on them picks the node directly.
 */
class PeersListAdapter(private val context: Context, private var data: MutableList<ServerInfo>?) :
    BaseExpandableListAdapter() {

    /**
     * Keyed by lowercased country code; a failed decode is stored as null, which getOrPut treats
     * as absent, so that asset is opened again on the next bind.
     */
    private val flags = HashMap<String, Bitmap?>()

    /**
     * Only swaps the reference; the list redraws once notifyDataSetChanged is called.
     */
    fun setNewData(newData: MutableList<ServerInfo>?) {
        data = newData
    }

    override fun getGroupCount(): Int = data?.size ?: 0

    /**
     * A single child is folded into its group: size 1 gives 0, so the group cannot expand, while
     * size 3 gives 3.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        val size = data?.get(groupPosition)?.childrenNode?.size ?: 0
        return if (size > 1) size else 0
    }

    override fun getGroup(groupPosition: Int): Any? = data?.get(groupPosition)

    override fun getChild(groupPosition: Int, childPosition: Int): Any? =
        data?.get(groupPosition)?.childrenNode?.get(childPosition)

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_peer_group, parent, false)
        // data is asserted non-null here; when it is null getGroupCount returns 0, so no group
        // view is requested.
        val group = data!![groupPosition]
        // Read on every bind, so a newly saved node shows as selected on the next redraw; with no
        // saved id the empty string is compared.
        val selectedId = MMKV.mmkvWithID("connection_data").decodeString("id", "")
        val children = group.childrenNode ?: emptyList<ServerInfo.ChildrenNodeBean>()
        view.findViewById<ImageView>(R.id.iv_peer_flag).setImageBitmap(flag(group.enSimpleName))
        // Example: children with delays 120, 0 and 10000 give a minimum of 0, so the group shows a
        // blank delay because an unmeasured child counts as lowest.
        bindRow(
            view, group.nodeNames?.en ?: group.enNodeName, group.isVip == 1,
            if (children.isEmpty()) group.delay else children.minOf { it.delay },
            group.id == selectedId || children.any { it.id == selectedId }
        )
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_peer_child, parent, false)
        // Reached only for groups with more than one child, since getChildrenCount reports 0 for
        // the rest.
        val child = data!![groupPosition].childrenNode[childPosition]
        val selectedId = MMKV.mmkvWithID("connection_data").decodeString("id", "")
        bindRow(view, child.nodeNames?.en ?: "", child.isVip == 1, child.delay, child.id == selectedId)
        return view
    }

    private fun bindRow(view: View, name: String?, vip: Boolean, delay: Int, selected: Boolean) {
        view.findViewById<TextView>(R.id.tv_peer_name).text = name
        view.findViewById<TextView>(R.id.tv_peer_vip).visibility = if (vip) View.VISIBLE else View.GONE
        // 0 means not measured yet; 10000 is what a failed ping stores.
        view.findViewById<TextView>(R.id.tv_peer_delay).text = when {
            // Checked before the timeout case; a delay of 80 falls to the last branch and is
            // passed to string_choose_delay.
            delay <= 0 -> ""
            delay >= 10000 -> context.getString(R.string.string_choose_timeout)
            else -> context.getString(R.string.string_choose_delay, delay)
        }
        view.findViewById<RadioButton>(R.id.rb_peer_selected).isChecked = selected
    }

    private fun flag(name: String?): Bitmap? {
        // Without a country code there is no flag and the cache is left alone.
        val key = name?.lowercase() ?: return null
        return flags.getOrPut(key) {
            try {
                // use closes the asset stream after decoding, whether decoding succeeds or throws.
                context.assets.open("flags/$key@3x.png").use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
        }
    }
}
