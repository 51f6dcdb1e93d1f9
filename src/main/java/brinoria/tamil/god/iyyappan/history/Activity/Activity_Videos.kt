/*
 * Lists the video entries stored for one history part and opens the tapped one through a
 * YouTube-scheme intent. onCreate reads the part_id extra and starts LoadVideosTask, whose
 * onPreExecute shows a progress dialog. The task's background step returns null, so onPostExecute
 * queries iyyappan_history on the main thread, fills itemList, drops three fixed video IDs and
 * binds a ListViewAdapter. Item clicks check connectivity first. Back presses, including the
 * toolbar arrow, finish the activity and advance the exit_add counter kept in PrefsHelper.
 */
package brinoria.tamil.god.iyyappan.history.Activity

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import app.util.AppUtils
import app.util.ListItem
import app.util.PrefsHelper

import adapter.ListViewAdapter

import brinoria.tamil.god.iyyappan.history.R

import database.DatabaseHelper

class Activity_Videos : AppCompatActivity() {

    // Database
    var database: DatabaseHelper? = null

    // List view
    var listView: ListView? = null
    var adapter: ListViewAdapter? = null

    // Declaring variables
    private var toolName: String? = null
    var partTitle: String? = null
    var content: String? = null
    var imageName: String? = null
    /**
     * Taken from the part_id extra; the query loop rewrites it with each row's part_id, which
     * equals the same value because of the where clause.
     */
    var partId: Int = 0

    // Root relative
    private lateinit var listContainer: RelativeLayout

    // Progress dialog
    private var progressDialog: AlertDialog? = null


    /**
     * Only populateList adds to this list, and it is never cleared; it is both the adapter's data
     * and what click positions index into.
     */
    val itemList: ArrayList<ListItem> = ArrayList()
    val preferenceHelper = PrefsHelper()

    /**
     * Creating fun onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.listview_layout)

        // Initialize Database Helper
        database = DatabaseHelper(this)
        // Execute Async Videos
        LoadVideosTask().execute()

        // Fetching toolname
        // The task's onPostExecute is posted to the main thread and runs only after onCreate
        // returns, so the query there still sees the part_id read below.
        toolName = intent.getStringExtra("toolname")
        // getIntExtra falls back to 0, so a missing extra makes the query look for rows with
        // part_id 0.
        partId = intent.getIntExtra("part_id", 0)
        // Initialize Toolbar
        val toolbar = findViewById<Toolbar>(R.id.tool_id)
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The arrow goes through navigateBack, so it follows the same path as the system back key,
        // including the counter update.
        toolbar.setNavigationOnClickListener { view -> navigateBack(this, view) }

        // Initialize View
        listView = findViewById<ListView>(R.id.list)

        // Display Toolname for toolbar
        findViewById<TextView>(R.id.toolbar_title).text = toolName
        // Initialize ListContainer
        listContainer = findViewById<RelativeLayout>(R.id.list_relative)

        // backPressedCallback is a property initialised during construction, so it already exists
        // here even though it is declared below onCreate.
        onBackPressedDispatcher.addCallback(this, backPressedCallback) // add the callback
    }
    /**
     * Finishes the activity and cycles exit_add through 1, 2, 3: a stored 0 or 3 becomes 1 and any
     * other value is incremented, e.g. 1 becomes 2, 2 becomes 3, then 3 goes back to 1.
     */
    private val backPressedCallback = object :
        OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish() // Respond to the back button

            println("------xxx exit_add :" + preferenceHelper.getInt(this@Activity_Videos, "exit_add"))

