/*
 * Combines a SmartRefreshLayout, a RecyclerView and a LoadingView into one paged list widget that
 * callers configure with chained setters and then start with build(). Pull-to-refresh, load-more
 * and retry pass pageIndex and pageSize to caller listeners. The caller hands results back through
 * fillData or putData, which replace the list for the first page or append it for later pages, and
 * switch between the list and a loading, empty or error view. The adapter must be set before the
 * click listeners and build(). In animated mode the flags isGetData, isGetEmptyData and
 * isRefreshOver let a delayed runnable finish a refresh that setData was told to hold back.
 */
package com.fennovel.basesevice.refresh;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.basesevice.R;
import com.fennovel.basesevice.utils.CommonUtils;
import com.fennovel.basesevice.view.LoadingView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * 刷新框架类，封装了LoadingView、RefreshLayout、RecyclerView，LoadingState、Adapter以及一些通用方法
 */
public class RefreshListView<T> extends LinearLayout {

    public static final int NORMAL_MODE = 100;     //普通模式

    public static final int ANIM_MODE = 101;     //动画模式

    /**
     * initView replaces this with getCurrentMode(), so a subclass override decides the mode; the
     * initializer only holds until then.
     */
    private int mCurrentMode = NORMAL_MODE;

    public final static int TYPE_LOADING = 10;  //加载中

    public final static int TYPE_EMPTY = 11;    //空数据

    public final static int TYPE_NET_ERROR = 12;//网络不可用

    public final static int PAGE_INDEX = 1;  //首页页码

    public final static int PAGE_NUM = 15;     //每次请求的数据量

    /**
     * getLeftText hands this to getString, so it must name a valid format resource before
     * setLeftText(String) runs or the automatic count is written.
     */
    private int mSizeStringId = 0;              //左侧文字格式资源

    /**
     * -1 means no item has been clicked. The click wrapper sets it, and retry(boolean) and
     * refreshClickData read it.
     */
    private int mClickPosition = -1;            //点击的位置

    /**
     * Set once setHeaderInfoLayoutVisible runs. loadingFinish uses it to show the info row again,
     * and setData/addData use it to decide whether to write the item count.
     */
    private boolean isHeaderInfoVisible = false;

    private boolean isAutoSetText = true;

    private boolean isAutoRefresh = true;

    private boolean isUseData = false;

    /**
     * Set by retry(true). The next setData or addData sends its list to refreshClickData instead
     * of replacing or appending it, then clears the flag.
     */
    private boolean isRefreshClickItemData = false; //是否刷新item

    /**
     * In ANIM_MODE, while isRefreshOver is false, setData leaves this true so the delayed runnable
     * in setOnRefreshListener finishes the refresh.
     */
    private boolean isGetData = false;//是否获取到数据

    /**
     * False only between a refresh starting in ANIM_MODE and its delayed runnable running. While
     * it is false, setData stores its outcome instead of applying it.
     */
    private boolean isRefreshOver = true;//是否刷新完成

    /**
     * Set when a first page comes back empty during the animated delay. The delayed runnable then
     * shows the empty state.
     */
    private boolean isGetEmptyData = false;//获取空数据

    private boolean isShowBuildLoading = true;//是否显示加载中

    private RecyclerView mRecyclerView;         //列表实现

    private SmartRefreshLayout mRefreshLayout;  //刷新实现

    private RecyclerView.LayoutManager mLayoutManager;  //布局类型

    private LoadingView mLoadingView;           //加载状态布局

    private OnRetry mOnRetry;         //掉用接口刷新数据

    private OnRefreshData mRefreshListener;         //加载刷新监听

    private OnRefreshClickData<T> mOnRefreshClickData;//item刷新监听

    private BaseRecyclerAdapter<T> adapter;         //适配器

    private Context mContext;

    private LinearLayout mHeaderLayout;         //头部布局

    private LinearLayout mHeaderInfoLayout;     //提示布局

    private TextView mTvLeft;                   //左侧TextView

    private TextView mTvRight;                   //右侧TextView

    /**
     * Reset to PAGE_INDEX on refresh and full retry, and incremented on each load-more. putData
     * uses it to choose between replacing and appending.
     */
    private int pageIndex = PAGE_INDEX;         //页码

    private int pageSize = PAGE_NUM;            //每页数量

