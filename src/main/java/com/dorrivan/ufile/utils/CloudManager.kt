/*
 * Keeps cloud account state for Google Drive, OneDrive, Yandex and a resource account. Most values
 * live in a private "cloud" SharedPreferences file, under keys built from "accounts", the service
 * name and a field name, and an empty string means unset. The resource login name is stored
 * differently, in a persistent system property per Android user. init must be called with a
 * Context before any member backed by preferences is used, otherwise the lateinit appContext
 * throws. Setting an empty user name also clears that service's stored profile photo.
 */
package com.dorrivan.ufile.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemProperties

object CloudManager {
    private lateinit var appContext: Context

    /**
     * Only the application context is kept, so an Activity passed in is not retained.
     */
    fun init(context: Context) {
        this.appContext = context.applicationContext
    }

    private const val PREFS_NAME = "cloud"
    /**
     * Looked up on each access rather than cached; the platform returns the same instance for the
     * same name.
     */
    private val preferences: SharedPreferences
        get() = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private const val ACCOUNTS_PROBE = "accounts"
    private const val PROFILE = "profile"
    private const val GDRIVE_PROBE = "gdrive"
    private const val GDRIVE_PROBE_EMAIL = "email"

    private const val ONEDRIVE_PROBE = "onedrive"

    private const val YANDEX_PROBE = "yandex"
    private const val YANDEX_PROBE_TOKEN = "token"
    private const val YANDEX_DISK_TOKEN = "disk"

    private const val RESOURCE_PROBE = "resource"

    /**
     * 这个GDrive 账号有点特殊，需要保存两个字段，一个是邮箱，一个是用户名
     */
    fun setGDriveIsLogin(userName: String, email:String){
        // Both keys ("accounts_gdrive_" and "accounts_gdrive_email_") go into one editor and are
        // written asynchronously by a single apply().
        preferences.edit().apply {
            putString("${ACCOUNTS_PROBE}_${GDRIVE_PROBE}_", userName)
            putString("${ACCOUNTS_PROBE}_${GDRIVE_PROBE}_${GDRIVE_PROBE_EMAIL}_", email)
        }.apply()
        // Logging out with an empty name also blanks the stored photo under
        // "accounts_gdrive_profile_".
        if (userName.isEmpty()) updateGDriveProfilePhoto("")
    }

    val gDriveIsLogin: String get() {
        // A missing key falls back to the "" default, which callers read as not logged in.
        return preferences.getString("${ACCOUNTS_PROBE}_${GDRIVE_PROBE}_", "")!!
    }

    val gDriveIsLoginEmail: String get() {
        return preferences.getString("${ACCOUNTS_PROBE}_${GDRIVE_PROBE}_${GDRIVE_PROBE_EMAIL}_", "")!!
    }

    var oneDriveIsLogin: String
        get() = preferences.getString("${ACCOUNTS_PROBE}_${ONEDRIVE_PROBE}_", "")!!
        set(userName) {
        preferences.edit().apply {
            putString("${ACCOUNTS_PROBE}_${ONEDRIVE_PROBE}_", userName)
        }.apply()
        if (userName.isEmpty()) updateOneDriveProfilePhoto("")
    }

    fun updateOneDriveProfilePhoto(base64Png: String){
        preferences.edit().apply {
            putString("${ACCOUNTS_PROBE}_${ONEDRIVE_PROBE}_${PROFILE}_", base64Png)
        }.apply()
    }

    val oneDriveProfilePhoto: String get() {
        return preferences.getString("${ACCOUNTS_PROBE}_${ONEDRIVE_PROBE}_${PROFILE}_", "")!!
    }

    fun updateGDriveProfilePhoto(base64Png: String){
        preferences.edit().apply {
            putString("${ACCOUNTS_PROBE}_${GDRIVE_PROBE}_${PROFILE}_", base64Png)
        }.apply()
    }

    val gDriveProfilePhoto: String get() {
        return preferences.getString("${ACCOUNTS_PROBE}_${GDRIVE_PROBE}_${PROFILE}_", "")!!
    }

    /**
     * Unlike the other services, this key ends in "username": "accounts_yandex_username".
     */
    var yandexIsLogin: String
        get() = preferences.getString("${ACCOUNTS_PROBE}_${YANDEX_PROBE}_username", "")!!
        set(userName) {
        preferences.edit().apply {
            putString("${ACCOUNTS_PROBE}_${YANDEX_PROBE}_username", userName)
        }.apply()
        if (userName.isEmpty()) updateYandexProfilePhoto("")
    }

    fun updateYandexProfilePhoto(base64Png: String){
        preferences.edit().apply {
            putString("${ACCOUNTS_PROBE}_${YANDEX_PROBE}_${PROFILE}_", base64Png)
        }.apply()
    }

    val yandexProfilePhoto: String get() {
        return preferences.getString("${ACCOUNTS_PROBE}_${YANDEX_PROBE}_${PROFILE}_", "")!!
    }

    /**
     * Both Yandex tokens use keys without a trailing underscore: "accounts_yandex_token" here and
     * "accounts_yandex_disk" below.
     */
    var yandexToken: String
        get() = preferences.getString("${ACCOUNTS_PROBE}_${YANDEX_PROBE}_${YANDEX_PROBE_TOKEN}", "")!!
        set(token) {
        preferences.edit().apply {
            putString("${ACCOUNTS_PROBE}_${YANDEX_PROBE}_${YANDEX_PROBE_TOKEN}", token)
        }.apply()
    }

    var yandexDiskToken: String
        get() = preferences.getString("${ACCOUNTS_PROBE}_${YANDEX_PROBE}_${YANDEX_DISK_TOKEN}", "")!!
        set(token) {
        preferences.edit().apply {
            putString("${ACCOUNTS_PROBE}_${YANDEX_PROBE}_${YANDEX_DISK_TOKEN}", token)
        }.apply()
    }

    /**
     * The JvmName annotations keep these accessors from clashing with the explicit
     * getResourceIsLogin/setResourceIsLogin functions; the getter and setter can share one name
     * because their parameter lists differ.
     */
    var resourceIsLogin: String
        @JvmName("resourceIsLogin") get() = getResourceIsLogin()
        @JvmName("resourceIsLogin") set(value) = setResourceIsLogin(value)

    /**
     * 写入系统属性（按当前用户区分）
     */
    fun setResourceIsLogin(userName: String){
        // The uid divided by 100000 gives the Android user id, so for uid 1010123 the key is
        // "persist.sys.curLoginAccount_10" and each user gets a separate value.
        SystemProperties.set(
            "persist.sys.curLoginAccount_" +  android.os.Process.myUid() / 100000,
            userName
        )
    }

    /**
     * 从系统属性读取（按当前用户区分）
     */
    fun getResourceIsLogin(): String {
        return SystemProperties.get("persist.sys.curLoginAccount_" +  android.os.Process.myUid() / 100000)
    }

    /**
     * 只读取系统属性
     */
    fun hasAccountLogin(): String {
        // Returns the property text, with "false" when it is unset, so callers compare strings
        // rather than getting a Boolean.
        return SystemProperties.get("persist.sys.account.login", "false")
    }

    /**
     * Stored under "accounts_resource_profile_" in the same preferences file, even though the
     * resource login name itself lives in a system property.
     */
    fun updateResourceProfilePhoto(base64Png: String){
        preferences.edit().apply {
            putString("${ACCOUNTS_PROBE}_${RESOURCE_PROBE}_${PROFILE}_", base64Png)
        }.apply()
    }
}
