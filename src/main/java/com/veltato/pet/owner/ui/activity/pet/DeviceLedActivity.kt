/*
 * Lets the user pick one of seven LED colours or one of five light modes on a device identified by
 * the "imei" intent extra, and sends a fixed 16-byte frame over BLE through the PT11SendCommUtil
 * singleton for each pick. initView collects the buttons, wires their clicks and starts the
 * connection with bleCallback. bleCallback forwards its events as message codes to the handler, so
 * progress dialogs and messages are shown from the handler's queue. Each click highlights the
 * chosen button, clears the other group and schedules message 5, which restores every button to
 * its normal look. onDestroy stops the BLE util and drops any pending reset.
 */
package com.veltato.pet.owner.ui.activity.pet

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.fennovel.basesevice.utils.LogUtil
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.utils.ble.IBleSendCmdCallback
import com.veltato.pet.owner.utils.ble.PT11SendCommUtil

class DeviceLedActivity : BaseActivity() {

    private lateinit var mImei:String
    /**
     * Filled in initView in the same order as mLedNoramls and mLedSels, because ledControl and
     * resetLedBtn use one index for all three, so the list and both arrays must keep the same
     * length of seven.
     */
    private var mLedViews = ArrayList<ImageView>()
    private var mLedNoramls = arrayOf(R.drawable.light_red_rormal, R.drawable.light_darkblue_nor,
            R.drawable.light_yellow_nor, R.drawable.light_green_nor,
            R.drawable.light_purple_nor, R.drawable.light_blue_nor,
            R.drawable.light_silver_nor)
    private var mLedSels = arrayOf(R.drawable.light_red_sel, R.drawable.light_darkblue_sel,
            R.drawable.light_yellow_sel, R.drawable.light_green_sel,
            R.drawable.light_purple_sel, R.drawable.light_blue_sel,
            R.drawable.light_silver_sel)
    /**
     * Five mode buttons, indexed 0 to 4 by ledWayControl in the order initView adds them.
     */
    private var mLedWayViews = ArrayList<TextView>()
    // 1 connected, 2 connecting, 3 connection failed, 4 command sent, 5 reset buttons
    @SuppressLint("ShowToast")
    val handler = @SuppressLint("HandlerLeak")
    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * activity; the BLE callbacks only post codes here, and all dialog and message work happens
     * when a code is dispatched.
     */
    object : Handler() {
        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            when(msg!!.what){
                1->{
                    closeProgressDialog()
                    showSuccessMessage("连接成功")
                }
                2->{
                    showProgressDialog("正在建立连接")
                }
                // Code 3 is posted both when the connection fails and when a command fails to
                // send, so in both cases any selection highlight is cleared as well.
                3->{
                    showFailMessage("指令发送失败")
                    resetLedBtn()
                }
                4->{
                    showSuccessMessage("指令发送成功")
                }
                // Posted with a delay by ledControl and ledWayControl; each new click removes the
                // pending one first, so the reset fires only after the last click's delay.
                5->{
                    resetLedBtn()
                }
            }
        }
    }

    override fun initNavigationBar(): NavigationView? {
        return findViewById<NavigationView>(R.id.nav_bar)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_device_led_layout
    }

    override fun initData() {

    }

    override fun initView() {
        mImei = intent.getStringExtra("imei")
        // The size checks stop a second call from adding the same views twice, which would break
        // the index match with the drawable arrays.
        if(mLedViews.size==0){
            mLedViews.add(findViewById(R.id.led_red_btn))
            mLedViews.add(findViewById(R.id.led_darkblue_btn))
            mLedViews.add(findViewById(R.id.led_yellow_btn))
            mLedViews.add(findViewById(R.id.led_green_btn))
            mLedViews.add(findViewById(R.id.led_purple_btn))
            mLedViews.add(findViewById(R.id.led_blue_btn))
            mLedViews.add(findViewById(R.id.led_silver_btn))
        }
        if(mLedWayViews.size == 0){
            mLedWayViews.add(findViewById(R.id.led_way1_btn))
            mLedWayViews.add(findViewById(R.id.led_way2_btn))
            mLedWayViews.add(findViewById(R.id.led_way3_btn))
            mLedWayViews.add(findViewById(R.id.led_way4_btn))
            mLedWayViews.add(findViewById(R.id.led_way5_btn))
        }
        setOnclickListener()
        // Shown before the scan starts, so the dialog stays up until code 1 closes it or code 2
        // shows it again.
        showProgressDialog("正在建立连接")
        PT11SendCommUtil.getInstance().initScan(this,mImei,bleCallback)
    }

    private fun setOnclickListener(){
        findViewById<ImageView>(R.id.led_red_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The highlight and the reset timer are set before sendData is called, so they
                // change whether or not the send later succeeds.
                ledControl(0)
                // Each frame is a fixed literal, and the seven colour frames differ from each
                // other only in the byte at index 3.
                val medSends = byteArrayOf(0xfa.toByte(),0x07,0x04,0x01,0x88.toByte(),0x13,0,0,0x01,0,0,0,0,0,0,0)
                PT11SendCommUtil.getInstance().sendData(medSends)

            }
        })
        findViewById<ImageView>(R.id.led_darkblue_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                ledControl(1)
                val medSends = byteArrayOf(0xfa.toByte(),0x07,0x04,0x03,0x88.toByte(),0x13,0,0,0x01,0,0,0,0,0,0,0)
                PT11SendCommUtil.getInstance().sendData(medSends)
            }
        })
        findViewById<ImageView>(R.id.led_yellow_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                ledControl(2)
                val medSends = byteArrayOf(0xfa.toByte(),0x07,0x04,0x04,0x88.toByte(),0x13,0,0,0x01,0,0,0,0,0,0,0)
                PT11SendCommUtil.getInstance().sendData(medSends)
            }
        })
        findViewById<ImageView>(R.id.led_green_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                ledControl(3)
                val medSends = byteArrayOf(0xfa.toByte(),0x07,0x04,0x02,0x88.toByte(),0x13,0,0,0x01,0,0,0,0,0,0,0)
                PT11SendCommUtil.getInstance().sendData(medSends)
            }
        })
        findViewById<ImageView>(R.id.led_purple_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                ledControl(4)
                val medSends = byteArrayOf(0xfa.toByte(),0x07,0x04,0x05,0x88.toByte(),0x13,0,0,0x01,0,0,0,0,0,0,0)
                PT11SendCommUtil.getInstance().sendData(medSends)
            }
        })
        findViewById<ImageView>(R.id.led_blue_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                ledControl(5)
                val medSends = byteArrayOf(0xfa.toByte(),0x07,0x04,0x06,0x88.toByte(),0x13,0,0,0x01,0,0,0,0,0,0,0)
                PT11SendCommUtil.getInstance().sendData(medSends)
            }
        })
        findViewById<ImageView>(R.id.led_silver_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                ledControl(6)
                val medSends = byteArrayOf(0xfa.toByte(),0x07,0x04,0x07,0x88.toByte(),0x13,0,0,0x01,0,0,0,0,0,0,0)
                PT11SendCommUtil.getInstance().sendData(medSends)
            }
        })
        findViewById<TextView>(R.id.led_way1_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                ledWayControl(0)
                val medSends = byteArrayOf(0xfa.toByte(),0x07,0x04,11,0xf4.toByte(),1,0xf4.toByte(),1,1,0,0,0,0,0,0,0)
                PT11SendCommUtil.getInstance().sendData(medSends)
            }
        })
        findViewById<TextView>(R.id.led_way2_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                ledWayControl(1)
                val medSends = byteArrayOf(0xfa.toByte(),0x07,0x04,9,44,1,44,1,1,0,0,0,0,0,0,0)
                PT11SendCommUtil.getInstance().sendData(medSends)
            }
        })
        findViewById<TextView>(R.id.led_way3_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                ledWayControl(2)
                val medSends = byteArrayOf(0xfa.toByte(),0x07,0x04,10,0xf4.toByte(),1,0xf4.toByte(),1,1,0,0,0,0,0,0,0)
                PT11SendCommUtil.getInstance().sendData(medSends)
            }
        })
        findViewById<TextView>(R.id.led_way4_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                ledWayControl(3)
                val medSends = byteArrayOf(0xfa.toByte(),0x07,0x04,12,0xf4.toByte(),1,0xf4.toByte(),1,1,0,0,0,0,0,0,0)
                PT11SendCommUtil.getInstance().sendData(medSends)
            }
        })
        findViewById<TextView>(R.id.led_way5_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                ledWayControl(4)
                val medSends = byteArrayOf(0xfa.toByte(),0x07,0x04,8,0,0,0,0,0x01,0,0,0,0,0,0,0)
                PT11SendCommUtil.getInstance().sendData(medSends)
            }
        })
    }

    /**
     * Highlights the colour at pos and resets the other six; pos -1 matches no index, so it only
     * clears the row. A real pos also clears the mode row through ledWayControl(-1), and the -1
     * guard stops the two methods from calling each other without end.
     */
    private fun ledControl(pos:Int){
        showProgressDialog("正在发送指令")
        for(index in 0 until mLedViews.size){
            if(index == pos){
                mLedViews[index].setBackgroundResource(mLedSels[index])
            }else{
                mLedViews[index].setBackgroundResource(mLedNoramls[index])
            }
        }
        handler.removeMessages(5)
        // 5000*2 is 10000 ms, but for a colour click this is replaced at once: ledControl(0) posts
        // code 5 at 10000 ms, then ledWayControl(-1) removes it and posts it at 5000 ms, so a
        // colour selection resets after 5 s.
        handler.sendEmptyMessageDelayed(5,5000*2)
        if(pos != -1)
            ledWayControl(-1);
    }

    private fun ledWayControl(pos:Int){
        // Also reached with pos -1 from ledControl, so a colour click shows this dialog a second
        // time.
        showProgressDialog("正在发送指令")
        for(index in 0 until mLedWayViews.size){
            if(index == pos){
                mLedWayViews[index].setBackgroundResource(R.drawable.light_colorful_sel)
                mLedWayViews[index].setTextColor(resources.getColor(R.color.common_white))
            }else{
                mLedWayViews[index].setBackgroundResource(R.drawable.light_colorful_nor)
                mLedWayViews[index].setTextColor(resources.getColor(R.color.common_text_1))
            }
        }
        handler.removeMessages(5)
        // 500*10 is 5000 ms. For a mode click, the nested ledControl(-1) runs after this and posts
        // code 5 again at 10000 ms, so a mode selection resets after 10 s.
        handler.sendEmptyMessageDelayed(5,500*10)
        if(pos != -1)
            ledControl(-1);

    }

    /**
     * Returns both rows to their normal drawables without touching the progress dialog or any
     * pending code 5.
     */
    private fun resetLedBtn(){
        for(index in 0 until mLedWayViews.size){
            mLedWayViews[index].setBackgroundResource(R.drawable.light_colorful_nor)
            mLedWayViews[index].setTextColor(resources.getColor(R.color.common_text_1))
        }
        for(index in 0 until mLedViews.size){
            mLedViews[index].setBackgroundResource(mLedNoramls[index])
        }
    }

    /**
     * Only connection and send events are forwarded to the handler, as codes 1 to 4; the timeout
     * and scan callbacks have empty bodies.
     */
    private val bleCallback = object : IBleSendCmdCallback {
        override fun timeout() {
        }

        override fun onConnectionSuccess() {
            LogUtil.i("AAAAAAAAAAAAA")
            // Goes through the handler rather than closing the dialog directly, so the UI change
            // runs on the handler's looper.
            handler.sendEmptyMessage(1)
        }

        override fun onConnectioning() {
            handler.sendEmptyMessage(2)
        }

        override fun onConnectionFail() {
            handler.sendEmptyMessage(3)
        }

        override fun onScanSuccess() {
        }

        override fun onStartScan() {
        }

        override fun onScanStop() {
        }

        override fun onCmdSendSuccess() {
            handler.sendEmptyMessage(4)
        }

        override fun onCmdSendFail() {
            handler.sendEmptyMessage(3)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Only code 5 is removed from the queue here; codes already posted by the callbacks are
        // left as they are.
        PT11SendCommUtil.getInstance().stop()
        handler.removeMessages(5)
    }
}