    /**
     * 0 means setLoadingStatus falls back to LoadingView's default no-result view for TYPE_EMPTY.
     */
    private int drawableId = 0;

    private String emptyMsg = "";

    private String emptyTips = "";

    /**
     * Only consulted when emptyTips is empty. False selects the showErrorResultView overload that
     * takes false.
     */
    private boolean showTips = true;


    public RefreshListView(Context context) {
        super(context);
        initView();
    }

    public RefreshListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RefreshListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mContext = getContext();

        // attachToRoot is true, so the inflated views become children of this LinearLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(mContext).inflate(R.layout.refresh_list_view, this, true);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mLoadingView = findViewById(R.id.loadingView);

        mHeaderLayout = findViewById(R.id.headerLayout);
        mHeaderInfoLayout = findViewById(R.id.headerInfoLayout);
        mTvLeft = findViewById(R.id.tvLeft);
        mTvRight = findViewById(R.id.tvRight);

        // getCurrentMode is overridable and is called here while the constructor runs, so an
        // override must not read subclass fields, because those are not initialized yet.
        mCurrentMode = getCurrentMode();
        mLoadingView.setCurrentMode(mCurrentMode);
        // NORMAL_MODE gets the classic header. Any other mode gets the Lottie header.
        RefreshHeader header = mCurrentMode == NORMAL_MODE ? new ClassicsHeader(mContext) : new LottieRefreshHeader(mContext);
        mRefreshLayout.setRefreshHeader(header);
        // The loading view's network-retry action goes to retry(), so it takes the same
        // OnRetry-first path.
        mLoadingView.setNetworkRetryListener(new LoadingView.onNetworkRetryListener() {
            @Override
            public void onNetworkRetryEvent() {
                retry();
            }
        });

    }

    /////////////////////////加载数据,适配器相关///////////////////////////////////////////////////

    /**
     * 在标题栏添加view
     */
    public void addHeadView(View view) {
        // The header container only becomes visible once a view is added to it.
        mHeaderLayout.setVisibility(View.VISIBLE);
        mHeaderLayout.addView(view);
    }


    /**
     * 在标题栏添加view
     */
    public void addHeadView(int index, View view) {
        mHeaderLayout.setVisibility(View.VISIBLE);
        mHeaderLayout.addView(view, index);
    }

    public TextView getRightTextView() {
        return mTvRight;
    }

    public TextView getLeftTextView() {
        return mTvLeft;
    }

    /**
     * 对于显示数据以及更改标题与标题内容的映射
     *
     * @param stringID 样式
     */
    public RefreshListView setLeftText(@StringRes int stringID) {
        // Only stores the format. The text is produced later by getLeftText, for example from the
        // count in setData or addData.
        this.mSizeStringId = stringID;
        return this;
    }

    private String getLeftText(String content) {
        // The content fills the format's argument. For example, a format of "%s items" with
        // content "30" gives "30 items".
        return mContext.getString(mSizeStringId, content);
    }

    public void setLeftText(String content) {
        mTvLeft.setText(getLeftText(content));
    }

    public RefreshListView setRightText(@StringRes int stringRes) {
        mTvRight.setText(mContext.getString(stringRes));
        return this;
    }

    public RefreshListView setRightText(String content) {
        mTvRight.setText(content);
        return this;
    }

    /**
     * 根据样式格式化文字内容
     */
    public RefreshListView formatLeftText(@StringRes int stringID) {
        this.mSizeStringId = stringID;
        // Replaces the left TextView's layout params with a 34dp height and a 16dp left margin,
        // and sets 13sp text. Each call installs new params.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dip2px(mContext, 34));
        titleParams.setMargins(CommonUtils.dip2px(mContext, 16), 0, 0, 0);
        mTvLeft.setLayoutParams(titleParams);
        mTvLeft.setTextSize(13);
        mTvLeft.setTextColor(this.getResources().getColor(R.color.app_setting_tips_color));
        mTvLeft.setGravity(Gravity.CENTER_VERTICAL);

        return this;
    }

    /**
     * 根据样式格式化文字内容
     */
    public RefreshListView formatLeftText(String content) {
        // Same styling as the int overload, but sets the text directly and leaves mSizeStringId
        // untouched.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dip2px(mContext, 34));
        titleParams.setMargins(CommonUtils.dip2px(mContext, 16), 0, 0, 0);
        mTvLeft.setLayoutParams(titleParams);
        mTvLeft.setTextSize(13);
        mTvLeft.setTextColor(this.getResources().getColor(R.color.app_setting_tips_color));
        mTvLeft.setGravity(Gravity.CENTER_VERTICAL);
        mTvLeft.setText(content);

        return this;
    }

    /**
     * 显示标题，用于额外的返回顶部和筛选以及其他操作（默认数据显示会根据列表的总数变化）
     */
    public RefreshListView setHeaderInfoLayoutVisible(boolean isShowLeft, boolean isShowRight) {
        setHeaderInfoLayoutVisible(isShowLeft, isShowRight, true);

        return this;
    }

    /**
     * 显示标题，用于额外的返回顶部和筛选以及其他操作
     *
     * @param isShowLeft    是否显示返回顶部计数
     * @param isShowRight   是否显示右边内容
     * @param isAutoSetText 是否自动根据加载数据计数，false的话就需要手动设置setLeftText(String);
     */
    public RefreshListView setHeaderInfoLayoutVisible(boolean isShowLeft, boolean isShowRight, boolean isAutoSetText) {
        // Shows the row at once. setLoadingStatus and setLoadingCustom hide it again, and
        // loadingFinish restores it because isHeaderInfoVisible is set below.
        mHeaderInfoLayout.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden side's space, so the visible side does not
        // shift.
        mTvRight.setVisibility(isShowRight ? VISIBLE : INVISIBLE);
        mTvLeft.setVisibility(isShowLeft ? VISIBLE : INVISIBLE);
        isHeaderInfoVisible = true;
        this.isAutoSetText = isAutoSetText;

        return this;
    }


    /**
     * 配置布局管理器
     */
    public RefreshListView setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // Kept so that build() does not replace it with a default LinearLayoutManager.
        mLayoutManager = layoutManager;
        mRecyclerView.setLayoutManager(layoutManager);
        return this;
    }

    /**
     * 使用自定义的适配器，一般可以不需要手动写Adapter类而使用setAdapter(int, OnListConvert)方法
     */
    public RefreshListView setAdapter(BaseRecyclerAdapter<T> adapter) {
        // Only stored. build() attaches it to the RecyclerView.
        this.adapter = adapter;
        return this;
    }

    /**
     * 配置item类型和数据
     *
     * @param onListConvert 适配器的接口方法，通过参数，使用Lambda替代匿名内部类
     */
    public RefreshListView setAdapter(@LayoutRes int layoutId, OnListConvert<T> onListConvert) {
        // The anonymous adapter forwards each bind to the callback. With a null callback, rows are
        // inflated but never filled.
        adapter = new BaseRecyclerAdapter<T>(mContext, layoutId) {
            @Override
            protected void convert(CommViewHolder holder, T item, int position) {
                if (onListConvert != null) {
                    onListConvert.convert(holder, item, position);
                }
            }
        };

        return this;
    }

    /**
     * 配置item类型和数据
     *
     * @param onListConvert 适配器的接口方法，通过参数，使用Lambda替代匿名内部类
     */
    public RefreshListView setAdapter(@LayoutRes int layoutId, boolean isCheckShow, final OnListConvert<T> onListConvert) {

        // Same as the two-argument form, except that isCheckShow is passed to the adapter
        // constructor.
        adapter = new BaseRecyclerAdapter<T>(mContext, layoutId, isCheckShow) {
            @Override
            protected void convert(CommViewHolder holder, T item, int position) {
                if (onListConvert != null) {
                    onListConvert.convert(holder, item, position);
                }
            }
        };

        return this;
    }

    /**
     * 配置item类型和数据，预先设置的数据为空时，build()时显示空数据
     *
     * @param onListConvert 适配器的接口方法，通过参数，使用Lambda替代匿名内部类
     */
    public RefreshListView setAdapter(@LayoutRes int layoutId, List<T> list, OnListConvert<T> onListConvert) {
        // Marks the data as supplied by the caller, so build() shows the empty state rather than
        // loading when this list has no items.
        isUseData = true;
        adapter = new BaseRecyclerAdapter<T>(mContext, layoutId, list) {
            @Override
            protected void convert(CommViewHolder holder, T item, int position) {
                if (onListConvert != null) {
                    onListConvert.convert(holder, item, position);
                }
            }
        };

        return this;
    }

    /**
     * 设置监听
     *
     * @param listener 单击事件监听
     */
    public RefreshListView setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        // Wraps the listener so the clicked position is recorded before forwarding. It calls
        // adapter directly, so the adapter must already be set. With a null listener, clicks are
        // neither recorded nor forwarded.
        BaseRecyclerAdapter.OnItemClickListener onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (listener != null) {
                    mClickPosition = position;
                    listener.onItemClick(v, position);
                }
            }
        };
        adapter.setOnItemClickListener(onItemClickListener);
        return this;
    }

    public int getClickPosition() {
        return mClickPosition;
    }

    public void setClickPosition(int clickPosition) {
        mClickPosition = clickPosition;
    }

    /**
     * 设置监听
     *
     * @param listener item长按事件监听
     */
    public RefreshListView setOnItemLongClickListener(BaseRecyclerAdapter.OnItemLongClickListener listener) {
        // Also needs the adapter to be set first. Long clicks do not update mClickPosition.
        adapter.setOnItemLongClickListener(listener);
        return this;
    }

    /**
     * 刷新监听
     *
     * @param listener 刷新/请求数据监听
     */
    public RefreshListView setOnRefreshListener(final OnRefreshData listener) {
        // Kept so that retry() can reissue a first-page request when no OnRetry is set.
        mRefreshListener = listener;
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // In ANIM_MODE the refresh is not closed when data arrives. setData records the
                // outcome and the runnable applies it 2000 ms later. If nothing has arrived by
                // then, only isRefreshOver is reset, and a later setData finishes the refresh
                // itself.
                if (mCurrentMode == ANIM_MODE) {
                    isRefreshOver = false;//动画模式下延迟两秒再关闭刷新状态
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isGetData) {
                                mRefreshLayout.setNoMoreData(false);//启用加载更多
                                mRefreshLayout.finishRefresh();
                                isGetData = false;
                            } else if (isGetEmptyData) {
                                setLoadingStatus(TYPE_EMPTY);
                                isGetEmptyData = false;
                            }
                            isRefreshOver = true;
                        }
                    }, 2000);
                }
                // Each pull-to-refresh starts again from the first page, so putData replaces the
                // list rather than appending.
                pageIndex = PAGE_INDEX;
                if (listener != null) {
                    listener.onRefreshListener(pageIndex, pageSize);
                }
            }
        });

        return this;
    }

    /**
     * 加载更多监听
     *
     * @param listener 刷新/请求数据监听
     */
    public RefreshListView setOnLoadMoreListener(final OnLoadMoreData listener) {
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the listener runs, so the first load-more after a refresh
                // asks for page 2.
                pageIndex = pageIndex + 1;
                if (listener != null) {
                    listener.onLoadMoreListener(pageIndex, pageSize);
                }
            }
        });

        return this;
    }


    /**
     * 设置是否启用下拉刷新，暂时封装了这两个方法，较复杂的还是建议直接getRefreshLayout()设置。
     */
    public RefreshListView setRefreshEnable(boolean isEnable) {

        mRefreshLayout.setEnableRefresh(isEnable);

        return this;
    }

    /**
     * 设置是否启用上拉加载更多
     */
    public RefreshListView setLoadMoreEnable(boolean isEnable) {

        mRefreshLayout.setEnableLoadMore(isEnable);

        return this;
    }

    /**
     * Turns off both gestures. setRefreshAndLoadMoreEnable(true) turns them back on.
     */
    public RefreshListView setRefreshDisable() {
        setRefreshEnable(false);
        setLoadMoreEnable(false);

        return this;
    }

    public RefreshListView setRefreshAndLoadMoreEnable(boolean isEnable) {
        mRefreshLayout.setEnableRefresh(isEnable);
        mRefreshLayout.setEnableLoadMore(isEnable);

        return this;
    }

    /**
     * 调用自动刷新
     */
    public RefreshListView setAutoRefresh() {
        // Starts SmartRefreshLayout's refresh, which calls the OnRefreshListener installed by
        // setOnRefreshListener, if one is set.
        mRefreshLayout.autoRefresh();

        return this;
    }

    /////////////////////////itemDecoration///////////////////////////////////////////////////

    /**
     * 设置分割线
     *
     * @param drawableId   分割线样式
     * @param dividerSize 分割线高度
     */
    public RefreshListView addItemDecoration(@DrawableRes int drawableId, int dividerSize) {
        // Each call adds another decoration to the RecyclerView, so repeated calls stack dividers.
        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(mContext);
        recyclerViewDivider.setDrawableId(drawableId);
        recyclerViewDivider.setDividerSize(dividerSize);
        mRecyclerView.addItemDecoration(recyclerViewDivider);

        return this;
    }

    /**
     * 设置分割线
     *
     * @param drawableId 分割线样式
     */
    public RefreshListView addItemDecoration(@DrawableRes int drawableId) {
        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(mContext);
        recyclerViewDivider.setDrawableId(drawableId);
        // Fixes the divider size at 1 and leaves the drawable as the only choice.
        recyclerViewDivider.setDividerSize(1);
        mRecyclerView.addItemDecoration(recyclerViewDivider);

        return this;
    }

    /**
     * 设置分割线，默认
     */
    public RefreshListView addItemDecorationDefault() {
        addItemDecoration(R.drawable.divider_list_comm);

        return this;
    }

    /**
     * 设置分割线
     */
    public RefreshListView addItemDecoration() {
        //默认垂直方向
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        return this;
    }

    /**
     * 设置分割线方向
     *
     * @param orientation {@link DividerItemDecoration#HORIZONTAL}
     *                    {@link DividerItemDecoration#VERTICAL}
     */
    public RefreshListView addItemDecorationOrientation(int orientation) {
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, orientation));

        return this;
    }


    /////////////////////////build相关///////////////////////////////////////////////////

    /**
     * 设置每次请求的数据量，默认15
     */
    public RefreshListView setPageSize(int pageSize) {
        // Sent with every request. refreshClickData's page math also assumes that each page holds
        // exactly this many items.
        this.pageSize = pageSize;

        return this;
    }

    /**
     * 设置每次请求的页码
     */
    public RefreshListView setPageIndex(int pageIndex) {
        // Overrides the counter that refresh and retry reset, and that load-more increments.
        this.pageIndex = pageIndex;

        return this;
    }

    /**
     * build()时是否自动调用retry()请求数据
     */
    public RefreshListView setAutoRetry(boolean isUse) {
        isAutoRefresh = isUse;

        return this;
    }

    /**
     * 设置不允许对外滑动，那么其他控制嵌套会生效。
     */
    public RefreshListView setNestedScrollingDisabled() {
        // With nested scrolling off, a scrolling parent that contains this view handles the
        // scrolling.
        mRecyclerView.setNestedScrollingEnabled(false);

        return this;
    }

    /**
     * 设置ERROR.EMPTY页面显示内容
     */
    public RefreshListView setLoadingViewEmptyState(int drawableId, String emptyMsg, String emptyTips) {
        // Each overload sets only the fields it takes, so values from an earlier call remain. In
        // setLoadingStatus a non-empty emptyTips takes precedence over showTips.
        this.drawableId = drawableId;
        this.emptyMsg = emptyMsg;
        this.emptyTips = emptyTips;

        return this;
    }

    /**
     * 设置ERROR.EMPTY页面显示内容
     */
    public RefreshListView setLoadingViewEmptyState(int drawableId, String emptyMsg, boolean showTips) {
        this.drawableId = drawableId;
        this.emptyMsg = emptyMsg;
        this.showTips = showTips;

        return this;
    }


    /**
     * 设置ERROR.EMPTY页面显示内容
     */
    public RefreshListView setLoadingViewEmptyState(int drawableId, String emptyMsg) {
        this.drawableId = drawableId;
        this.emptyMsg = emptyMsg;

        return this;
    }

    /**
     * build前显示LOADING
     */
    public RefreshListView isShowBuildLoading(boolean isUse) {
        isShowBuildLoading = isUse;

        return this;
    }

    /**
     * 建立，在设置好所有数据以及需要接口和adapter后调用。
     */
    public void build() {
        // Order: check the adapter, supply the layout manager if needed, attach the adapter, pick
        // the initial state, then optionally request data.
        if (adapter == null) {
            throw new IllegalArgumentException("please init adapter before build");
        }

        if (mLayoutManager == null) {
            mLayoutManager = new LinearLayoutManager(mContext);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
        mRecyclerView.setAdapter(adapter);
        // An empty adapter with no preset list and isShowBuildLoading true shows the spinner.
        // Otherwise an empty adapter shows the empty state. A non-empty adapter shows the list.
        if (adapter.getDataList().size() == 0) {
            if (!isUseData && isShowBuildLoading) {
                setLoadingStatus(TYPE_LOADING);
            } else {
                setLoadingStatus(TYPE_EMPTY);
            }
        } else {
            loadingFinish();
        }

        // Runs after the initial state is set, so the loading view is already showing while the
        // first request is in flight.
        if (isAutoRefresh) {
            retry();
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    /////////////////////////对外使用适配器数据相关///////////////////////

    public BaseRecyclerAdapter<T> getAdapter() {
        if (adapter == null) {
            throw new IllegalArgumentException("please init adapter before get");
        }

        return adapter;
    }

    /**
     * 检查数据，并存入首页或添加列表
     *
     * @param dataList 添加的数据
     * @param errorMsg 添加的数据为空时显示信息
     */
    public void fillData(List<T> dataList, String errorMsg) {

        // An empty result counts only on the first page. There it shows errorMsg with
        // tap-to-retry. On later pages an empty list goes to putData, and addData marks that no
        // more data is available.
        if (isDataEmpty(dataList)) {
            setLoadingCustom(errorMsg);
        } else {
            putData(dataList);
        }

    }

    /**
     * @param dataList 添加的数据
     */
    public void fillData(List<T> dataList) {

        // Same as above, but an empty first page shows the configured TYPE_EMPTY view instead of a
        // custom message.
        if (isDataEmpty(dataList)) {
            setLoadingStatus(TYPE_EMPTY);
        } else {
            putData(dataList);
        }
    }

    public void putData(List<T> dataList) {
        // 根据页码判断数据该添加还是设置
        if (pageIndex == PAGE_INDEX) {
            setData(dataList);
        } else {
            addData(dataList);
        }
    }

    /**
     * 设置第一页数据，并关闭刷新状态
     */
    public void setData(List<T> list) {
        if (adapter == null) {
            throw new IllegalArgumentException("please init adapter before setData");
        }
        // Runs before either branch, so any LoadingView dialog is closed even when the page is
        // empty.
        mLoadingView.dismissDialog();

        if (list == null || list.size() == 0) {
            isGetEmptyData = true;
            // In ANIM_MODE, while the refresh is still animating, the empty state is left to the
            // delayed runnable through isGetEmptyData.
            if (isRefreshOver || mCurrentMode == NORMAL_MODE) {//防止动画时不能及时更新ui
                setLoadingStatus(TYPE_EMPTY);
                isGetEmptyData = false;
            }

        } else {
            loadingFinish();
            isGetData = true;
            // The item-only path needs a recorded click. Without one, the flag is cleared and the
            // whole list is replaced.
            if (isRefreshClickItemData && mClickPosition != -1) {
                isRefreshClickItemData = false;
                refreshClickData(list);
            } else {
                isRefreshClickItemData = false;
                adapter.setDataList(list);
            }
        }

        // Writes the adapter's total count, for example 30 after one 15-item page plus one 15-item
        // load-more.
        if (isHeaderInfoVisible && isAutoSetText) {
            mTvLeft.setText(getLeftText(adapter.getDataSize() + ""));
        }

        // In ANIM_MODE within the delay, the header stays visible and isGetData stays true, so the
        // runnable can close the refresh.
        if (isRefreshOver || mCurrentMode == NORMAL_MODE) {
            mRefreshLayout.setNoMoreData(false);//启用加载更多
            mRefreshLayout.finishRefresh();
            isGetData = false;
        }
    }

    /**
     * 添加下一页数据，并关闭加载更多状态
     */
    public void addData(List<T> list) {
        if (adapter == null) {
            throw new IllegalArgumentException("please init adapter before setData");
        }

        if (list == null || list.size() == 0) {
            // An empty later page ends load-more and marks that no more data is available. The
            // next setData turns load-more back on with setNoMoreData(false).
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            loadingFinish();
            mRefreshLayout.finishLoadMore();
            // On the item-only path the count is not rewritten, because one item is replaced in
            // place.
            if (isRefreshClickItemData) {
                isRefreshClickItemData = false;
                refreshClickData(list);
            } else {
                adapter.addDataList(list);

                if (isHeaderInfoVisible && isAutoSetText) {
                    mTvLeft.setText(getLeftText(adapter.getDataSize() + ""));
                }
            }
        }
    }

    /////////////////////////对外使用其他组件///////////////////////////////////////////////////

    /**
     * 获取列表中的数据
     *
     * @return List
     */
    public List<T> getData() {
        if (adapter == null) {
            throw new IllegalArgumentException("please init adapter before getData");
        }

        return adapter.getDataList();
    }

    /**
     * 列表数据是否为空
     */
    public boolean isDataEmpty() {

        // getData throws when no adapter is set, so this does not return true in that case.
        return getData() == null || getData().size() == 0;
    }

    /**
     * 第一页数据是否为空
     */
    public boolean isDataEmpty(List<T> list) {
        // Pages after the first never count as empty here, so their empty results reach addData.
        return pageIndex == PAGE_INDEX && (list == null || list.size() == 0);
    }

    /**
     * 获取列表数量
     */
    public int getDataSize() {
        // Unlike getData, this has no adapter check.
        return adapter.getDataSize();
    }

    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public SmartRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    /////////////////////////回掉接口与监听///////////////////////////////////////////////////

    /**
     * 定制错误页面点击重新加载监听
     */
    public RefreshListView setOnRetry(OnRetry listener) {
        mOnRetry = listener;
        return this;
    }

    /**
     * 刷新接口
     */
    public void retry() {
        // A custom OnRetry takes precedence. Otherwise the refresh listener is asked for the first
        // page. With neither set, nothing happens.
        if (mOnRetry != null) {
            mOnRetry.onRetry();//掉用接口刷新数据
        } else if (mRefreshListener != null) {
            pageIndex = PAGE_INDEX;
            //掉用接口刷新数据
            mRefreshListener.onRefreshListener(pageIndex, pageSize);
        }
    }

    /**
     * 局部刷新，一般使用时需要做非空判断或者try catch
     *
     * @param isRefreshItem 是否刷新指定项
     */
    public void retry(boolean isRefreshItem) {
        // This requests just the page holding the clicked item, without changing pageIndex. For
        // example, position 20 with a page size of 15 gives floor(1.33) + 1 = 2, so page 2 is
        // requested. The result is clamped to at least 1.
        if (!isDataEmpty() && isRefreshItem && mRefreshListener != null) {
            isRefreshClickItemData = true;
            double pages = (double) mClickPosition / this.pageSize;
            int clickPage = Double.valueOf(Math.floor(pages) + 1).intValue();
            if (clickPage <= 0) {
                clickPage = 1;
            }
            //掉用接口刷新数据，仅此页
            mRefreshListener.onRefreshListener(clickPage, this.pageSize);
        } else {//整页刷新
            // Also taken when the list is empty or no refresh listener is set. The loading view is
            // shown before retry() runs.
            pageIndex = PAGE_INDEX;
            setLoadingStatus(TYPE_LOADING);
            retry();
        }
    }

    /**
     * 针对item的刷新监听器
     */
    public RefreshListView setOnRefreshClickData(OnRefreshClickData<T> listener) {
        this.mOnRefreshClickData = listener;

        return this;
    }

    /**
     * Maps the clicked adapter position to an index in the reloaded page. For position 20 and page
     * size 15: page = floor(20/15) + 1 = 2, then 2*15 - 20 = 10, then 15 - 10 = 5, which is 20 -
     * 15. The list must be that page and hold more items than the index.
     */
    public void refreshClickData(List<T> list) {
        //通过 1.mClickPosition位置和2.每页数量来计算位置item位于的页码
        double pages = (double) mClickPosition / this.pageSize;
        int clickPage = Double.valueOf(Math.floor(pages) + 1).intValue();//向下取整后加一
        if (clickPage <= 0) {
            clickPage = 1;
        }
        //再经过mClickPosition和当前数据位于全部数据中的页码，计算点击item相对于list数据对应位置
        int postInlist = clickPage * this.pageSize - mClickPosition;//item位置在第几页数据倒数位置
        postInlist = this.pageSize - postInlist;//item在当前页对应的位置

        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//去掉动画避免闪烁
        // A custom handler receives the fresh item. Otherwise the adapter is asked to put it at
        // the clicked position.
        if (mOnRefreshClickData != null) {
            mOnRefreshClickData.onRefreshClickData(list.get(postInlist));
        } else {
            adapter.notify(mClickPosition, list.get(postInlist));
        }
    }

    /////////////////////////务内部方法///////////////////////////////////////////////////

    /**
     * 加载完成
     */
    private void loadingFinish() {
        // Counterpart to setLoadingStatus: hides the state view, shows the list, and brings the
        // info row back if it was enabled.
        mLoadingView.setVisibility(GONE);
        mRefreshLayout.setVisibility(VISIBLE);
        if (isHeaderInfoVisible) {
            mHeaderInfoLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * 自定义错误提示
     */
    public void setLoadingCustom(final String msg) {
        // Switches views the same way as setLoadingStatus but skips dismissDialog. A tap on the
        // message runs retry().
        mLoadingView.setVisibility(VISIBLE);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mRefreshLayout.setVisibility(GONE);
        mHeaderInfoLayout.setVisibility(GONE);
        mLoadingView.showNoResultData(msg, new OnClickListener() {
            @Override
            public void onClick(View view) {
                retry();
            }
        });

    }

    /**
     * 无权限提示
     */
    public void setLoadingPermission(final String msg) {
        // Same view switch as setLoadingCustom, but the permission message has no retry action.
        mLoadingView.setVisibility(VISIBLE);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mRefreshLayout.setVisibility(GONE);
        mHeaderInfoLayout.setVisibility(GONE);
        mLoadingView.showNoPermission(msg);
    }

    /**
     * 加载状态
     *
     * @param type TYPE_LOADING,TYPE_EMPTY,TYPE_NET_ERROR
     */
    public void setLoadingStatus(int type) {
        // Always closes any refresh or load-more in progress and hides the list and info row
        // first. A type outside the three constants leaves the loading view visible without
        // calling any show method.
        mLoadingView.dismissDialog();
        mLoadingView.setVisibility(VISIBLE);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mRefreshLayout.setVisibility(GONE);
        mHeaderInfoLayout.setVisibility(GONE);
        switch (type) {
            case TYPE_LOADING:
                mLoadingView.showLoadingView();
                break;

            case TYPE_EMPTY:
                // A non-zero drawableId selects the custom empty view. The order is tips text,
                // then showTips false, then message only.
                if (drawableId != 0) {
                    if (!TextUtils.isEmpty(emptyTips)) {
                        mLoadingView.showErrorResultView(drawableId, emptyMsg, emptyTips);
                    } else if (!showTips) {
                        mLoadingView.showErrorResultView(drawableId, emptyMsg, false);
                    } else {
                        mLoadingView.showErrorResultView(drawableId, emptyMsg);
                    }
                } else {
                    mLoadingView.showNoResultData();
                }
                break;

            case TYPE_NET_ERROR:
                mLoadingView.showNetworkError();
                break;
        }
    }

    /////////////////////////接口集合///////////////////////////////////////////////////
    // 通过参数，使用Lambda替代匿名内部类
    public interface OnListConvert<T> {
        void convert(CommViewHolder holder, final T item, int position);
    }

    // 刷新数据接口
    public interface OnRefreshData {
        /**
         * pageIndex is PAGE_INDEX (1) for every refresh or full retry. retry(true) passes the
         * clicked item's page instead.
         */
        void onRefreshListener(int pageIndex, int pageSize);
    }

    public interface OnRetry {
        void onRetry();
    }

    // 加载更多数据接口
    public interface OnLoadMoreData {
        /**
         * Receives the already incremented index, so the first call gets 2.
         */
        void onLoadMoreListener(int pageIndex, int pageSize);
    }

    // 刷新局部数据
    public interface OnRefreshClickData<T> {
        /**
         * Called by refreshClickData with the reloaded item at the clicked position, in place of
         * the adapter's own notify.
         */
        void onRefreshClickData(T clickItem);
    }

    /**
     * The base widget uses NORMAL_MODE. Because this runs from the constructor, overrides should
     * return a constant.
     */
    public int getCurrentMode() {
        return NORMAL_MODE;
    }
}
