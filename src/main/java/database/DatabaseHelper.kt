/*
 * Wraps a prebuilt database file. createDataBase streams the file from assets over whatever sits
 * at the database path, and openDataBase and getCursor then open it through the helper. The
 * helper's version is fixed at 1 and onCreate and onUpgrade are empty, so opening never builds or
 * alters tables; the whole schema comes from the copied file.
 */
package database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.FileOutputStream

/**
 * The bundled SQLite database (assets/iyyappan.db). MainActivity copies it into place once per
 * version code with createDataBase; the screens then read it with their own SQL.
 */
class DatabaseHelper(private val context: Context) : SQLiteOpenHelper(context, DB_NAME, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Copies the database from assets to the app's database path, replacing any older copy.
     */
    fun createDataBase() {
        // Closes any connection the helper holds before the copy writes over the file.
        close()
        val target = context.getDatabasePath(DB_NAME)
        target.parentFile?.mkdirs()
        context.assets.open(DB_NAME).use { input ->
            FileOutputStream(target).use { output -> input.copyTo(output) }
        }
    }

    fun openDataBase(): SQLiteDatabase = readableDatabase

    fun getCursor(sql: String): Cursor = readableDatabase.rawQuery(sql, null)

    companion object {
        const val DB_NAME = "iyyappan.db"
    }
}
