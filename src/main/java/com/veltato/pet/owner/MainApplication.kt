/*
 * Application class that sets up the map, location, push and analytics SDKs at startup, loads an
 * error-message table from assets, and keeps app-wide state: the unread count, user info, a cached
 * login token and a list of open activities. Other code reaches it through the companion's get(),
 * which returns the instance stored in onCreate. exit finishes only activities added with
 * addActivity and not yet removed.
 */
package com.veltato.pet.owner

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.StrictMode
import android.support.multidex.MultiDexApplication
import android.text.TextUtils

import cn.jpush.android.api.JPushInterface

import com.baidu.mapapi.BMapManager
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.fennovel.basesevice.utils.LogUtil
import com.fennovel.map.sdk.BaiduLocation
import com.fennovel.map.sdk.listener.ILocationListener
import com.veltato.pet.owner.entitys.resp.UserInfo
import com.veltato.pet.owner.ui.activity.LoginActivity
import com.veltato.pet.owner.utils.GlobalData
import com.veltato.pet.owner.utils.SharedPre
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.ArrayList

class MainApplication : MultiDexApplication() {
    var unReadCount = 0
    var userInfo: UserInfo? = null
    private var mToken: String? = null
    var mErrorMap = mutableMapOf<String,String>()


    companion object {

        private var activityList: MutableList<Activity>? = null
        /**
         * 单例模式中唯一确定的实例
         */
        private var instance: MainApplication? = null

        /**
         * 单例模式，获取instance实例
         */
        fun get(): MainApplication = getInstance() ?: throw NullPointerException()

        private fun setInstance(application: MainApplication) {
            instance = application
        }

        // Returns the instance set in onCreate; if asked before that, it constructs and stores a
        // new MainApplication instead.
        private fun getInstance(): MainApplication? {
            if (instance == null) {
                instance = MainApplication()
            }
            return instance
        }
    }

    override fun onCreate() {
        super.onCreate()

        instance = this
        LogUtil.setDebug(false)
        activityList = ArrayList()
        if (Build.VERSION.SDK_INT >= 18) {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
        }
        SDKInitializer.initialize(this)
        SDKInitializer.setCoordType(CoordType.GCJ02)
        BMapManager.init()
        JPushInterface.init(this)// 初始化
        JPushInterface.setDebugMode(true)
        // Starts a location request; each result has its address copied onto the coordinate
        // object, which is then stored in GlobalData.
        BaiduLocation(this, ILocationListener { lng, address ->
            lng.address = address
            GlobalData.setLatLng(lng)
        }).onLocation()
        getFormAssets("Errormsg")
        // 友盟初始化
        UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE,"");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

    }

    fun addActivity(activity: Activity) {
        activityList?.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityList?.remove(activity)
    }

    fun exit() {
        activityList?.let {
            for (activity in it) {
                activity.finish()
            }
        }
    }

    /**
     * Logs out: stops push, clears the saved token, saves -1 as the user id and clears the cached
     * token, then opens LoginActivity in a new task and finishes every registered activity.
     */
    fun exitToLogin() {
        JPushInterface.stopPush(applicationContext)//退出时停止推送
        SharedPre.getInstance(this).saveToken(null)
        SharedPre.getInstance(this).saveUserId(-1)
        token = null
        val it = Intent(applicationContext, LoginActivity::class.java)
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(it)
        exit()
    }

    var token: String?
        get() {
            // SharedPre is read only while the cached value is null or empty. A setter call
            // changes just the in-memory value, not SharedPre.
            if (TextUtils.isEmpty(mToken)) {
                val sharedPre = SharedPre.getInstance(this)
                mToken = sharedPre.getToken()
            }
            return mToken
        }
        set(token) {
            mToken = token
        }
    /**
     * Each line is split at ':' and the first two pieces become key and value, so "401:Not logged
     * in" maps "401" to "Not logged in". Text after a second colon is dropped, a line without a
     * colon throws IndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private fun getFormAssets(fileName: String) {
        val inputReader = InputStreamReader(assets.open(fileName),"UTF-8")
        val bufReader = BufferedReader(inputReader)
        var str: String?
        // 把配置文件数据给 map
        do {
            str = bufReader.readLine()
            if (str != null) {
                val ee = str.split(":")
                mErrorMap.put(ee[0], ee[1])
            }
        } while (str != null)
    }
    fun getErrorMsg():Map<String, String> = mErrorMap
}
