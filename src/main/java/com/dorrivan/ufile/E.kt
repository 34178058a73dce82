/*
 * Opens local and cloud-backed files, installs APKs behind a lock-password check, and maps files
 * to display types and icon resources. The cloud `open` variants check that `localPath` exists,
 * and the OneDrive and Yandex variants send APKs to the lock-checked installer. Everything else
 * goes to `File.open`, which builds an ACTION_VIEW intent around a `UFileProvider` content URI.
 * The `type`/`icon` variants share one scheme: test extension substrings first, then MIME
 * substrings, so branch order decides the result. The install path reads and writes
 * `Manager.lastClickTime` and `Manager.IsKeepVaild`. Toast, Uri lookup and dp helpers complete the
 * file.
 */
package com.dorrivan.ufile

import android.content.Intent
import android.content.res.Resources
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.StrictMode
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.TypedValue
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.dialog.AuthenticationLockPasswordDialog
import com.dorrivan.ufile.utils.FileInfo
import com.dorrivan.ufile.utils.GDriveFile
import com.dorrivan.ufile.utils.OneDriveFile
import com.dorrivan.ufile.utils.UFileProvider
import com.dorrivan.ufile.utils.YandexFile
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import com.google.api.services.drive.model.File as GoogleFile
import com.dorrivan.ufile.utils.File as OneDriveFileMeta

/**
 * Missing files only toast. Certificate extensions launch the system Settings screen instead of a
 * viewer. Other files get an ACTION_VIEW intent, and the MIME type is widened to a wildcard when
 * no app accepts the exact one.
 */
fun File.open() {
    if (!FileUtils.isFileExists(this)) {
        toastByLangKit("file_not_exist")
        return
    }
    // APKs go to the install path here and the method returns, so the viewer branch below
    // is skipped for them.
    if(this.path.extension() == "apk") {
        installApkWithLockCheck(this)
        return
    }
    // Only the exact extension "apk" is routed above. A name like "a.xapk" skips that branch, yet
    // `type()` tests for the substring "apk", so it returns "APK" here and the method does
    // nothing.
    if ((this.type().contains("APK").not())) {

        // Comparison is case-sensitive and uses the raw extension, so "cert.CRT" goes to the
        // viewer path instead of Settings.
        if ((FileUtils.getFileExtension(this) == "crt") || (FileUtils.getFileExtension(this) == "pem" || (FileUtils.getFileExtension(this) == "cer"))) {
            ActivityUtils.startActivity("com.android.settings","com.android.settings.Settings")
            return
        }
        // An empty `VmPolicy.Builder` installs a VM policy with no detections. Failures here are
        // printed and ignored so the open still proceeds.
        try {
            StrictMode.disableDeathOnFileUriExposure()
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        } catch (e: Exception) {
            e.printStackTrace()
        }


        val intent = Intent(Intent.ACTION_VIEW)
        // Lets the receiving app read the content URI without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        LogUtils.w("使用FileProvider打开文件")

        // The viewer receives this provider URI, not the raw file path.
        val contentURI: Uri = UFileProvider.getUriForFile(this)

        // Asks the media scanner to index the file; the callback is null, so the scan result is
        // not awaited before the intent starts.
        MediaScannerConnection.scanFile(
            ActivityUtils.getTopActivity(),
            arrayOf(this.path),
            arrayOf(this.mimeType()),
            null
        )


        intent.setDataAndType(contentURI, this.mimeType())

        LogUtils.a(
            "open",
            this.name,
            this.path,
            contentURI,
            this.mimeType(),
            AppUtils.getAppPackageName()
        )


        val pm = Utils.getApp().packageManager
        if (intent.resolveActivity(pm) == null && !this.mimeType().endsWith("/*")) {
            intent.setDataAndType(contentURI, this.mimeType().split("/").first() + "/*")
        }


        // The check is repeated after the possible widening. A launch exception is only logged,
        // with no toast.
        if (intent.resolveActivity(pm) == null) {
            LogUtils.e("No application found to handle this intent.")
            toastByLangKit("no_application_handle")
        } else {
            try {
                ActivityUtils.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.e(e)
            }
        }
    }
}

