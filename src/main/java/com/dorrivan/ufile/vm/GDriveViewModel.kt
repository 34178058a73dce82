/*
 * Holds the current Drive file list: updateFileList posts a new list, and observers of fileList
 * receive it on the main thread.
 */
package com.dorrivan.ufile.vm

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dorrivan.ufile.utils.GDriveFile

/**
 * GDriveViewModel, responsible to provide list of file which needs to displayed
 */
class GDriveViewModel(application: Application) : AndroidViewModel(application) {

    private val _fileList = MutableLiveData<List<GDriveFile>>()
    val fileList: LiveData<List<GDriveFile>> get() = _fileList

    fun updateFileList(files: List<GDriveFile>) {
        // postValue accepts calls off the main thread; if several lists are posted quickly, only
        // the last one is delivered.
        _fileList.postValue(files)
    }

}
