/*
 * Exposes files on device storage through content URIs whose authority is the app package name and
 * whose path is the file's absolute path. The companion object builds these URIs. query, delete
 * and openFile turn a URI back into a path only when its authority matches the package name. query
 * returns a single metadata row for an existing regular file, and openFile returns a descriptor in
 * the requested mode. insert and update always throw UnsupportedOperationException.
 */
package com.dorrivan.ufile.utils

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.blankj.utilcode.util.AppUtils
import com.dorrivan.ufile.extension
import com.dorrivan.ufile.mimeType
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale

/**
 * content://<应用包名>/storage/emulated/0/...
 */
class UFileProvider : ContentProvider() {

    companion object {
        private lateinit var authority: String

        private fun getContentUri(str: String): Uri {
            // authority is set from the package name each time a URI is built and each time
            // isMyUri runs, so it is always assigned before it is read.
            authority = AppUtils.getAppPackageName()
            val uriBuilder = Uri.Builder().apply {
                scheme(ContentResolver.SCHEME_CONTENT)
                authority(authority)
                appendEncodedPath(str.trim().removePrefix("/"))
            }

            return uriBuilder.build()
        }

        fun getUriForFile(str: String): Uri {
            return getContentUri(str)
        }

        fun getUriForFile(file: File): Uri {
            return getContentUri(file.path)
        }
    }

    /**
     * These are the columns query returns when the caller gives no projection.
     */
    private val projecitonAll = arrayOf("_data", "mime_type", "_display_name", "_size", "date_modified")

    /**
     * Only URIs whose authority equals the package name belong to this provider, and null gives
     * false. For such URIs, getRealPath returns uri.path, which restores the leading-slash
     * absolute path.
     */
    private fun isMyUri(uri: Uri?) = if (uri == null) false else AppUtils.getAppPackageName().also { authority = it } == uri.authority
    /**
     * 获取 uri path 代表的文件绝对路径
     * @param uri 必须是本类内部生成 [getUriForFile]
     */
    private fun getRealPath(uri: Uri?): String? = if (isMyUri(uri)) uri?.path else null

    /**
     * 获取文件 MIME
     * @param str 可以是任何能获取原始文件名的路径
     * @return MIME，未知时返回通配类型
     */
    private fun getMimeType(str: String?): String =
        str?.run {
            // A null path gives the wildcard type instead of calling mimeType.
            mimeType()
        } ?: "*/*"

    /**
     * @param mode 访问模式,可用值有"r", "rw", "rwt", "w", "wt", "wa"
     * > "r" -> MODE_READ_ONLY 只读文件描述
     * > "rw" -> MODE_READ_WRITE or MODE_CREATE
     * > "rwt" -> MODE_READ_WRITE or MODE_CREATE or MODE_TRUNCATE 如果文件存在则清空它
     * > "w", "wt" -> MODE_WRITE_ONLY or MODE_CREATE or MODE_TRUNCATE
     * > "wa" -> MODE_WRITE_ONLY or MODE_CREATE or MODE_APPEND 只能追加数据
     */
    private fun modeToMode(mode: String?): Int {
        // Any mode other than the six listed throws IllegalArgumentException, which openFile
        // passes on to its caller.
        return when (mode) {
            "r" -> ParcelFileDescriptor.MODE_READ_ONLY
            "w", "wt" -> ParcelFileDescriptor.MODE_WRITE_ONLY or ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE
            "wa" -> ParcelFileDescriptor.MODE_WRITE_ONLY or ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_APPEND
            "rw" -> ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE
            "rwt" -> ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE
            else -> throw IllegalArgumentException("Invalid mode: $mode")
        }
    }

    /**
     * No setup is needed because every call resolves its path on demand.
     */
    override fun onCreate() = true

    override fun query(
        uri: Uri?,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // A null or empty projection falls back to all five default columns.
        val cols = if (projection.isNullOrEmpty()) projecitonAll else projection
        val realPath = getRealPath(uri)
        val cursor = MatrixCursor(cols)
        // A foreign URI, a missing file or a directory each yield a cursor with columns but no
        // rows.
        if (realPath == null) return cursor
        val file = File(realPath)
        if (!file.exists() || file.isDirectory) {
            return cursor
        }
        // This is the index just past the last separator, where the name starts. For example,
        // "/sdcard/a.txt" gives 8 and the name "a.txt". A path ending in a separator has no name
        // and throws.
        val pathBeforeNameIndex = realPath.lastIndexOf(File.separatorChar) + 1
        if (pathBeforeNameIndex >= realPath.length) {
            throw RuntimeException("No file name specified: $realPath")
        }
        val appendRow = cursor.newRow()
        cols.forEach {
            when (it) {
                "_data" -> appendRow.add(realPath)
                "mime_type" -> appendRow.add(getMimeType(realPath))
                "_display_name" -> appendRow.add(if (pathBeforeNameIndex > 0) realPath.substring(pathBeforeNameIndex) else realPath)
                "_size" -> {
                    val fileLength = file.length()
                    // A negative length is reported as 0.
                    if (fileLength >= 0) {
                        appendRow.add(fileLength)
                    } else {
                        appendRow.add(0)
                    }
                }
                "date_modified" -> {
                    val fileLastModified = file.lastModified()
                    if (fileLastModified >= 0) {
                        appendRow.add(fileLastModified)
                    } else {
                        appendRow.add(fileLastModified)
                    }
                }
                else -> {
                    // Unknown requested columns get null, so the row still has one value per
                    // column.
                    appendRow.add(null)
                }
            }
        }
        return cursor
    }

    /**
     * getType does not check the authority and derives the type from the full URI string.
     */
    override fun getType(uri: Uri?) = getMimeType(uri.toString())

    override fun insert(uri: Uri?, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("No external inserts")
    }

    override fun delete(uri: Uri?, selection: String?, selectionArgs: Array<out String>?): Int {
        val realPath = getRealPath(uri) ?: return 0
        // Returns 1 when the file was deleted and 0 for a foreign URI or a failed delete.
        return if (File(realPath).delete()) { 1 } else { 0 }
    }

    override fun update(
        uri: Uri?,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = throw UnsupportedOperationException("No external updates")

    /**
     * 打开 uri 对应真实路径的文件描述
     */
    override fun openFile(uri: Uri, mode: String?): ParcelFileDescriptor {
        // A foreign URI is reported as FileNotFoundException, the exception openFile declares for
        // unresolvable URIs.
        val realPath = getRealPath(uri) ?: throw FileNotFoundException("Failed to find uri: $uri")
        val pfd = ParcelFileDescriptor.open(File(realPath), modeToMode(mode))
        return pfd
    }
}
