/*
 * Lists the history rows for one part id and opens a content screen with the tapped row's text.
 * All work happens synchronously in onCreate. The views are found and the query runs on the main
 * thread. Each row becomes a ListItem, and the adapter and click listener are attached before the
 * cursor is closed. Back, the toolbar arrow and the home menu item all finish the activity.
 */
package brinoria.tamil.god.iyyappan.history.Activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import app.util.ListItem
import app.util.PrefsHelper
import adapter.ManthiramListAdapter

import brinoria.tamil.god.iyyappan.history.R

import database.DatabaseHelper

class Activity_ManthiramList : AppCompatActivity() {
    private var databaseHelper: DatabaseHelper? = null
    private var listView: ListView? = null
    private var adapter: ManthiramListAdapter? = null
    private val itemList: ArrayList<ListItem> = ArrayList()
    private var toolName: String? = null
    private var part: String? = null
    private var content: String? = null
    private var imageName: String? = null
    private var partId = 0
    private var adsLayout: LinearLayout? = null
    private var adsLayView: RelativeLayout? = null
    private var listRelative: RelativeLayout? = null
    private val prefs = PrefsHelper()
    /**
     * The toolbar arrow reuses the activity's own back handling.
     */
    private fun onBackClick(view: View?) {
        onBackPressed()
    }

    /**
     * position is used as an index into itemList, matching the order in which the adapter received
     * the rows.
     */
    private fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selectedItem = itemList[position]
        // The content screen gets the row's part and content text directly plus the toolbar title;
        // no id is passed.
        val intent = Intent(this@Activity_ManthiramList, Activity_ManthiramContent::class.java)
        intent.putExtra("part", selectedItem.part)
        intent.putExtra("content", selectedItem.content)
        intent.putExtra("toolname", toolName)
        startActivity(intent)
    }

    /**
     * super handles the back press first, then finish ends the activity explicitly.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.listview_layout)
        databaseHelper = DatabaseHelper(this)
        toolName = intent.getStringExtra("toolname")
        // Without a part_id extra the query filters on 0.
        partId = intent.getIntExtra("part_id", 0)
        val toolbar = findViewById<Toolbar>(R.id.tool_id)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { view: View? ->
            this@Activity_ManthiramList.onBackClick(
                view
            )
        }
        listView = findViewById(R.id.list)
        val titleView = findViewById<TextView>(R.id.toolbar_title)
        titleView.text = toolName
        adsLayout = findViewById(R.id.ads_lay)
        adsLayView = findViewById(R.id.ads_layview)
        listRelative = findViewById(R.id.list_relative)
        val cursor =
            databaseHelper!!.getCursor("select part_id,part,content,image_name from iyyappan_history where part_id=" + partId)
        while (cursor.moveToNext()) {
            // Each column is read into the activity's fields before the ListItem is built; partId
            // is re-read but equals the filter value.
            partId = cursor.getInt(cursor.getColumnIndex("part_id"))
            part = cursor.getString(cursor.getColumnIndex("part"))
            content = cursor.getString(cursor.getColumnIndex("content"))
            imageName = cursor.getString(cursor.getColumnIndex("image_name"))
            itemList.add(ListItem(partId, part, content, imageName))
        }
        adapter = ManthiramListAdapter(this, itemList)
        listView!!.adapter = adapter
        listView!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                onItemClick(
                    parent,
                    view,
                    position,
                    id
                )
            }
        // The cursor stays open until the adapter and listener are set, and is closed only after
        // the loop has copied every row.
        cursor.close()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home up button ends the activity directly, then the default handler still runs.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
