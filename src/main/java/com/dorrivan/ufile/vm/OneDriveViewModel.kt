/*
 * Keeps two independent observable values, the file list and the root folder, each replaced only
 * through its own update method; observers see neither until the first post.
 */
package com.dorrivan.ufile.vm

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dorrivan.ufile.utils.OneDriveFile

/**
 * OneDriveViewModel, responsible to provide list of file which needs to displayed
 */
class OneDriveViewModel (application: Application) : AndroidViewModel(application) {

    private val _fileList = MutableLiveData<List<OneDriveFile>>()
    val fileList: LiveData<List<OneDriveFile>> get() = _fileList


    /**
     * Starts with no value, so observers of rootFolder get nothing until updateRootFolder runs.
     */
    private val _rootFolder = MutableLiveData<OneDriveFile>()
    val rootFolder: LiveData<OneDriveFile> get() = _rootFolder

    fun updateFileList(files: List<OneDriveFile>) {
        _fileList.postValue(files)
    }
    fun updateRootFolder(folder : OneDriveFile) {
        _rootFolder.postValue(folder)
    }

}
