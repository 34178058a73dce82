/*
 * Top-level card-list LiveData, starting empty, compiled into the JVM class ResourceKt.
 */
@file:JvmName("ResourceKt")

package com.dorrivan.ufile.utils

import androidx.lifecycle.MutableLiveData
import com.dorrivan.ufile.oss.default_

val ossCardList = MutableLiveData<List<OssCard>>().default_(listOf())
