/*
 * Caches upload URLs in a SQLite table keyed by a file's MD5 hex string, so a file already
 * uploaded can reuse its URL. startSqlCheck must run first: it opens the writable database into
 * the shared db field that every other method reads, then purges expired rows on an IO coroutine
 * after a short delay. isInOPCache hashes a file and returns the stored URL while the row is
 * unexpired, deleting the row otherwise. insertOPCache writes or replaces a row with a seven-day
 * expiry, and insert wraps it in a thread.
 */
package com.dorrivan.ufile.utils

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object OPCacheUtils {
    /**
     * 数据库
     */
    private lateinit var db: SQLiteDatabase

    /**
     * 清理过期的缓存
     */
    private fun deleteExpiredFiles(db: SQLiteDatabase) {
        // Any exception raised here, such as a missing table, is logged and swallowed, so the
        // startup purge never reaches the coroutine's completion handler.
        try {
            // 获取当前时间戳
            val currentTimestamp = System.currentTimeMillis()
            // 查询所有过期的数据记录
            val cursor = db.rawQuery(
                "SELECT url, file_path, expiry_timestamp FROM file_info WHERE expiry_timestamp < ?",
                arrayOf(currentTimestamp.toString())
            )
            // 遍历并输出每条过期的数据
            if (cursor.moveToFirst()) {
                // This loop only logs each expired row; removal is done by the single DELETE
                // below, which uses the same currentTimestamp cutoff.
                do {
                    val url = cursor.getString(cursor.getColumnIndexOrThrow("url"))
                    val filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"))
                    val expiryTimestamp =
                        cursor.getLong(cursor.getColumnIndexOrThrow("expiry_timestamp"))
                    // 输出要删除的数据
                    LogUtils.d("Expired file: URL: $url, File Path: $filePath, Expiry Timestamp: $expiryTimestamp")
                } while (cursor.moveToNext())
            } else {
                LogUtils.d("No expired files found.")
            }
            cursor.close()
            // 删除所有过期的数据
            db.execSQL("DELETE FROM file_info WHERE expiry_timestamp < ?", arrayOf(currentTimestamp))
            LogUtils.d("Deleted expired files with expiry_timestamp < $currentTimestamp")
        } catch (e: Exception) {
            LogUtils.e("deleteExpiredFiles", e)
        }
    }


    /**
     * 计算文件的MD5
     */
    private fun calculateMurmurHashForLargeFile(filePath: String): String? {
        // The key comes from file content, not path, so identical files at different paths share
        // the same key for both lookup and insert.
        return FileUtils.getFileMD5ToString(filePath)
    }

    /**
     * 开启数据库检查
     */
    fun startSqlCheck(context: Context) {
        // Assigns the shared db; because db is lateinit, calling isInOPCache or insertOPCache
        // before this line has run throws.
        db = OneLinePreviewCacheUtil(context).writableDatabase
        CoroutineScope(Dispatchers.IO).launch {
            // The purge waits two seconds on the IO dispatcher and does not block the caller.
            delay(2000)
            deleteExpiredFiles(db)
        }.invokeOnCompletion { throwable ->
            if (throwable != null) {
                // Reached on cancellation or an uncaught failure.
                LogUtils.e(throwable, "Coroutine failed")
            } else {
                LogUtils.d("Coroutine completed successfully")
            }
        }
    }

    /**
     * 查询是否在缓存中
     * 这里采用文件MD5作为key
     * @return 如果找到，则返回对应的URL；否则返回null。
     */
    fun isInOPCache(filePath: String): String? {
        // 计算hash值
        val fileKey = calculateMurmurHashForLargeFile(filePath) ?: return null

        // 查询数据库
        val cursor = db.rawQuery(
            "SELECT url, file_path, expiry_timestamp FROM file_info WHERE file_key = ?",
            arrayOf(fileKey)
        )

        // Only the first row matching the key is read.
        if (cursor.moveToFirst()) {
            val url = cursor.getString(cursor.getColumnIndexOrThrow("url"))
            val filePathFromDb = cursor.getString(cursor.getColumnIndexOrThrow("file_path"))
            val expiryTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("expiry_timestamp"))

            LogUtils.d(
                "查询到本地缓存有数据 url: $url",
                "File Path: $filePathFromDb",
                " Expiry Timestamp: $expiryTimestamp"
            )

            // 检查是否过期
            if (System.currentTimeMillis() < expiryTimestamp) {
                // Both sides are in milliseconds: a row inserted at time T is returned until T
                // plus 604,800,000 ms.
                cursor.close()
                return url // 返回URL
            }

            // An expired row is deleted at lookup time; if the delete fails, the error is only
            // logged and null is still returned.
            try {
                //清空本地缓存数据
                db.execSQL("DELETE FROM file_info WHERE file_key = ?", arrayOf(fileKey))
                cursor.close()
            } catch (e: Exception) {
                LogUtils.e(
                    e,
                    "删除本地缓存失败, $url, $filePathFromDb, $expiryTimestamp"
                )
            }
            return null
        }
        cursor.close()
        return null // 没有找到或已过期，返回null
    }

    /**
     * Returns an unstarted Thread; the caller must call start() for the insert to run off the
     * calling thread.
     */
    fun insert(filePath: String, url: String) = Thread { insertOPCache(filePath, url) }

    /**
     * 插入记录
     */
    fun insertOPCache(filePath: String, url: String) {
        val fileKey = calculateMurmurHashForLargeFile(filePath)
        // Expiry is now plus seven days, i.e. 604,800,000 ms later, in the same millisecond units
        // that isInOPCache and deleteExpiredFiles compare against.
        val currentTimestamp = System.currentTimeMillis()
        //默认存储7天
        val expiryTimestamp = currentTimestamp + TimeUnit.DAYS.toMillis(7)
        // Failures are logged, not thrown, so a failed write simply leaves no cache entry.
        try {
            // 使用 INSERT OR REPLACE 语句，如果记录存在则更新，否则插入新记录
            db.execSQL(
                "INSERT OR REPLACE INTO file_info (file_key, upload_timestamp, expiry_timestamp, url, file_path) VALUES (?, ?, ?, ?, ?)",
                arrayOf(
                    fileKey,
                    currentTimestamp,
                    expiryTimestamp,
                    url,
                    filePath
                )
            )
            LogUtils.d(
                "Inserted/Updated file info for file_key: $fileKey",
                filePath
            )
        } catch (e: Exception) {
            LogUtils.e(e, "Error inserting/updating file info for file_key: $fileKey", filePath)
        }
    }
}
