/*
 * Shows a list of ListItem objects in an Android list view, one inflated row per item with its
 * title and a category icon. The count, item and id lookups all read the same items list. getView
 * reuses recycled rows through a ViewHolder kept in each row's tag, so the views are looked up by
 * id only when a row is first inflated.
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

class ListViewAdapter(private val context: Context, modellist: ArrayList<ListItem>) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * This holds the same list object the caller passed in, while itemsCopy gets its own list of
     * the starting items.
     */
    private val items: List<ListItem> = modellist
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

    override fun getItemId(position: Int): Long {
        // The id is only the position, so it changes whenever items move.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val retval: View
        if (null == convertView) {
            holder = ViewHolder()
            retval = inflater.inflate(R.layout.listvie_item_row, null)
            holder.title = retval.findViewById(R.id.title)
            holder.image = retval.findViewById(R.id.imgIcon)
            retval.tag = holder
        } else {
            // A recycled row carries the holder attached when it was inflated, so the cast expects
            // rows created by this adapter.
            holder = convertView.tag as ViewHolder
            retval = convertView
        }
        holder.title!!.setText(items[position].title)
        // The item's category selects the icon shown next to the title
        if(items[position].category == 1) {
            holder.image!!.setImageResource(R.drawable.a)
        } else if(items[position].category == 2) {
            holder.image!!.setImageResource(R.drawable.a2)
        } else if(items[position].category == 3) {
            holder.image!!.setImageResource(R.drawable.a3)
        } else if(items[position].category == 5) {
            // Categories other than 1, 2, 3 and 5 set no image, so a recycled row keeps its
            // previous icon.
            holder.image!!.setImageResource(R.drawable.a5)
        }

        return retval
    }

    inner class ViewHolder {
        var title: TextView? = null
        var image: ImageView? = null
    }

}
