/*
 * A function object that passes a base64 profile-photo string to the login listener.
 */
package com.dorrivan.ufile.utils

class ProfilePhotoUpdateCallback(private val util: OneDriveUtil): (String)->Unit {

    override fun invoke(base64: String) {
        util.mListener.msUserPhotoUpdate(base64)
    }
}