/**
 * `File.lastModified()` returns 0 for a missing file or on I/O error, shown as "-". Otherwise the
 * time is formatted in the device zone at minute precision with a 24-hour clock.
 */
fun File.localModifyTime(): String {
    return if (this.lastModified() == 0L) {
        "-"
    } else {
        ZonedDateTime.ofInstant(
            Instant.ofEpochMilli(this.lastModified()),
            ZoneId.systemDefault()
        )
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
    }
}





/**
 * Debounce: a call within 1000 ms of the last accepted call is dropped, and `lastClickTime`
 * updates only when a call is accepted. Once `IsKeepVaild` is true, later installs skip the
 * dialog. The dialog is shown only if the top activity is a `FragmentActivity`; otherwise the call
 * has no effect.
 */
private fun installApkWithLockCheck(file: File) {
    val curTime = System.currentTimeMillis()
    if (curTime - Manager.lastClickTime > 1000) {
        Manager.lastClickTime = curTime
        if (Manager.IsKeepVaild) {
            LogUtils.a("this is apk")
            installApk(file)
        } else {
            val dialog = AuthenticationLockPasswordDialog()
            dialog.listener = object : AuthenticationLockPasswordDialog.OnSetLockPasswordDialogListener {
                // The flag is set before installing, so a repeat tap after success goes straight
                // to `installApk`. This listener dismisses the dialog only on a valid password.
                override fun onOkClicked(password: String, isVaild: Boolean) {
                    if (isVaild) {
                        Manager.IsKeepVaild = true
                        LogUtils.a("this is apk")
                        installApk(file)
                        dialog.dismiss()
                    } else {
                        ToastUtils.showShort(LangKit.getString("lock_password_invaild"))
                    }
                }

                // Cancelling shows the same invalid-password toast; this listener does not dismiss
                // the dialog here.
                override fun onCancelClicked() {
                    ToastUtils.showShort(LangKit.getString("lock_password_invaild"))
                }
            }
            (ActivityUtils.getTopActivity() as? FragmentActivity)?.let {it ->
                dialog.show(it.supportFragmentManager, "AuthenticationLockPasswordDialog")
            }
        }

    }
}

/**
 * Starts the package installer for `file` through a provider URI with the APK MIME type. NEW_TASK
 * is set because the intent may be started outside an activity context. Any exception is printed
 * and swallowed, so callers get no failure signal.
 */
fun installApk(file: File) {

    LogUtils.a("Install APK", file)
    try {
        // `detectAll()` replaces whatever VM policy `File.open` set earlier; no penalty is added
        // here.
        StrictMode.setVmPolicy(
            StrictMode.VmPolicy.Builder()
                .detectAll()
                .build())

        val intent = Intent(Intent.ACTION_VIEW)

        // `packageName` is used only in the log line below.
        val packageName = AppUtils.getAppPackageName()
        LogUtils.w("修复问题", "$packageName.fileProvider")
        val contentUri = UFileProvider.getUriForFile(file)

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive")

        ActivityUtils.startActivity(intent)

    }catch (e: Exception) {
        e.printStackTrace()
    }
}





/**
 * Returns the text after the last '.', case unchanged, e.g. "a/b.tar.gz" gives "gz" and "readme"
 * gives "". The dot is searched across the whole string, so a dotted folder name counts too:
 * "dir.v2/file" gives "v2/file".
 */
fun String.extension(): String {
    if (this.isEmpty()) {
        return ""
    }
    val lastIndex = this.lastIndexOf('.')
    if (lastIndex > -1) {
        val ext = this.substring(lastIndex + 1)
        // Files saved as "*.apk.1" are still treated as APKs
        return if ("1" == ext && this.contains(".apk.1")) {
            "apk"
        } else ext
    }
    return ""
}

fun String.mimeType() : String {

    val fileExt = this.extension().lowercase()
    return if (fileExt == "dwg") {
        "application/acad"
    } else if (fileExt == "dzd") {
        "application/umind-dzd"
    } else {
        MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(fileExt) ?: "*/*"
    }

}

