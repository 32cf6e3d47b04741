/*
 * Shows one of several states over a content area: loading, network error, or no results. An int
 * mode chooses how they appear. In normal mode (100), each show method switches between the
 * ll_loading, ll_network_error and txt_no_result panels. In any other mode, handleMode hides those
 * panels and shows ll_default_layout instead; the txt_no_data text and top icon are rewritten per
 * state, and loading goes through a MessageDialog. The error and empty methods end by calling
 * dismissLoading on the dialog. Clicking a reload or empty-state text returns to loading and
 * notifies the optional retry listener.
 */
package com.fennovel.basesevice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.basesevice.R;
import com.fennovel.basesevice.refresh.MessageDialog;

public class LoadingView extends RelativeLayout implements View.OnClickListener {

    TextView txt_network_error,txt_reload,txt_retry,txt_no_result,txt_no_data;
    LinearLayout ll_default_layout,ll_network_error,ll_loading;
    RelativeLayout root_load;
    ProgressBar progressBar;

    /**
     * This listener is optional and may stay null; onClick checks for null before calling it.
     */
    private onNetworkRetryListener mNetworkRetryListener;//重试事件监听器
    MessageDialog mMessageDialog;
    /**
     * Only 100 counts as normal mode, and any other value selects the default-layout mode. A
     * change made through setCurrentMode takes effect at the next show call, because each of them
     * runs handleMode first.
     */
    private int mCurrentMode=100;   //记录当前加载模式、是否为正常加载模式

