/*
 * Wraps Google Sign-In for one activity: the init block builds a client that asks for email, id,
 * profile and two Drive scopes, and results go back through a GoogleLoginListener. logIn either
 * reports the cached account right away or launches the sign-in Intent through the caller's
 * launcher. The caller must then pass that launcher's result Intent to handleSignInResult. A
 * successful sign-in reports the name and email, then starts a background thread that turns the
 * profile photo into a 60x60 round PNG, encoded as Base64. Signing out of the client (logOut) is
 * separate from removing a matching Android account from AccountManager (logOutFromDevice).
 */
package com.dorrivan.ufile.utils

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.os.Bundle
import android.util.Base64

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.dorrivan.lang.kit.LangKit
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream

class GoogleLoginUtil(
    private var activity: FragmentActivity,
    private var listener: GoogleLoginListener,
    private val signInLauncher: ActivityResultLauncher<Intent>,
) {
    /**
     * Nullable in type, but the init block always sets it, so the safe calls below never skip in
     * practice.
     */
    private var mGoogleSignClient: GoogleSignInClient? = null

    init {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestId()
            .requestProfile()
            .requestScopes(
                Scope("https://www.googleapis.com/auth/drive"),
                Scope("https://www.googleapis.com/auth/drive.metadata"),
            )
            .build()
        mGoogleSignClient = GoogleSignIn.getClient(activity, gso)
        LogUtils.d("登录流初始化完成")
    }

    fun logOut() {
        mGoogleSignClient?.signOut()?.addOnCompleteListener {
            listener.googleLogoutSuccess()
        }?.addOnFailureListener { exception ->
            listener.googleLogoutFail(exception.message ?: "$exception")
        }
    }

    /**
     * AccountManager is taken from whatever activity is on top, not from the activity held by this
     * class.
     */
    private fun removeAccountOnDevice(targetAccount: Account) {
        // 获取 AccountManager 实例
        val accountManager = AccountManager.get(ActivityUtils.getTopActivity())

        // 创建回调以处理账号删除结果
        val callback = AccountManagerCallback<Bundle> { result ->
            val bundle = try { result.result } catch (e: Exception) { LogUtils.e("AccountRemoval", e); null }
            // Only an explicit true counts as success. A null bundle, which comes from the caught
            // exception, or a false result both go to the failure branch.
            if (bundle?.getBoolean(AccountManager.KEY_BOOLEAN_RESULT) == true) {
                LogUtils.d("AccountRemoval", "Account removed successfully")
            } else {
                LogUtils.e("账户从系统中登出失败，您需要进设置里面进行移除。", "Account removal failed: $bundle")
                // Removal failure reaches the listener through the same googleLogoutFail used by
                // logOut, with a localized message.
                listener.googleLogoutFail(LangKit.getString("cloud_logout_form_devices_failed_gdrive"))
            }
        }

        // With a null handler, the callback is posted to the main thread. Reading result.result
        // throws if the removal was cancelled or failed, and that is reported as a failure.
        accountManager.removeAccount(targetAccount, null, callback, null)
    }

    /**
     * Matches userName exactly against each account name and removes only the first match, because
     * of the break. If nothing matches, no listener call is made.
     */
    fun logOutFromDevice(userName: String) {
        val accounts = AccountManager.get(ActivityUtils.getTopActivity()).getAccounts()
        LogUtils.a("将要从设置里登出的账户：${userName}", "accounts:$accounts")
        // With no accounts on the device this returns silently, with no callback.
        if (accounts.isEmpty()) return
        for (account in accounts) {
            if (userName == account.name) {
                LogUtils.w("从系统中登出账号：", account.name)
                removeAccountOnDevice(account)
                break
            }
        }
    }

    fun logIn() {
        // hasLogin uses its default alertForExpired = true here, so an expired cached account
        // starts a fresh sign-in rather than being reported.
        if (!hasLogin()) {
            mGoogleSignClient?.signInIntent?.let {
                LogUtils.d("Start Login", it)
                signInLauncher.launch(it)
            }
        } else {
            // This is plain let, not ?.let, so a null account still reaches the listener, as two
            // empty strings.
            GoogleSignIn.getLastSignedInAccount(activity).let {
                listener.googleLoginSuccess(it?.displayName ?: "", it?.email ?: "")
            }
        }
    }

    // 检查用户是否已经登录
    private fun hasLogin(alertForExpired: Boolean = true): Boolean {
        // Returns false only when no account is cached. With alertForExpired = false, an expired
        // account still counts as logged in.
        val account = GoogleSignIn.getLastSignedInAccount(activity)
        // Only a placeholder is logged, never the real auth code; idToken is masked the same way
        // below.
        LogUtils.d("获取到的AuthCode：", account?.serverAuthCode?.let { "***" })

        if (account == null) {
            LogUtils.d("LoginUtil: 未登录！")
            return false
        } else {
            LogUtils.d(
                if (account.isExpired) "LoginUtil: 已登录但已过期：" else "LoginUtil: 已登录: ",
                "id: ${account.id}",
                "email: ${account.email}",
                "displayName: ${account.displayName}",
                "photoUrl: ${account.photoUrl}",
                "familyName: ${account.familyName}",
                "givenName: ${account.givenName}",
                "grantedScopes: ${account.grantedScopes}",
                "idToken: ${account.idToken?.let { "***" }}",
                "account: ${account.account}",
                "isExpired: ${account.isExpired}",                      // 是否过期
                "serverAuthCode: ${account.serverAuthCode?.let { "***" }}",
            )
        }
        // Example: alertForExpired true and isExpired true gives false. If either one is false,
        // the result is true.
        return !(alertForExpired && account.isExpired)
    }


    /**
     * Expects the data Intent from signInLauncher's result. Success and failure each end in
     * exactly one listener call.
     */
    fun handleSignInResult(data: Intent?) {
        LogUtils.w("登录授权结果Intent：", data)
        val signInResultFromIntent = GoogleSignIn.getSignedInAccountFromIntent(data)
        signInResultFromIntent.addOnSuccessListener { googleAccount ->
            LogUtils.d(
                "signed in as :",
                "id: ${googleAccount.id}",
                "email: ${googleAccount.email}",
                "displayName: ${googleAccount.displayName}",
                "photoUrl: ${googleAccount.photoUrl}",
                "familyName: ${googleAccount.familyName}",
                "givenName: ${googleAccount.givenName}",
                "grantedScopes: ${googleAccount.grantedScopes}",
                "idToken: ${googleAccount.idToken?.let { "***" }}",
                "account: ${googleAccount.account}",
                "isExpired: ${googleAccount.isExpired}",                      // 是否过期
                "serverAuthCode: ${googleAccount.serverAuthCode?.let { "***" }}",
            )
            listener.googleLoginSuccess(googleAccount.displayName ?: "", googleAccount.email ?: "")
            // The photo is fetched after success has been reported, so googleUserPhotoUpdate
            // always arrives later, if it arrives at all.
            updateProfilePhoto()
        }.addOnFailureListener { exception ->
            LogUtils.e("Unable to sign in.", exception)
            listener.googleLoginFail(exception?.message ?: "$exception")
        }
    }

    fun updateProfilePhoto() {
        // Does nothing when no account is cached.
        GoogleSignIn.getLastSignedInAccount(activity)?.let {
            downloadAndCropImage("${it.photoUrl}")
        }
    }


    // 下载图片并过滤为圆形图像
    private fun downloadAndCropImage(imageUrl: String) {
        // Picasso's get() is synchronous and must not run on the main thread. Because of that,
        // googleUserPhotoUpdate is called on this background thread, not the UI thread.
        Thread {
            try {
                LogUtils.w("下载头像：", imageUrl)
                val originalBitmap = Picasso.get().load(imageUrl).get()
                // Scales to exactly 60x60, ignoring aspect ratio, with filtering on.
                val resizedBitmap = Bitmap.createScaledBitmap(
                    originalBitmap,
                    60, 60, true
                )
                // The diameter must match the 60-pixel size above for the circle to cover the
                // whole image.
                val circularBitmap = getCircularBitmap(resizedBitmap, 60)
                val base64String = convertBitmapToBase64(circularBitmap)    // 结果字符串
                LogUtils.d("Base64 String: $base64String")  // 长字符串
                listener.googleUserPhotoUpdate(base64String)
            } catch (e: Exception) {
                // Any failure is only printed; the listener is not told.
                e.printStackTrace()
            }
        }.start()
    }

    // 将Bitmap转换为圆形图像
    private fun getCircularBitmap(bitmap: Bitmap, diameter: Int): Bitmap {
        // ARGB_8888 keeps an alpha channel, so the pixels outside the circle stay transparent.
        val output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint().apply {
            // The shader draws the source from the origin. CLAMP repeats edge pixels if the source
            // is smaller than the diameter.
            shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            isAntiAlias = true
        }
        // Example: a diameter of 60 gives radius 30, a circle centred at (30,30) that touches all
        // four edges.
        val radius = diameter / 2f
        canvas.drawCircle(radius, radius, radius, paint)
        return output
    }

    // 将 Bitmap 转换为 Base64 字符串
    private fun convertBitmapToBase64(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality of 100 has no effect, and the transparent corners are
        // kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        val byteArray = outputStream.toByteArray()
        // Base64.DEFAULT inserts line breaks into the output, so listeners receive a multi-line
        // string.
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }


    /**
     * Every method here is called on the main thread except googleUserPhotoUpdate, which is called
     * from the photo download thread.
     */
    interface GoogleLoginListener {
        fun googleUserPhotoUpdate(base64Data: String)
        fun googleLoginSuccess(userName: String, userEmail: String)
        fun googleLoginFail(e: String)
        fun googleLogoutSuccess()
        fun googleLogoutFail(e: String)
    }
}