/**
 * A directory is checked first, then an empty extension. The raw extension is then tested by
 * substring in the order apk, doc, xls, ppt, pdf, so "docx" gets the Word icon. Remaining files
 * are matched on MIME substrings, e.g. "song.mp3" gets an audio MIME type and the music icon. The
 * `FileUtils` extension is not lowercased, so "REPORT.DOC" misses the doc test and falls through
 * to the MIME checks.
 */
fun File.icon(): Int {
    val fileType = FileUtils.getFileExtension(this)


    var type = fileType.length > 0
    val mime = this.mimeType()

    if(this.isDirectory){
        return R.mipmap.ic_file_dir
    }else if(!type){
        return R.mipmap.ic_file_unknow
    }else if(fileType.contains("apk")){
        return R.mipmap.ic_file_apk
    }else if(fileType.contains("doc")){
        return R.mipmap.ic_file_word
    }else if(fileType.contains("xls")){
        return R.mipmap.ic_file_excel
    }else if(fileType.contains("ppt")){
        return R.mipmap.ic_file_ppt
    }else if(fileType.contains("pdf")){
        return R.mipmap.ic_file_pdf
    }else if(mime.contains("audio")){
        return R.mipmap.ic_file_music
    }else if(mime.contains("image")){
        return R.mipmap.ic_file_image
    }else if(mime.contains("video")){
        return R.mipmap.ic_file_video
    }else if(mime.contains("text")){
        return R.mipmap.ic_file_text
    }else if(mime.contains("zip")){
        return R.mipmap.ic_file_compact
    }else if(mime.contains("rar")){
        return R.mipmap.ic_file_compact
    }
    else if(mime.contains("application/umind-dzd")){
        return R.mipmap.ic_file_umind
    }else {
        return R.mipmap.ic_file_unknow
    }
}

/**
 * Same scheme as `icon`, but pdf is tested before doc and "dzd" is matched by extension. Callers
 * comparing results must match the exact spelling: "Unknown" means no extension and "unKnown"
 * means nothing matched.
 */
fun File.type(): String {
    val fileType = FileUtils.getFileExtension(this)


    var type = fileType.length > 0
    val mime = this.mimeType()

    return if (this.isDirectory) {
        "Folder"
    } else if (!type) {
        return "Unknown"
    }else if (fileType.contains("apk")) {
        "APK"
    } else if (fileType.contains("pdf")) {
        "PDF"
    } else if (fileType.contains("doc")) {
        "Word"
    } else if (fileType.contains("xls")) {
        "Excel"
    } else if (fileType.contains("ppt")) {
        "PPT"
    }else if (fileType.contains("dzd")) {
        "Umind"
    }else if(mime.contains("audio")){
        "Audio"
    }else if(mime.contains("image")){
        "Image"
    }else if(mime.contains("video")){
        "Video"
    }else if(mime.contains("text")){
        "Text"
    }else if(mime.contains("zip")){
        "Compression Package"
    }else if(mime.contains("rar")){
        "Compression Package"
    }
    else if(mime.contains("application/umind-dzd")){
        "Umind"
    }else {
        "unKnown"
    }


}


/**
 * Uses the whole path's extension rather than `File.extension`, so results match
 * `String.mimeType()` on the path, including the ".apk.1" rule.
 */
fun File.mimeType() : String {

    val fileExt = this.path.extension().lowercase()
    return if (fileExt == "dwg") {
        "application/acad"
    } else if (fileExt == "dzd") {
        "application/umind-dzd"
    } else {
        MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(fileExt) ?: "*/*"
    }

}

/**
 * A folder is recognised by the Drive folder MIME type. `fullFileExtension` may be null, hence the
 * `== true` tests. APK needs exact equality here while the other document kinds match by
 * substring, so "tar.apk" is not "APK".
 */