    public LoadingView(Context context) {
        super(context);
        initViews(context);
    }


    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public LoadingView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initViews(context);
    }
    private void initViews(Context context) {
        // Inflating with this view as root attaches the layout's children here, and the returned
        // view is this view.
        View view=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.views_loading_view,this);
        root_load=view.findViewById(R.id.root_load);
        progressBar=view.findViewById(R.id.progress_bar);


        ll_loading=view.findViewById(R.id.ll_loading);
        ll_network_error=view.findViewById(R.id.ll_network_error);
        ll_default_layout=view.findViewById(R.id.ll_default_layout);

        txt_network_error=view.findViewById(R.id.txt_network_error);
        txt_retry=view.findViewById(R.id.txt_retry);
        txt_no_result=view.findViewById(R.id.txt_no_result);
        txt_no_result.setOnClickListener(this);
        txt_no_data=view.findViewById(R.id.txt_no_data);
        txt_no_data.setOnClickListener(this);
        txt_reload=view.findViewById(R.id.txt_reload);
        txt_reload.setOnClickListener(this);

        // The dialog is created once with this view's context and shared by showLoadingView,
        // showProgressLoading and dismissDialog.
        mMessageDialog=new MessageDialog(getContext());
    }

    /**设置加载模式**/
    public void setCurrentMode(int mCurrentMode) {
        this.mCurrentMode = mCurrentMode;
    }

    //显示loadView背景色
    public void setBackColor(int colorId) {
        // colorId is a color resource id that is resolved here, not a packed color value.
        root_load.setBackgroundColor(getResources().getColor(colorId));
    }

    public void setBackDrawable(int drawableId) {
        root_load.setBackgroundResource(drawableId);
    }

    /**
     * mode is a View visibility constant such as VISIBLE or GONE.
     */
    public void setProgressBarVis(int mode) {
        progressBar.setVisibility(mode);
    }

    /**
     * 是否是一般模式
     */
    private boolean isNormalMode(){
        return mCurrentMode==100;
    }

    /**
     * 根据模式显示界面
     */
    private void handleMode() {
        // This runs at the start of every state method. Outside normal mode it leaves only
        // ll_default_layout visible; in normal mode it hides that layout and lets the caller
        // choose the panel.
        if (!isNormalMode()) {
            ll_network_error.setVisibility(GONE);
            txt_no_result.setVisibility(GONE);
            ll_loading.setVisibility(GONE);
            ll_default_layout.setVisibility(VISIBLE);
        } else {
            ll_default_layout.setVisibility(GONE);
        }
    }


    /**显示加载动画*/
    public void showLoadingView(){
        handleMode();
        if(isNormalMode()){
            ll_network_error.setVisibility(GONE);
            txt_no_result.setVisibility(GONE);
            ll_loading.setVisibility(VISIBLE);
        }else{
            // Outside normal mode, loading is shown with the dialog rather than a panel.
            mMessageDialog.showLoading();
        }
    }

    public void showProgressLoading(){
        mMessageDialog.showLoading();
    }
    public void dismissDialog(){
        mMessageDialog.dismissLoading();
    }

    /** 无网络情况*/
    public void showNetworkError(){
        handleMode();
        if(isNormalMode()) {
            ll_loading.setVisibility(GONE);
            txt_no_result.setVisibility(GONE);
            ll_network_error.setVisibility(VISIBLE);
        }else{
            // Outside normal mode, the icon and text of txt_no_data are swapped and txt_retry is
            // shown. txt_retry then stays visible until showErrorResultView with isShowRetry false
            // hides it.
            txt_no_data.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.comm_new_nonetwork),null,null);
            txt_no_data.setText(getResources().getString(R.string.net_request_fail));
            txt_retry.setVisibility(View.VISIBLE);
        }
        // This is called in both modes, so a dialog opened by showLoadingView or
        // showProgressLoading closes when the error state appears.
        dismissDialog();
    }

    /**
     * 无网络情况（自定义）
     */
    public void showNetworkError(String errorTip){
        // The custom tip is written to both texts after the defaults, so it wins in either mode;
        // only the visible one shows it.
        showNetworkError();
        txt_network_error.setText(errorTip);
        txt_no_data.setText(errorTip);
    }

    /**无数据情况的公共方法*/
    public void showNoResultData(){
        handleMode();
        if(isNormalMode()) {
            ll_loading.setVisibility(GONE);
            ll_network_error.setVisibility(GONE);
            txt_no_result.setVisibility(VISIBLE);
        }else{
            txt_no_data.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.comm_new_norecord),null,null);
            txt_no_data.setText(getResources().getString(R.string.common_not_result));
        }
        dismissDialog();
    }

    public void showNoResultData(String errorTip){
        showNoResultData();
        txt_no_result.setText(errorTip);
        txt_no_data.setText(errorTip);
    }

    /**无数据情况 自定义item布局点击事件**/
    public void showNoResultData(String errorTip,OnClickListener clickListener){
        // The listener stays on root_load for every later state, because nothing here clears it.
        root_load.setOnClickListener(clickListener);
        showNoResultData(errorTip);
    }

    public void showNoPermission(String errorTip){
        showNoResultData(errorTip);
        // The icon is set after showNoResultData. Outside normal mode, txt_no_data keeps the
        // norecord icon that showNoResultData set.
        txt_no_result.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.comm_new_norecord),null,null);
    }

    public void showNoSearchData(String errorTip,OnClickListener clickListener){
        // txt_no_result's icon can be set before showNoResultData because that method leaves it
        // alone. txt_no_data's icon must come after, since showNoResultData replaces it with the
        // norecord icon outside normal mode.
        txt_no_result.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.comm_new_norecord),null,null);
        root_load.setOnClickListener(clickListener);
        showNoResultData(errorTip);
        txt_no_data.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.comm_new_search_empty),null,null);
    }

    public void showErrorResultView(int drawable,String errorTip){
        // drawable is a resource id, and 0 means no drawable on that side. The ordering follows
        // the same rule as in showNoSearchData.
        txt_no_result.setCompoundDrawablesWithIntrinsicBounds(0,drawable,0,0);
        showNoResultData(errorTip);
        txt_no_data.setCompoundDrawablesWithIntrinsicBounds(0,drawable,0,0);
    }

    public void showErrorResultView(int drawable,String errorTip,boolean isShowRetry){
        txt_no_result.setCompoundDrawablesWithIntrinsicBounds(0,drawable,0,0);
        showNoResultData(errorTip);
        txt_no_data.setCompoundDrawablesWithIntrinsicBounds(0,drawable,0,0);
        // This is the only overload that can hide txt_retry.
        txt_retry.setVisibility(isShowRetry ? View.VISIBLE : GONE);
    }

    public void showErrorResultView(int drawable,String errorTip,String retryStr){
        txt_no_result.setCompoundDrawablesWithIntrinsicBounds(0,drawable,0,0);
        showNoResultData(errorTip);
        txt_no_data.setCompoundDrawablesWithIntrinsicBounds(0,drawable,0,0);
        // Only the retry label changes; its visibility stays as it was.
        txt_retry.setText(retryStr);
    }

    @Override
    public void onClick(View v) {
        // The three ids checked here are the only views registered with this listener. The loading
        // state is shown before the listener runs, so the listener can replace it with its result
        // straight away.
        if (v.getId() == R.id.txt_reload||v.getId()==R.id.txt_no_result||v.getId()==R.id.txt_no_data) {
            showLoadingView();//显示重新加载页面
            if (mNetworkRetryListener != null) {
                mNetworkRetryListener.onNetworkRetryEvent();
            }
        }
    }

    /**
     * 网络重试事件监听器
     */
    public interface onNetworkRetryListener {
        void onNetworkRetryEvent();
    }
    /**
     * Passing null turns the retry notification off.
     */
    public void setNetworkRetryListener(onNetworkRetryListener mNetworkRetryListener) {
        this.mNetworkRetryListener = mNetworkRetryListener;
    }

}
