/*
 * Keeps an in-memory list of share records mirrored as Gson JSON under key "share_import" in the
 * "ShareImport" SPUtils store. create loads the list, while add and remove change it and rewrite
 * the whole list. findFile prunes records whose local file is gone, but only in memory.
 */
package com.dorrivan.ufile

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type

object ShareImportManager {
    //缓存显示的文件列表
   val datas = ArrayList<OssImportShare>()

    fun create(){
        try {
            val temp = SPUtils.getInstance("ShareImport").getString("share_import","")
            LogUtils.w("修复问题",temp)
            if(temp.isNotEmpty()){
                // A TypeToken keeps the generic element type that erasure would otherwise lose, so
                // Gson builds OssImportShare items instead of maps.
                val type: Type = object : TypeToken<ArrayList<OssImportShare>>() {
                 }.type
                val tempDatas = Gson().fromJson<ArrayList<OssImportShare>>(temp, type)
                // Gson returns null for the JSON text "null". A parse error is caught below and
                // leaves the current list untouched.
                if (tempDatas != null) {
                    datas.clear()
                    datas.addAll(tempDatas)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun add(path:String,url:String,){
        // 未打开过快传页时先读取已保存的列表，避免覆盖
        if (datas.isEmpty()) create()
        val f = File(path)
        // lastModified is in milliseconds and is stored as seconds, which localTime multiplies
        // back; a missing file gives 0 for both time and size.
        val add_time = (f.lastModified() / 1000).toString()
        val file_name = f.name
        val file_size = f.length().toString()
        // Duplicates are not checked, so adding the same path twice stores two records.
        datas.add(OssImportShare(add_time,url,file_name,file_size,path))
        val json = Gson().toJson(datas)
        SPUtils.getInstance("ShareImport").put("share_import",json)
    }

    fun remove(share: OssImportShare){
        datas.remove(share)
        val json = Gson().toJson(datas)
        SPUtils.getInstance("ShareImport").put("share_import",json)
    }

    //寻找本地文件是否存在，若不存在则删除
    fun findFile(){
        // The stored JSON still holds pruned records until the next add or remove rewrites it.
        datas.removeAll { s->
            !FileUtils.isFileExists(s.file_path)
        }
    }
}
