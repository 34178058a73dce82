/*
 * Defines the SQLite database that holds the file_info cache table. It creates the table when the
 * database is first made and drops and rebuilds it whenever the version goes up.
 */
package com.dorrivan.ufile.utils

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.blankj.utilcode.util.LogUtils

class OneLinePreviewCacheUtil(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "file_cache_db"
        /**
         * Raising this number makes the helper call onUpgrade on existing installs.
         */
        private const val DATABASE_VERSION = 1
        private const val TABLE_NAME = "file_info"

        /**
         * file_key is the primary key, so there is at most one row per key. Both timestamps and
         * url are required, while file_path may be null.
         */
        private const val CREATE_TABLE = """
            CREATE TABLE IF NOT EXISTS $TABLE_NAME (
                file_key TEXT PRIMARY KEY,
                upload_timestamp INTEGER NOT NULL,
                expiry_timestamp INTEGER NOT NULL,
                url TEXT NOT NULL,
                file_path TEXT
            );
        """
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE)
        LogUtils.d("Table $TABLE_NAME created")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // An upgrade deletes every cached row. onCreate then rebuilds an empty table.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
        LogUtils.d("Table $TABLE_NAME upgraded from version $oldVersion to $newVersion")
    }
}
