/*
 * Feeds a ListView from a list of ListItem rows, showing each row's title and, for rows whose
 * category is 4, a fixed icon. getView inflates the row layout only when no recycled row is passed
 * in. It keeps that row's title and icon views in a ViewHolder stored as the view's tag, and later
 * calls reuse the holder when the list hands the row back. Count and lookup read the list given to
 * the constructor.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.util.ListItem
import brinoria.tamil.god.iyyappan.history.R

/**
 * Same row binding as ListViewAdapter, but only category 4 gets an icon here.
 */
class ManthiramListAdapter(private val context: Context, modellist: ArrayList<ListItem>) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * This is the caller's own list, not a copy, so the count and the rows follow that list.
     */
    private val items: List<ListItem> = modellist
    /**
     * A snapshot of the rows as given at construction; later changes to the caller's list don't
     * reach it.
     */
    private val itemsCopy = ArrayList<ListItem>()

    init {
        itemsCopy.addAll(modellist)
    }
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * Position doubles as the id, so ids are not stable across reordering.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val retval: View
        // The tag cast on recycled rows holds because every row inflated here gets its ViewHolder
        // set as tag.
        if (null == convertView) {
            holder = ViewHolder()
            retval = inflater.inflate(R.layout.listvie_item_row, null)
            holder.title = retval.findViewById(R.id.title)
            holder.image = retval.findViewById(R.id.imgIcon)
            retval.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            retval = convertView
        }
        holder.title!!.setText(items[position].title)
        if(items[position].category == 4) {
            holder.image!!.setImageResource(R.drawable.a4)
        }
        return retval
    }

    inner class ViewHolder {
        var title: TextView? = null
        var image: ImageView? = null
    }

}