fun GoogleFile.type() : String {


    val type = !this.fullFileExtension.isNullOrEmpty()

    return if (this.mimeType?.contains("application/vnd.google-apps.folder") == true) {
        "Folder"
    } else if (type == false) {
        return "unKnown"
    }else if (this.fullFileExtension == "apk") {
        "APK"
    } else if (this.fullFileExtension?.contains("pdf") == true) {
        "PDF"
    } else if (this.fullFileExtension?.contains("doc") == true) {
        "Word"
    } else if (this.fullFileExtension?.contains("xls") == true) {
        "Excel"
    } else if (this.fullFileExtension?.contains("ppt") == true) {
        "PPT"
    }else if (this.fullFileExtension?.contains("dzd") == true) {
        "Umind"
    }else if(this.mimeType?.contains("audio") == true){
        "Audio"
    }else if(this.mimeType?.contains("image") == true){
        "Image"
    }else if(this.mimeType?.contains("video") == true){
        "Video"
    }else if(this.mimeType?.contains("text") == true){
        "Text"
    }else if(this.mimeType?.contains("zip") == true){
        "Compression Package"
    }else if(this.mimeType?.contains("rar") == true){
        "Compression Package"
    }
    else {
        "unKnown"
    }

}

/**
 * "xmind" is checked before the empty-extension test, so such files always get the unknown icon.
 * The remaining order mirrors `File.icon`, with "dzd" added by extension.
 */
fun GoogleFile.icon(): Int {

    var type = !this.fullFileExtension.isNullOrEmpty()

    if(this.mimeType?.contains("application/vnd.google-apps.folder") == true) {
        return R.mipmap.ic_file_dir
    } else if(this.fullFileExtension?.contains("xmind") == true) {
        return R.mipmap.ic_file_unknow
    } else if(!type){
        return R.mipmap.ic_file_unknow
    }else if(this.fullFileExtension?.contains("apk") == true) {
        return R.mipmap.ic_file_apk
    }else if(this.fullFileExtension?.contains("doc") == true){
        return R.mipmap.ic_file_word
    }else if(this.fullFileExtension?.contains("xls") == true){
        return R.mipmap.ic_file_excel
    }else if(this.fullFileExtension?.contains("ppt") == true){
        return R.mipmap.ic_file_ppt
    }else if(this.fullFileExtension?.contains("pdf") == true){
        return R.mipmap.ic_file_pdf
    }
    else if(this.fullFileExtension?.contains("dzd") == true){
        return R.mipmap.ic_file_umind
    }
    else if(this.mimeType?.contains("audio") == true){
        return R.mipmap.ic_file_music
    }else if(this.mimeType?.contains("image") == true){
        return R.mipmap.ic_file_image
    }else if(this.mimeType?.contains("video") == true){
        return R.mipmap.ic_file_video
    }else if(this.mimeType?.contains("text") == true){
        return R.mipmap.ic_file_text
    }else if(this.mimeType?.contains("zip") == true){
        return R.mipmap.ic_file_compact
    }else if(this.mimeType?.contains("rar") == true){
        return R.mipmap.ic_file_compact
    }
    else {
        return R.mipmap.ic_file_unknow
    }
}

/**
 * No APK branch is needed here, because `File.open` itself routes the "apk" extension to the
 * lock-checked install.
 */
fun GDriveFile.open() {
    if (!FileUtils.isFileExists(localPath)) {
        toastByLangKit("file_not_exist")
        return
    }
    File(localPath).open()
}

/**
 * The extension comes from `name` via `extension()` and is lowercased, while folders are detected
 * only through the OneDrive folder MIME string, whatever the name.
 */
fun OneDriveFileMeta.type(): String {

    val ext = this.name.extension().lowercase()
    val type = ext.isNotEmpty()

    return if (this.mimeType.contains("application/onedrive.folder")) {
        "Folder"
    } else if (type == false) {
        return "unKnown"
    } else if (ext.contains("apk")) {
        "APK"
    } else if (ext.contains("pdf")) {
        "PDF"
    } else if (ext.contains("doc")) {
        "Word"
    } else if (ext.contains("xls")) {
        "Excel"
    } else if (ext.contains("ppt")) {
        "PPT"
    } else if (ext.contains("dzd")) {
        "Umind"
    } else if (this.mimeType.contains("audio")) {
        "Audio"
    } else if (this.mimeType.contains("image")) {
        "Image"
    } else if (this.mimeType.contains("video")) {
        "Video"
    } else if (this.mimeType.contains("text")) {
        "Text"
    } else if (this.mimeType.contains("zip")) {
        "Compression Package"
    } else if (this.mimeType.contains("rar")) {
        "Compression Package"
    } else {
        "unKnown"
    }

}

