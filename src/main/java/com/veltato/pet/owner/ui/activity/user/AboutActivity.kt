package com.veltato.pet.owner.ui.activity.user

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.widget.LinearLayout
import android.widget.TextView
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.utils.FileUtil
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.version.update.UpdateManager
import com.veltato.pet.owner.PermissionConfig
import com.veltato.pet.owner.R
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.tbruyelle.rxpermissions.RxPermissions
import java.io.File

class AboutActivity : BaseActivity() {
    override fun initNavigationBar(): NavigationView? {
        return findViewById(com.veltato.pet.owner.R.id.nav_bar) as NavigationView
    }

    override fun getContentViewId(): Int {
        return com.veltato.pet.owner.R.layout.user_about
    }

    override fun initView() {
        findViewById<TextView>(com.veltato.pet.owner.R.id.user_about_privacy).setOnClickListener { startActivity(PrivacyActivity::class.java) }
        findViewById<LinearLayout>(com.veltato.pet.owner.R.id.user_about_check_update).setOnClickListener { checkAppUpdate() }
        findViewById<TextView>(com.veltato.pet.owner.R.id.user_about_common_problem).setOnClickListener { startActivity(CommProblemActivity::class.java) }
        // Shown with a leading "V", for example "V2.3.1"; it becomes "V1.0" when getAppVersion
        // falls back.
        findViewById<TextView>(com.veltato.pet.owner.R.id.app_version).text = "V${getAppVersion(this@AboutActivity)}"
        val text = findViewById<TextView>(com.veltato.pet.owner.R.id.mInformationHintTv).text.toString()
        // Only the first match of the fixed year literal in the layout text is replaced by the
        // current year, case-sensitively; text without that literal is left as it is.
        val replace = text.replaceFirst("2020", DateUtils.longToDateFormat(System.currentTimeMillis(), "yyyy"), false)
        findViewById<TextView>(com.veltato.pet.owner.R.id.mInformationHintTv).text = replace
    }

    override fun initData() {
    }

    /**
     * Reads this package's versionName from PackageManager; the "1.0" fallback is reached only
     * when the lookup throws NameNotFoundException.
     */
    fun getAppVersion(ctx: Context): String {
        val pm = ctx.packageManager
        try {
            val pi = pm.getPackageInfo(ctx.packageName, 0)
            return pi!!.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return "1.0"
    }

    private fun checkAppUpdate() {
        // The update flow runs only when the permission request emits true; a false result does
        // nothing and shows no message.
        RxPermissions.getInstance(this).request(*PermissionConfig.PERMISSION_CHECKUPDATE).subscribe { b: Boolean ->
            if (b) {
                showProgressDialog(com.veltato.pet.owner.R.string.checking_update)
                val versionCode = FileUtil.getVersionCode(this@AboutActivity)
                // The host comes from the pet.update.host system property when it is set; the
                // query carries this package name and the installed version code.
                val url = System.getProperty("pet.update.host", "http://down.update-server.example") + "//detectUpdate?&appName=" + this@AboutActivity.getPackageName() + "&plat=android&versionNo=" + versionCode + "&identity=1234567"
                val manager = UpdateManager(this@AboutActivity, true)
                // The progress dialog opened above is closed through UpdateManager's stop
                // callback, not in this method.
                manager.setStopDialog { closeProgressDialog() }
                manager.checkUpdat(url, 1) { context, s -> installApk(context!!, s!!) }
            }
        }
        RxPermissions.getInstance(this).request(*PermissionConfig.LOCATION_PERMISSION).subscribe { }
    }

    fun installApk(pContext: Context, pFile: String) {
        // A file that fails the signer check is dropped silently, with no installer and no
        // message.
        if (!isSignedAsInstalledApp(pContext, pFile)) {
            return
        }
        val file = File(pFile)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Android 7.0 及以上需通过 FileProvider 提供安装包 Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The installer is another app, so it can read the content Uri only with this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority is the package name plus ".fileprovider"; getUriForFile throws if no
            // provider with that authority covers the file.
            val apkUri = FileProvider.getUriForFile(pContext, pContext.packageName + ".fileprovider", file)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        pContext.startActivity(intent)
    }

    private fun isSignedAsInstalledApp(ctx: Context, apkPath: String): Boolean {
        val pm = ctx.packageManager
        // Every failed step returns false: an archive that cannot be parsed, a different package
        // name, this package not found, or a null signature array.
        val archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != ctx.packageName) return false
        val installed = try {
            pm.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        val archiveSigs = archive.signatures ?: return false
        val installedSigs = installed.signatures ?: return false
        // The comparison uses sets, so order and duplicates don't matter; an archive with no
        // signatures is rejected even if the installed set is also empty.
        return archiveSigs.isNotEmpty() && archiveSigs.toSet() == installedSigs.toSet()
    }
}
