/*
 * Signs a single user in and out through an MSAL single-account client and runs cloud-drive calls
 * for that user. The constructor starts creating the client in the background, and when creation
 * ends it completes initAppComplete. logIn and queryRoot wait on that deferred before they use the
 * client, and queryRoot also waits on initAccountComplete so it sees the account result. Each
 * request method follows the same path: check mAccount, get a token silently with the fixed
 * scopes, then hand the token to a callback object that makes the request. Results reach the
 * listeners and the view model on the main dispatcher, while delete, download and upload tasks run
 * on the IO scope cs.
 */
package com.dorrivan.ufile.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.microsoft.identity.client.AcquireTokenSilentParameters
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.SignInParameters
import com.microsoft.identity.client.SilentAuthenticationCallback
import com.microsoft.identity.client.exception.MsalException
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.R
import com.dorrivan.ufile.vm.OneDriveViewModel
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

class OneDriveUtil(
    internal val oListener: OneDriveListener,
    internal val mListener: MSLoginListener,
    private val oneDriveVM: OneDriveViewModel,
) {

    /**
     * A shared IO scope for the delete, download, preview, import and upload launches; the login
     * and query jobs use their own fresh scopes instead.
     */
    private val cs = CoroutineScope(Dispatchers.IO);
    var isPreView: Boolean = false
    var preGfile: OneDriveFile? = null
    var isImportUm: Boolean = false
    var importFile: OneDriveFile? = null
    /**
     * This is taken once, at construction, from whatever activity is on top. Client creation,
     * sign-in and the browser sign-out intent all use this same instance afterwards, because it is
     * a val.
     */
    private val activity: Activity = ActivityUtils.getTopActivity()
    /**
     * Holds the most recent login or root-query coroutine. Only queryRoot reads it, to refuse a
     * second start while one is still active; logIn replaces it without checking.
     */
    private var job: Job? = null
    /**
     * These are callbacks for file listing, transfer status and thumbnail events.
     */
    interface OneDriveListener {
        fun querySuccess()
        fun queryFail(e:String)
        fun onSuccess(oFile: OneDriveFile)
        fun onFail(oFile: OneDriveFile)
        fun onProgressUpdate(oFile: OneDriveFile)
        fun getThumb(url: String)
        fun getVedioThumb(url: String)
    }

    /**
     * These are callbacks for account events: sign-in, sign-out and profile photo updates.
     */
    interface MSLoginListener {
        fun msLoginSuccess(userName: String)
        fun msLoginFail(e: String)
        fun msLogoutSuccess()
        fun msLogoutFail(e:String)
        fun msUserPhotoUpdate(base64Png: String)
    }

    /**
     * This stays null until the client-creation callback succeeds. The ?. calls below quietly do
     * nothing while it is null, but the !! calls throw.
     */
    private var mSingleAccountApp: ISingleAccountPublicClientApplication? = null
    internal var mAccount: IAccount? = null

    /**
     * Both outcomes of client creation complete this with true. It therefore signals that creation
     * has finished, not that it succeeded, and code waiting on it resumes either way.
     */
    private var initAppComplete = CompletableDeferred<Boolean>()
    /**
     * This is internal and mutable, so other classes in the module can complete or replace it. The
     * interactive sign-in callback completes it on success and on error.
     */
    internal var initAccountComplete = CompletableDeferred<Boolean>()

    init {
        PublicClientApplication.createSingleAccountPublicClientApplication(
            activity,
            R.raw.auth_config_single_account,
            object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                override fun onCreated(application: ISingleAccountPublicClientApplication) {
                    mSingleAccountApp = application
                    LogUtils.a("登录流初始化完毕")
                    // The account lookup is started before initAppComplete is completed. So
                    // mSingleAccountApp is already set by the time any waiting coroutine resumes,
                    // but the lookup itself finishes later, asynchronously.
                    loadAccount()//获得账号
                    initAppComplete.complete(true)
                }

                override fun onError(exception: MsalException) {
                    val msg = exception.message;
                    LogUtils.a("登录流初始化失败，属于微软SDK错误，可能需要重启程序", msg ?: exception)
                    // Completing here, even on failure, lets the coroutines in logIn and queryRoot
                    // stop waiting instead of suspending forever.
                    initAppComplete.complete(true)
                    val mainCoroutineScope = CoroutineScope(Dispatchers.Main)
                    mainCoroutineScope.launch {
                        // MsalErrorAction is invoked as a function on the main dispatcher, so
                        // listener calls made from it run on the UI thread.
                        MsalErrorAction(this@OneDriveUtil, exception)()
                    }
                }
            })
        LogUtils.a("登录流执行结束")
    }


    /**
     * This receives the result of the interactive signIn started by logIn. Success stores the
     * account before it completes initAccountComplete, so a queryRoot that is waiting resumes with
     * mAccount already set.
     */
    private val authInteractiveCallback: AuthenticationCallback = object : AuthenticationCallback {
        override fun onSuccess(authenticationResult: IAuthenticationResult) {

            mAccount = authenticationResult.account
            initAccountComplete.complete(true)
            val mainCoroutineScope = CoroutineScope(Dispatchers.Main)
            mainCoroutineScope.launch {
                LoginSuccessAction(this@OneDriveUtil)()
            }
        }

        override fun onError(exception: MsalException) {
            LogUtils.d(exception.toString())
            initAccountComplete.complete(true)
            val mainCoroutineScope = CoroutineScope(Dispatchers.Main)
            mainCoroutineScope.launch {
                LoginErrorAction(this@OneDriveUtil, exception)()
            }
        }

        // Cancellation does not complete initAccountComplete. It only posts LoginCancelAction to
        // the main thread.
        override fun onCancel() {
            LogUtils.d("User cancelled login.")
            val mainCoroutineScope = CoroutineScope(Dispatchers.Main)
            mainCoroutineScope.launch {
                LoginCancelAction(this@OneDriveUtil)()
            }
        }
    }

    private fun loadAccount() {
        LogUtils.w("loadAccount", "尝试读取账号信息")
        // The lookup result is delivered to LoadAccountCallback, which gets this instance and a
        // label for its logs.
        mSingleAccountApp?.getCurrentAccountAsync(LoadAccountCallback("loadAccount", this))
    }


    /**
     * After a successful sign-out, mAccount is cleared before the main-thread notification. A
     * sign-out error leaves mAccount unchanged. If the client was never created, nothing happens
     * and no callback fires.
     */
    fun logOut() {
        mSingleAccountApp?.signOut(object : ISingleAccountPublicClientApplication.SignOutCallback {
            override fun onSignOut() {
                mAccount = null
                val mainCoroutineScope = CoroutineScope(Dispatchers.Main)
                mainCoroutineScope.launch {
                    logOutOnSignOut()
                }
            }

            override fun onError(exception: MsalException) {
                val mainCoroutineScope = CoroutineScope(Dispatchers.Main)
                mainCoroutineScope.launch {
                    logOutOnError(exception)
                }
            }
        })
    }

    /**
     * This only opens a sign-out page in an external viewer through an ACTION_VIEW intent. It does
     * not touch mAccount or the client.
     */
    fun logOutFromDevice() {
        val logoutUrl = "https://www.microsoft.com/cascadeauth/store/account/signout?ru=https://www.microsoft.com"
        val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(logoutUrl))
        activity.startActivity(intent)
    }

    /**
     * The scope string is split on single spaces after it is lowercased. For example, "User.Read
     * Files.Read.All Files.ReadWrite.All" becomes the three entries user.read, files.read.all and
     * files.readwrite.all. Every silent token request and sign-in uses this same list.
     */
    private fun getScopes() : Array<String> {
        val graphScopes: String = "User.Read Files.Read.All Files.ReadWrite.All";
        val scopes = graphScopes.lowercase(Locale.getDefault()).split(" ").toTypedArray();
        return scopes;
    }

    /**
     * Nothing happens right away. The coroutine waits for client creation, and then signIn reports
     * through authInteractiveCallback. If client creation failed, the ?. call skips the sign-in.
     */
    fun logIn() {

        //触发登录流程，不保证立即成功
        job = CoroutineScope(Dispatchers.IO).launch {
            LogUtils.w("登录任务开始，正在等待中")
            initAppComplete.await()
            LogUtils.w("登录任务结束，等待结束")

            val signInParameters: SignInParameters =
                SignInParameters.builder().withActivity(activity).withLoginHint(null)
                    .withScopes(getScopes().asList()).withCallback(authInteractiveCallback)
                    .build()
            mSingleAccountApp?.signIn(signInParameters)
        }
    }

    //根据登录流程，查到Root，Root是登录成功返回的
    fun queryRoot() {

        // A second call while the previous login or query coroutine is active is dropped with a
        // log entry.
        if(job!=null&&job!!.isActive) {
            LogUtils.w("已经有登录任务在进行中，请勿重复点击");
            return;
        }
        job = CoroutineScope(Dispatchers.IO).launch {
            LogUtils.w("查询任务开始，正在等待中")
            initAppComplete.await()
            LogUtils.w("查询任务结束，等待结束")
            // This waits for the account result so that the null check below reflects a finished
            // sign-in, not a pending one.
            initAccountComplete.await()

            // With no account, the user is told to sign in on the main thread, and no token is
            // requested.
            if (mAccount == null) {
                LogUtils.w("账号为空")
                val mainCoroutineScope = CoroutineScope(Dispatchers.Main)
                mainCoroutineScope.launch {
                    notifyLoginFirst()
                }
                return@launch
            }

            LogUtils.w(
                "queryRoot",
                "Login as: ${mAccount?.username}",
                "id: ${mAccount?.id}",
                "authority: ${mAccount?.authority}",
                "claims: ${mAccount?.claims}",
                "tenantId: ${mAccount?.tenantId}"
            )

            // queryTaskCallback() is used with its default item ID "root", so the token is handed
            // to a QueryTaskCallback for the root item.
            val silentParameters = AcquireTokenSilentParameters.Builder()
                .fromAuthority(mAccount!!.authority).forAccount(mAccount).withScopes(getScopes().asList())
                .withCallback(queryTaskCallback()).build()
            mSingleAccountApp!!.acquireTokenSilentAsync(silentParameters)
        }
    }

    /**
     * The same callback type serves both the root query and directory queries. Only the item ID it
     * carries differs.
     */
    private fun queryTaskCallback(itemID: String = "root"): SilentAuthenticationCallback {
        return QueryTaskCallback(itemID, this)
    }

    /**
     * This converts the listing for itemID into OneDriveFile entries, including the local download
     * state, and replaces the file list in the view model.
     */
    internal fun _queryFiles(authenticationResult: IAuthenticationResult, itemID: String) {

        queryFilesByAPI(authenticationResult,  {
             val oFilesTmp = jsonObject2oFiles(it)
             LogUtils.w("转换文件夹 $itemID 下的文件到OneDriveFile成功，共${oFilesTmp.size}个文件及文件夹", oFilesTmp)
             oneDriveVM.updateFileList(oFilesTmp)
        }, itemID)
    }

    /**
     * The first converted entry becomes the root folder.
     */
    internal fun _queryRootFile(authenticationResult: IAuthenticationResult) {
         queryFilesByAPI(authenticationResult,  {
            val oftmp = jsonObject2oFiles(it);
            LogUtils.w("转换Root文件OneDriveFile成功", oftmp)
            // If the listing converts to nothing, a placeholder OneDriveFile wrapping a new File()
            // is still set as root, so the view model always gets a root folder.
            if(oftmp.isEmpty()) {
                LogUtils.w("转换后为空")
                //不是提示，而是根目录放一个没有人性的根目录
                oneDriveVM.updateRootFolder(OneDriveFile(File()));
                return@queryFilesByAPI;
            }
            oneDriveVM.updateRootFolder(oftmp.get(0));
        })
    }

    /**
     * Each file's id is used as a SPUtils key whose value is a local path. For example, if id A
     * maps to a path that still exists, the entry gets that localPath and the status
     * DownloadCompleted. If the stored path is gone, the status becomes Normal and the stale key
     * is removed. A missing entry just yields Normal.
     */
    private fun jsonObject2oFiles(result: JSONObject): List<OneDriveFile>{
      return jsonObject2Files(result).map { OneDriveFile(it) }.toMutableList().map {
           val v = SPUtils.getInstance().getString(it.file.id ?: "");
           if(java.io.File(v).exists()) {
                it.localPath = v;
                it.status = OneDriveFileStatus.DownloadCompleted;
            } else {
                it.status = OneDriveFileStatus.Normal;
               if(v.isNotEmpty()) {
                    SPUtils.getInstance().remove(it.file.id ?: "");
               }
           }
            it;
        }

    }

    /**
     * A token is requested silently, then MSGraphWrapper.queryProfilePhoto receives it, and
     * ProfilePhotoUpdateCallback handles the response. A token failure is only logged, and no
     * listener is told.
     */
    private fun queryProfilePhotoByAPI() {
        if(mAccount==null) {
            LogUtils.w("稍后重试或重新登录");
            CoroutineScope(Dispatchers.Main).launch{
                mListener.msLoginFail(LangKit.getString("cloud_login_first"))
            }
            return;
        }
        val silentParameters = AcquireTokenSilentParameters.Builder()
            .fromAuthority(mAccount!!.authority).forAccount(mAccount).withScopes(getScopes().asList())
            .withCallback(object : SilentAuthenticationCallback {
                override fun onSuccess(authenticationResult: IAuthenticationResult) {
                    MSGraphWrapper.queryProfilePhoto(authenticationResult.accessToken,
                        ProfilePhotoUpdateCallback(this@OneDriveUtil));
                }
                override fun onError(exception: MsalException?) {
                    LogUtils.d("请求头像失败")
                }
            }).build()
        mSingleAccountApp!!.acquireTokenSilentAsync(silentParameters)
    }

    /**
     * The checks run in order: client created, path present, id non-empty, account present. Each
     * failure posts its own main-thread notification and stops. Only when all pass is a token
     * requested.
     */
    fun queryDir(currPath: OneDriveFile?) {
        if (mSingleAccountApp == null) {
            LogUtils.w("内部错误，请重启程序");
            val mainCoroutineScope = CoroutineScope(Dispatchers.Main)
            mainCoroutineScope.launch {
                mListener.msLoginFail(LangKit.getString("cloud_login_first"))
            }
            return
        }

        if (currPath == null) {
            val mainCoroutineScope = CoroutineScope(Dispatchers.Main)
            mainCoroutineScope.launch {
                logInvalidCurrentPath()
            }
            return;
        }

        if (currPath.file.id!!.isEmpty()) {
            val mainCoroutineScope = CoroutineScope(Dispatchers.Main)
            mainCoroutineScope.launch {
                logInvalidFileId()
            }
            return;
        }

        if (mAccount ==null) {
            CoroutineScope(Dispatchers.Main).launch{
                oListener.queryFail(LangKit.getString("cloud_login_first"))
            }
            return;
        }
        val path = currPath.file.id!!;
        LogUtils.w("queryDir ID ： " + path,
            "Login as: ${mAccount?.username}",
            "id: ${mAccount?.id}",
            "authority: ${mAccount?.authority}",
            "claims: ${mAccount?.claims}",
            "tenantId: ${mAccount?.tenantId}")

        // The folder id goes into queryTaskCallback, so the listing comes back through _queryFiles
        // for that folder, not the root.
        val silentParameters = AcquireTokenSilentParameters.Builder()
            .fromAuthority(mAccount!!.authority).forAccount(mAccount).withScopes(getScopes().asList())
            .withCallback(queryTaskCallback(path)).build()
        mSingleAccountApp!!.acquireTokenSilentAsync(silentParameters)
    }

    /**
     * Like every method below that needs a token, this fails fast through msLoginFail when no
     * account is loaded. Otherwise it passes the token to a callback that carries the item id.
     */
    fun queryPhotoByAPI(id: String) {

        if (mAccount==null) {
            LogUtils.w("稍后重试或重新登录");
            CoroutineScope(Dispatchers.Main).launch{
                mListener.msLoginFail(LangKit.getString("cloud_login_first"))
            }
            return;
        }
        val silentParameters = AcquireTokenSilentParameters.Builder()
            .fromAuthority(mAccount!!.authority).forAccount(mAccount).withScopes(getScopes().asList())
            .withCallback(QueryPhotoSilentCallback(id, this)).build()
        mSingleAccountApp!!.acquireTokenSilentAsync(silentParameters)
    }

    /**
     * QueryPhotoInfoSilentCallback is built without the id argument.
     */
    fun queryPhotoInfoByAPI(id: String) {

        if(mAccount==null) {
            LogUtils.w("稍后重试或重新登录");
            CoroutineScope(Dispatchers.Main).launch{
                mListener.msLoginFail(LangKit.getString("cloud_login_first"))
            }
            return;
        }
        val silentParameters = AcquireTokenSilentParameters.Builder()
            .fromAuthority(mAccount!!.authority).forAccount(mAccount).withScopes(getScopes().asList())
            .withCallback(QueryPhotoInfoSilentCallback()).build()
        mSingleAccountApp!!.acquireTokenSilentAsync(silentParameters)
    }


    /**
     * The video request follows the same token-then-callback path, with QueryVideoCallback getting
     * the id and this instance.
     */
    fun queryVideoByAPI(id: String) {
        if(mAccount==null) {
            LogUtils.w("稍后重试或重新登录");
            CoroutineScope(Dispatchers.Main).launch{
                mListener.msLoginFail(LangKit.getString("cloud_login_first"))
            }
            return;
        }
        val silentParameters = AcquireTokenSilentParameters.Builder()
            .fromAuthority(mAccount!!.authority).forAccount(mAccount).withScopes(getScopes().asList())
            .withCallback(QueryVideoCallback(id, this)).build()
        mSingleAccountApp!!.acquireTokenSilentAsync(silentParameters)
    }

    fun queryVideoInfoByAPI(id: String) {

        if(mAccount==null) {
            LogUtils.w("稍后重试或重新登录");
            CoroutineScope(Dispatchers.Main).launch{
                mListener.msLoginFail(LangKit.getString("cloud_login_first"))
            }
            return;
        }
        val silentParameters = AcquireTokenSilentParameters.Builder()
            .fromAuthority(mAccount!!.authority).forAccount(mAccount).withScopes(getScopes().asList())
            .withCallback(QueryVideoInfoCallback()).build()
        mSingleAccountApp!!.acquireTokenSilentAsync(silentParameters)
    }

    /**
     * The !! on all three arguments means a null argument throws while the parameters are being
     * built, after the account check has passed.
     */
    internal fun uploadFileByAPI(currPath: OneDriveFile?, destFile: java.io.File?, oFile: OneDriveFile?) {
        if(mAccount==null) {
            LogUtils.w("稍后重试或重新登录");
            CoroutineScope(Dispatchers.Main).launch{
                mListener.msLoginFail(LangKit.getString("cloud_login_first"))
            }
            return;
        }
        val silentParameters = AcquireTokenSilentParameters.Builder()
            .fromAuthority(mAccount!!.authority).forAccount(mAccount).withScopes(getScopes().asList())
            .withCallback(SilentUploadCallback(currPath!!,destFile!!,oFile!!,this)).build()
        mSingleAccountApp!!.acquireTokenSilentAsync(silentParameters)
    }

    /**
     * DeleteFileAction is invoked as a function on cs, so the caller returns right away. Its work
     * ends in deleteFileByAPI or in its own notifications.
     */
    fun deleteFile(oFile: OneDriveFile) {
        cs.launch {
            DeleteFileAction(oFile, this@OneDriveUtil)()
        }
    }

    /**
     * The download tasks run on cs, so several can run at once. This class does not queue or
     * deduplicate them.
     */
    fun downloadFile(oFile: OneDriveFile) {
        cs.launch {
            DownloadFileTask(oFile, this@OneDriveUtil).run();
        }
    }

    fun downloadFilePre(oFile: OneDriveFile) {
        cs.launch {
            DownloadFilePre(oFile, this@OneDriveUtil)();
        }
    }

    fun downloadFileImportUm(oFile: OneDriveFile) {
        cs.launch {
            downloadFileImportUmTask(oFile);
        }
    }


    /**
     * Deletion needs a non-null oFile, because DeleteFileSilentCallback receives it through !!.
     */
    internal fun deleteFileByAPI(oFile: OneDriveFile?) {

        if(mAccount==null) {
            LogUtils.w("稍后重试或重新登录");
            CoroutineScope(Dispatchers.Main).launch{
                mListener.msLoginFail(LangKit.getString("cloud_login_first"))
            }
            return;
        }
        val silentParameters = AcquireTokenSilentParameters.Builder()
            .fromAuthority(mAccount!!.authority).forAccount(mAccount).withScopes(getScopes().asList())
            .withCallback(DeleteFileSilentCallback(oFile!!, this)).build()
        mSingleAccountApp!!.acquireTokenSilentAsync(silentParameters)
    }

    /**
     * ref1 is a mutable holder passed into uploadLocalFile. uploadFileNotify treats a non-empty
     * value left in it as an error message to report.
     */
    fun uploadFile(filePath: String, currPath: OneDriveFile?) {
        val ref1 = Ref.ObjectRef<String>()
        ref1.element = "";
        cs.launch {
            uploadLocalFile(filePath, ref1, currPath, this@OneDriveUtil)
        }
    }

    /**
     * This is a public entry point that delegates to queryProfilePhotoByAPI, so callers go through
     * the same account check.
     */
    fun queryProfilePhoto() {
         queryProfilePhotoByAPI();
    }


    companion object {
        /**
         * A null or empty message does nothing. Otherwise a placeholder file is marked
         * UploadFailed, carries the message in errMsg, and is reported on the main thread.
         */
        fun uploadFileNotify(ref:Ref.ObjectRef<String> , util: OneDriveUtil) {
            if(ref.element.isNullOrEmpty()) return;
            val f = OneDriveFile(File());
            f.status = OneDriveFileStatus.UploadFailed;
            f.errMsg = ref.element
            CoroutineScope(Dispatchers.Main).launch {
                notifyUploadFail(f, util);
            }
        }
    }

    /**
     * The token expiry and the current time are logged side by side before the request.
     * MSGraphWrapper.queryByGraphAPI then lists itemID with the access token. On success
     * QueryFilesCallback passes the JSON to f, and on failure the error is logged and
     * notifyQueryFail runs on the main thread.
     */
    private fun queryFilesByAPI(authenticationResult: IAuthenticationResult, f: (JSONObject) -> Unit , itemID: String = "root") {
            LogUtils.w(
                "ExpireOn: " + authenticationResult.expiresOn,
                "CurrentDate(UTC): " + Date(
                    System.currentTimeMillis()
                )
            )
            MSGraphWrapper.queryByGraphAPI(
                itemID,
                authenticationResult.accessToken,
                QueryFilesCallback(
                    f,
                    this
                ),
                { error ->
                    LogUtils.d("Error: $error")
                    CoroutineScope(Dispatchers.Main).launch {
                        notifyQueryFail(error)
                    }
                }
            )
        }

    }