/**
 * Same classification as the OneDrive variant, with `isDir` deciding folders. A directory named
 * "x.pdf" is still "Folder" because that test comes first.
 */
fun FileInfo.type(): String {

    val ext = this.name.extension().lowercase()
    val type = ext.isNotEmpty()

    return if (this.isDir) {
        "Folder"
    } else if (type == false) {
        return "unKnown"
    } else if (ext.contains("apk")) {
        "APK"
    } else if (ext.contains("pdf")) {
        "PDF"
    } else if (ext.contains("doc")) {
        "Word"
    } else if (ext.contains("xls")) {
        "Excel"
    } else if (ext.contains("ppt")) {
        "PPT"
    } else if (ext.contains("dzd")) {
        "Umind"
    } else if (this.mimeType.contains("audio")) {
        "Audio"
    } else if (this.mimeType.contains("image")) {
        "Image"
    } else if (this.mimeType.contains("video")) {
        "Video"
    } else if (this.mimeType.contains("text")) {
        "Text"
    } else if (this.mimeType.contains("zip")) {
        "Compression Package"
    } else if (this.mimeType.contains("rar")) {
        "Compression Package"
    } else {
        "unKnown"
    }

}

/**
 * Uses the stored `extension` property, not one derived from `name`, and does not lowercase it.
 */
fun OneDriveFileMeta.icon(): Int {

    if(this.mimeType.contains("application/onedrive.folder")) {
        return R.mipmap.ic_file_dir
    }else if(this.extension.isEmpty()){
        return R.mipmap.ic_file_unknow
    }else if(this.extension.contains("apk")) {
        return R.mipmap.ic_file_apk
    }else if(this.extension.contains("doc")){
        return R.mipmap.ic_file_word
    }else if(this.extension.contains("xls")){
        return R.mipmap.ic_file_excel
    }else if(this.extension.contains("ppt")){
        return R.mipmap.ic_file_ppt
    }else if(this.extension.contains("pdf")){
        return R.mipmap.ic_file_pdf
    }else if(this.extension.contains("dzd")){
        return R.mipmap.ic_file_umind
    }else if(this.mimeType.contains("audio")){
        return R.mipmap.ic_file_music
    }else if(this.mimeType.contains("image")){
        return R.mipmap.ic_file_image
    }else if(this.mimeType.contains("video")){
        return R.mipmap.ic_file_video
    }else if(this.mimeType.contains("text")){
        return R.mipmap.ic_file_text
    }else if(this.mimeType.contains("zip")){
        return R.mipmap.ic_file_compact
    }else if(this.mimeType.contains("rar")){
        return R.mipmap.ic_file_compact
    }
    else {
        return R.mipmap.ic_file_unknow
    }
}

/**
 * Mirrors the OneDrive icon mapping, with `isDir` taking precedence over any extension.
 */
fun FileInfo.icon(): Int {

    if (this.isDir) {
        return R.mipmap.ic_file_dir
    } else if (this.extension.isEmpty()) {
        return R.mipmap.ic_file_unknow
    } else if (this.extension.contains("apk")) {
        return R.mipmap.ic_file_apk
    } else if (this.extension.contains("doc")) {
        return R.mipmap.ic_file_word
    } else if (this.extension.contains("xls")) {
        return R.mipmap.ic_file_excel
    } else if (this.extension.contains("ppt")) {
        return R.mipmap.ic_file_ppt
    } else if (this.extension.contains("pdf")) {
        return R.mipmap.ic_file_pdf
    } else if (this.extension.contains("dzd")) {
        return R.mipmap.ic_file_umind
    } else if (this.mimeType.contains("audio")) {
        return R.mipmap.ic_file_music
    } else if (this.mimeType.contains("image")) {
        return R.mipmap.ic_file_image
    } else if (this.mimeType.contains("video")) {
        return R.mipmap.ic_file_video
    } else if (this.mimeType.contains("text")) {
        return R.mipmap.ic_file_text
    } else if (this.mimeType.contains("zip")) {
        return R.mipmap.ic_file_compact
    } else if (this.mimeType.contains("rar")) {
        return R.mipmap.ic_file_compact
    }
    else {
        return R.mipmap.ic_file_unknow
    }
}

