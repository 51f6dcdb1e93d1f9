/*
 * Shows the history entries stored under one part id in a list, behind a progress dialog, and
 * opens a pager screen when an entry is tapped. onCreate starts LoadHistoryTask, whose
 * onPreExecute shows the dialog at once. The query and adapter setup then run in onPostExecute on
 * the main thread, which only happens after onCreate has returned, so partId, toolName and
 * listView are set by then. Back, the toolbar arrow and the home menu item all end the activity.
 */
package brinoria.tamil.god.iyyappan.history.Activity

import android.app.ProgressDialog
import android.content.Intent
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import app.util.ListItem
import app.util.PrefsHelper
import adapter.ListViewAdapter

import brinoria.tamil.god.iyyappan.history.R

import database.DatabaseHelper

class Activity_History : AppCompatActivity() {
    var progressDialog: ProgressDialog? = null
    var databaseHelper: DatabaseHelper? = null
    var itemList: ArrayList<ListItem> = ArrayList()
    var listView: ListView? = null
    var adapter: ListViewAdapter? = null
    var toolName: String? = null
    var part: String? = null
    var content: String? = null
    var imageName: String? = null
    var partId = 0
    var toolbar: Toolbar? = null
    var titleView: TextView? = null
    private var prefs = PrefsHelper()
    var listRelative: RelativeLayout? = null
    /**
     * Enabled from creation, so every back dispatch, including the toolbar arrow's, finishes the
     * activity.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    /**
     * Routes the toolbar arrow through the dispatcher so it reaches backPressedCallback.
     */
    private fun onNavigationClick(view:View) {
        onBackPressedDispatcher.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.listview_layout)
        databaseHelper = DatabaseHelper(this)
        LoadHistoryTask().execute()
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        toolName = intent.getStringExtra("toolname")
        // A missing part_id extra falls back to 0, which is then used as the query filter.
        partId = intent.getIntExtra("part_id", 0)
        titleView = findViewById<TextView>(R.id.toolbar_title)
        titleView?.setText(toolName)
        toolbar = findViewById<Toolbar>(R.id.tool_id)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar?.setNavigationOnClickListener { view -> onNavigationClick(view) }
        listView = findViewById<ListView>(R.id.list)
        listRelative = findViewById<RelativeLayout>(R.id.list_relative)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    internal inner class LoadHistoryTask : AsyncTask<String?, Void?, String?>() {
        override fun onPreExecute() {
            progressDialog = ProgressDialog(this@Activity_History)
            // The dialog cannot be cancelled by the user, so it stays up until the results are
            // shown.
            progressDialog!!.setMessage("\u0ba4\u0bb0\u0bb5\u0bbf\u0bb1\u0b95\u0bcd\u0b95\u0bae\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0b95\u0bbf\u0bb1\u0ba4\u0bc1 \u0b95\u0bbe\u0ba4\u0bcd\u0ba4\u0bbf\u0bb0\u0bc1\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd...")
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }

        override fun doInBackground(vararg params: String?): String? {
            return null
        }


        override fun onPostExecute(dataString: String?) {
            populateList(dataString)
        }

        private fun populateList(dataString: String?) {
            super.onPostExecute(dataString)
            // The dialog is dismissed before the query runs, and only if it is still showing.
            if (progressDialog!!.isShowing()) {
                progressDialog!!.dismiss()
            }
            val cursor: Cursor =
                databaseHelper!!.getCursor("select part_id,part,content,image_name from iyyappan_history where part_id=" + partId)
            while (cursor.moveToNext()) {
                // Each row's fields are copied into the activity's fields before the ListItem is
                // built; partId matches the filter, so its value is unchanged.
                partId = cursor.getInt(cursor.getColumnIndex("part_id"))
                part = cursor.getString(cursor.getColumnIndex("part"))
                content = cursor.getString(cursor.getColumnIndex("content"))
                imageName = cursor.getString(cursor.getColumnIndex("image_name"))
                itemList.add(ListItem(partId, part, content, imageName))
            }
            adapter = ListViewAdapter(this@Activity_History, itemList)
            listView!!.setAdapter(adapter)
            // The click position indexes itemList directly, since the adapter is built from that
            // same list in the same order.
            listView!!.setOnItemClickListener { _, _, position, _ ->
                val selectedItem = itemList[position]
                val intent = Intent(this@Activity_History, ActivityViewPager::class.java)
                // The pager receives the tapped item's part id, its row position and the toolbar
                // title.
                intent.putExtra("part_id", selectedItem.partId)
                intent.putExtra("position", position)
                intent.putExtra("toolname", toolName)
                startActivity(intent)
            }
            cursor.close()
        }
    }
}
