/*
 * A screen that copies every stored notification's title and message into memory, marks all unread
 * ones read, and then shows the copies with the platform's two-line row. The query finishes and
 * its cursor closes before the update runs. The adapter is built only from the copied rows, so the
 * database can close before the adapter exists.
 */
package brinoria.tamil.god.iyyappan.history.Push_notification

import android.content.Context
import android.os.Bundle
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import brinoria.tamil.god.iyyappan.history.R

/**
 * Lists the stored notifications (table noti_cal of "myDB", newest first) and marks them read, so
 * the home badge clears when the user returns.
 */
class Noti_Fragment : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.listview_layout)
        val toolbar = findViewById<Toolbar>(R.id.tool_id)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        // A missing toolname extra leaves the layout's own toolbar title in place.
        intent.getStringExtra("toolname")?.let { findViewById<TextView>(R.id.toolbar_title).text = it }

        val rows = ArrayList<Map<String, String?>>()
        val database = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
        database.rawQuery("select title, message from noti_cal order by id desc", null).use { cursor ->
            while (cursor.moveToNext()) {
                rows.add(mapOf("title" to cursor.getString(0), "message" to cursor.getString(1)))
            }
        }
        // Flips every unread flag (isclose 0) to 1 in one statement, so a later count of rows with
        // isclose 0 finds none.
        database.execSQL("update noti_cal set isclose = ? where isclose = ?", arrayOf<Any>(1, 0))
        database.close()

        findViewById<ListView>(R.id.list).adapter = SimpleAdapter(
            this, rows, android.R.layout.simple_list_item_2,
            arrayOf("title", "message"), intArrayOf(android.R.id.text1, android.R.id.text2)
        )
    }
}