/**
 * Substring test: an extension like "xapk" also goes to the lock-checked installer, which receives
 * the local copy, not the remote item.
 */
fun OneDriveFile.open() {
    if (!FileUtils.isFileExists(localPath)) {
        toastByLangKit("file_not_exist")
        return
    }
    if(this.file.extension.contains("apk")){
        installApkWithLockCheck(File(localPath))
        return
    }
    File(localPath).open()
}




/**
 * Same routing as the OneDrive variant, but the extension is read from `info`.
 */
fun YandexFile.open() {
    LogUtils.w("修复问题", localPath)
    if (!FileUtils.isFileExists(localPath)) {
        toastByLangKit("file_not_exist")
        return
    }
    if(this.info.extension.contains("apk")){
        installApkWithLockCheck(File(localPath))
        return
    }
    File(localPath).open()

}





/**
 * An empty key is ignored. Without arguments, "%s" placeholders are stripped, e.g. "Deleted %s"
 * becomes "Deleted ". With arguments, the raw string is passed to `ToastUtils` for formatting. Any
 * exception, such as a missing key, is printed and swallowed.
 */
fun toastByLangKit(key : String, vararg formatArgs: Any) {
    if(key.isEmpty()){
        return
    }
    try{
        if(formatArgs.isEmpty()){
            ToastUtils.showShort(LangKit.getString(key).replace("%s", ""))
        }else{
            ToastUtils.showShort(LangKit.getString(key), *formatArgs)
        }
    }catch (e: Exception){
        e.printStackTrace()
    }
}

/**
 * Both functions would otherwise compile to the same static JVM signature `(String, Object[])`, so
 * this one gets a distinct JVM name.
 */
@JvmName("toastByLangKitKey")
fun String.toastByLangKit(vararg formatArgs: Any) = com.dorrivan.ufile.toastByLangKit(this, *formatArgs)

/**
 * For "file" URIs the name comes from the `File`. Otherwise the first row's DISPLAY_NAME is
 * returned. A null cursor (the `!!` throws), a missing column, an empty name or any exception all
 * end in "".
 */
fun Uri.toFileName() : String {
    if(this.scheme == "file"){
        return UriUtils.uri2FileNoCacheCopy(this).name
    }
    try{
        val cursor = Utils.getApp().contentResolver.query(this, null, null, null, null)!!;
        cursor.moveToFirst()
        val displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        val pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
        if(displayNameIndex != -1){
            val name = cursor.getString(displayNameIndex)!!
            if(name.isNotEmpty()){
                cursor.close()
                return name
            }
        }
        cursor.close()
    } catch (e : Exception) {

    }
    return ""
}

/**
 * Presence is checked on DISPLAY_NAME, but the value is read from the DATA column. If a provider
 * lacks DATA, its index is -1, the read throws, and the catch returns "".
 */
fun Uri.toFilePath() : String {
    if(this.scheme == "file"){
        return UriUtils.uri2FileNoCacheCopy(this).path
    }
    try{
        val cursor = Utils.getApp().contentResolver.query(this, null, null, null, null)!!;
        cursor.moveToFirst()
        val displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        val pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
        if(displayNameIndex != -1){
            val name = cursor.getString(pathIndex)!!
            if(name.isNotEmpty()){
                cursor.close()
                return name
            }
        }
        cursor.close()
    } catch (e : Exception) {

    }
    return ""
}

/**
 * The result is truncated, not rounded: 3 at density 2.625 gives 7.875, which becomes 7.
 */
fun Int.getDp(): Int {
    return this.toFloat().getDp().toInt()
}


/**
 * Uses `Resources.getSystem()` metrics, i.e. the device display density rather than any
 * app-specific configuration.
 */
fun Float.getDp(): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this,
        Resources.getSystem().getDisplayMetrics())
}
