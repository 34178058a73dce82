/*
 * Holds one saved share record, with its time, download link, name, size and local path all kept
 * as strings, and derives display values from it. icon() and type() both take the extension from
 * file_name and test a few extension substrings first. Only if none matches do they fall back to
 * the MIME type the platform maps that extension to. localTime() reads add_time as epoch seconds
 * and formats it in the device's time zone. Records are built by ShareImportManager.add and stored
 * through Gson, so the property names serve as the JSON keys.
 */
package com.dorrivan.ufile

import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Because this is a data class, two records with equal fields are equal, and
 * ShareImportManager.remove relies on that equality.
 */
data class OssImportShare(
    val add_time:String,
    val file_down_url:String,
    val file_name:String,
    val file_size:String,
    val file_path:String
){

    /**
     * Extension tests run before MIME tests. For example, "report.docx" gives "docx", which
     * contains "doc" and yields the Word icon without any MIME lookup, while "song.mp3" reaches a
     * MIME type containing "audio" and yields the music icon.
     */
    fun icon():Int{
        val type = FileUtils.getFileExtension(file_name)
        // For an unknown extension the lookup returns null, which becomes "", so every MIME branch
        // fails and the chain ends on the unknown icon.
        val tempType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type)?:""
        return if(type.isNotEmpty()){
            if(type.contains("apk")){
                R.mipmap.ic_file_apk
            }else if(type.contains("doc")){
                R.mipmap.ic_file_word
            }else if(type.contains("xls")){
                R.mipmap.ic_file_excel
            }else if(type.contains("ppt")){
                R.mipmap.ic_file_ppt
            }else if(type.contains("pdf")){
                R.mipmap.ic_file_pdf
            }else if(tempType.contains("audio")){
                R.mipmap.ic_file_music
            }else if(tempType.contains("image")){
                R.mipmap.ic_file_image
            }else if(tempType.contains("video")){
                R.mipmap.ic_file_video
            }else if(tempType.contains("text")){
                R.mipmap.ic_file_text
            }else if(tempType.contains("zip")){
                R.mipmap.ic_file_compact
            }else if(tempType.contains("rar")){
                R.mipmap.ic_file_compact
            }else{
                R.mipmap.ic_file_unknow
            }
        } else{
            R.mipmap.ic_file_unknow
        }
    }

    fun type():String{
        val type = FileUtils.getFileExtension(file_name)
        // The extension is lowercased with Locale.ROOT so that, for example, "JPG" still resolves
        // to an image MIME type.
        val tempType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.lowercase(Locale.ROOT))?:""
        // An empty extension gives "Unknow", which is kept apart from "File", the result for an
        // extension that matches no rule.
        return if(type.isNotEmpty()){
            if(type == "apk"){
                "APK"
            }else if(type.contains("pdf")){
                "PDF"
            }else if(type.contains("doc")){
                "Word"
            }else if(type.contains("xls")){
                "Excel"
            }else if(type.contains("ppt")){
                "PPT"
            }else if(tempType.contains("audio")){
                "Audio"
            }else if(tempType.contains("image")){
                "Image"
            }else if(tempType.contains("video")){
                "Video"
            }else if(tempType.contains("text")){
                "Text"
            }else{
                "File"
            }
        } else{
            "Unknow"
        }
    }

    fun localTime():String{
        LogUtils.a("修改时间戳",add_time)
        return if(add_time.isNotEmpty()){
            // A non-numeric add_time becomes 0 and so formats as the epoch start. The value is
            // multiplied by 1000 to turn seconds into milliseconds, so "1700000000" becomes
            // 1700000000000 ms.
            val time = add_time.toLongOrNull()?:0
            val dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(time*1000), ZoneId.systemDefault())
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
            dateTime.format(formatter)
        }else{
            "-"
        }
    }


}
