/*
 * Works like the OneDrive view model for Yandex files: a file list and a root folder, each exposed
 * read-only and set through its own update method.
 */
package com.dorrivan.ufile.vm

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dorrivan.ufile.utils.YandexFile

/**
 * YandexDriveViewModel, responsible to provide list of file which needs to displayed
 */
class YandexDriveViewModel  (application: Application) : AndroidViewModel(application) {

    private val _fileList = MutableLiveData<List<YandexFile>>()
    val fileList: LiveData<List<YandexFile>> get() = _fileList

    private val _rootFolder = MutableLiveData<YandexFile>()
    val rootFolder: LiveData<YandexFile> get() = _rootFolder


    fun updateFileList(files: List<YandexFile>) {
        _fileList.postValue(files)
    }

    /**
     * postValue accepts calls from any thread; observers get the folder later on the main thread.
     */
    fun updateRootFolder(folder: YandexFile) {
        _rootFolder.postValue(folder)
    }



}