            if (preferenceHelper.getInt(this@Activity_Videos, "exit_add") == 0 || preferenceHelper.getInt(this@Activity_Videos, "exit_add") == 3) {
                preferenceHelper.putInt(this@Activity_Videos, "exit_add", 1)

            } else {
                preferenceHelper.putInt(
                    this@Activity_Videos, "exit_add", preferenceHelper.getInt(this@Activity_Videos, "exit_add") + 1
                )
            }
        }
    }

    /**
     * on back pressed
     */
    private fun navigateBack(videos: Activity_Videos, view: View) {
        // onBackPressed hands the event to the back-pressed dispatcher, which runs
        // backPressedCallback.
        videos.onBackPressed()
    }


    /**
     * Displaying message
     */
    private fun displayToast(message: String?) {
        val inflater = layoutInflater
        // The as? cast gives null when toast_layout_root is absent or is not a ViewGroup, and the
        // layout is then inflated without a parent.
        val layout = inflater.inflate(R.layout.toast_layout, findViewById<View>(R.id.toast_layout_root) as? ViewGroup)

        // set a message
        val text = layout.findViewById<TextView>(R.id.text)
        text.text = message

        // Toast...
        val toast = Toast(applicationContext)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }

    /**
     * Perform Arrow Back Button
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Finishes directly, so this path leaves the exit_add counter unchanged.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Creating Async Task LoadVideosTask
     */
    inner class LoadVideosTask : AsyncTask<String?, Void?, String?>() {
        /**
         * Shows the progress dialog unless it is already showing
         */
        override fun onPreExecute() {
            // The null check runs first so isShowing is only read on an existing dialog, and no
            // second dialog is created while one is visible.
            if (progressDialog == null || !progressDialog!!.isShowing) {
                runOnUiThread { showProgress(this@Activity_Videos) }
            }
        }

        override fun doInBackground(vararg params: String?): String? {
            // backgroundWork does nothing, so result is always null and all loading happens in
            // onPostExecute on the main thread.
            return backgroundWork(*params)
        }

        override fun onPostExecute(result: String?) {
            populateList(result)
        }

        /**
         * Show progress
         */
        fun showProgress(videos: Activity_Videos) {
            // Kept in the activity field so populateList can find and dismiss it.
            progressDialog = AppUtils.createProgressDialog(
                videos,
                "தரவிறக்கம் செய்கிறது காத்திருக்கவும்...",
                false
            )
            progressDialog!!.show()
        }

        /**
         * No background work is done; always returns null
         */
        protected fun backgroundWork(vararg params: String?): String? {
            return null
        }

        /**
         * Populate List
         */
        protected fun populateList(s: String?) {
            super.onPostExecute(s)
            if ((progressDialog != null) && progressDialog!!.isShowing) progressDialog!!
                .dismiss()

            // Each matching row becomes one ListItem in cursor order; after the loop partTitle,
            // content and imageName hold the last row's values, or stay null when no row matches.
            val dataCursor = database!!.getCursor(
                "select part_id,part,content,image_name from iyyappan_history where part_id=$partId")

            while (dataCursor.moveToNext()) {
                partId = dataCursor.getInt(dataCursor.getColumnIndex("part_id"))
                partTitle = dataCursor.getString(dataCursor.getColumnIndex("part"))
                content = dataCursor.getString(dataCursor.getColumnIndex("content"))
                imageName = dataCursor.getString(dataCursor.getColumnIndex("image_name"))

                itemList.add(ListItem(partId, partTitle, content, imageName))
            }
            dataCursor.close()
            // Leave out particular videos from the list
            itemList.indexOfFirst { it.getVideoId() == "bl74yfdIJtw" }.let { if (it >= 0) itemList.removeAt(it) }

            // An ID that is not in the list (index -1) is skipped. Removals run in order on the
            // list as already shortened.
            itemList.indexOfFirst { it.getVideoId() == "nyBZL1TxnPs" }.let { if (it >= 0) itemList.removeAt(it) }

            // Each of these lines removes at most one entry, so other copies of a duplicated ID
            // stay. Unlike the two above, this one removes the last match: for IDs [A, B, A] with
            // A matching, index 2 is removed and [A, B] remains.
            itemList.indexOfLast { it.getVideoId() == "h7t22ZU5CmE" }.let { if (it >= 0) itemList.removeAt(it) }



            // Built only after filtering, so the adapter receives the shortened list.
            adapter = ListViewAdapter(this@Activity_Videos, itemList)
            listView!!.adapter = adapter

            listView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                if (!AppUtils.isNetworkConnected(this@Activity_Videos)) {
                    // With no connection the tap only shows the custom toast and no intent is
                    // sent.
                    displayToast("தங்களின் இணைய இணைப்பை சரி பார்க்கவும்.. நன்றி.")
                    return@OnItemClickListener
                }

                // position indexes itemList, the same list instance that was given to the adapter.
                val item: ListItem = itemList[position]
                val videoId: String = item.getVideoId()
                // The vnd.youtube URI carries only the video ID; which app opens it is left to the
                // system's intent resolution.
                val playVideoIntent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$videoId"))
                startActivity(playVideoIntent)
            }
        }

    }
}
