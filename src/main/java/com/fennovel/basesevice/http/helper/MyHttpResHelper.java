/*
 * Turns the success or failure of a list request into state on an optional LoadingView and a
 * numeric result code for one OnResponseHandleListener. When a PageHelper is given, only
 * first-page results drive the loading view, while later pages report the MORE codes. Every
 * outcome is passed back to the PageHelper so it can unlock and advance. Retry taps on the loading
 * view either restart paging from the first page or ask the listener to refetch. With paging, each
 * request must be answered by onCommSuc or onCommFail, or PageHelper stays locked and nextPage
 * does nothing.
 */
package com.fennovel.basesevice.http.helper;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import com.fennovel.basesevice.R;
import com.fennovel.basesevice.view.LoadingView;

import java.util.List;

/**
 * 描述:http方便使用方法
 */

public class MyHttpResHelper {

    private Context mContext;
    private LoadingView mLoadingView;
    private PageHelper mPageHelper;
    private OnResponseHandleListener mOnResponseHandleListener;

    /**
     * Result codes sent to onDataComplete; the MORE variants are used only for pages after the
     * first.
     */
    public static final int COMPLETE_OK = 0;
    public static final int COMPLETE_FAIL = 1;
    public static final int COMPLETE_EMPTY = 2;
    public static final int COMPLETE_MORE = 3;
    public static final int COMPLETE_MORE_EMPTY = 4;
    public static final int COMPLETE_MORE_FAIL = 5;


    public MyHttpResHelper(Context context, @Nullable LoadingView loadingView, @Nullable PageHelper pageHelper) {
        this.mContext = context;
        this.mLoadingView = loadingView;
        this.mPageHelper = pageHelper;

        if (null != mLoadingView)
            mLoadingView.setNetworkRetryListener(new LoadingView.onNetworkRetryListener() {
                @Override
                public void onNetworkRetryEvent() {
                    // With paging, the retry goes through the PageHelper listener for the first
                    // page rather than the response listener.
                    if (mPageHelper != null) {
                        reqFirstPage();
                    } else onDataRetryGet();
                }
            });
    }

    public void onCommSuc(List<?> list) {
        if (mPageHelper == null) {
            onCommSucHandle(list);

        } else {
            // curPage is read before pageDone advances it, so it is the page that just loaded;
            // with size 10, a first page of 10 items gives curPage 1, then pageDone(10) moves the
            // index to 2.
            int curPage = mPageHelper.getCurPageIdx();
            if (curPage == 1) {
                onCommSucHandle(list);

            } else {
                //处理下拉加载更多的情况
                boolean empty = list == null || list.size() == 0;
                onDataComplete(empty ? COMPLETE_MORE_EMPTY : COMPLETE_MORE);
            }
            // Called for every paged response, empty or not, so the PageHelper unlocks; a count
            // below the page size also ends paging.
            mPageHelper.pageDone(null != list ? list.size() : 0);
        }
    }

    private void onCommSucHandle(List<?> list) {
        // A null list counts as empty, the same as a list of size 0.
        boolean empty = list == null || list.size() == 0;
        if (empty) {
            onDataComplete(COMPLETE_EMPTY);

        } else {
            if (null != mLoadingView) {
                // The loading view is hidden only when data arrived; on empty it is left as is, so
                // callers decide whether to call showNoData.
                mLoadingView.setVisibility(View.GONE);
            }
            onDataComplete(COMPLETE_OK);
        }
    }

    public void onCommFail() {
        onCommFail(true);
    }

    public void onCommFail(boolean showErrorView) {
        if (mPageHelper == null) {
            onCommFailHandle(showErrorView);

        } else {
            if (mPageHelper.getCurPageIdx() == 1) {
                onCommFailHandle(showErrorView);

            } else {
                onDataComplete(COMPLETE_MORE_FAIL);
            }
            // pageFail unlocks without advancing, so the next nextPage asks again for the same
            // page index.
            mPageHelper.pageFail();
        }
    }

    private void onCommFailHandle(boolean showErrorView) {
        if (showErrorView) {
            if (null != mLoadingView) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
            onDataComplete(COMPLETE_FAIL);

        } else {
            // With showErrorView false, a failure is reported as COMPLETE_EMPTY and the loading
            // view is not touched.
            onDataComplete(COMPLETE_EMPTY);
        }
    }

    public MyHttpResHelper reqFirstPage() {
        if (mPageHelper != null) {
            // reset sets the load flag back to done, so nextPage fires onNextPage for the original
            // first page even if an earlier load never finished.
            mPageHelper.reset();
            mPageHelper.nextPage();
        }
        return this;
    }

    public boolean reqNextPage() {
        if (mPageHelper == null) {
            // Returns false without paging or after a short last page; true only means nextPage
            // was called, which still sends nothing if a load is pending or no listener is set.
            return false;
        } else {
            if (!mPageHelper.hasNextPage()) {
                return false;
            }
            mPageHelper.nextPage();
            return true;
        }
    }

    public void showLoading() {
        if (null != mLoadingView) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoadingView();
        }
    }

    public void showNoData() {
        showNoData(R.string.common_data_about);
    }


    public void showNoData(@StringRes int stringId) {
        showNoData(mContext.getString(stringId));
    }

    public void showNoData(String tips) {
        // The given text is inserted into the common_data_empty format string, while showNoData_
        // shows its argument unchanged.
        showNoData_(mContext.getString(R.string.common_data_empty, tips));
    }

    public void showNoData_(String tips) {
        if (null != mLoadingView) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNoResultData(tips, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping shows the loading state and asks the listener to refetch; the page
                    // index is not reset here.
                    mLoadingView.showLoadingView();
                    onDataRetryGet();
                }
            });
        }
    }

    private void onDataComplete(int code) {
        // Without a listener, result codes and retry requests are simply dropped.
        if (null != mOnResponseHandleListener) mOnResponseHandleListener.onDataComplete(code);
    }

    private void onDataRetryGet() {
        if (null != mOnResponseHandleListener) mOnResponseHandleListener.onDataRetryGet();
    }

    public interface OnResponseHandleListener {
        void onDataRetryGet();

        void onDataComplete(int code);
    }

    public MyHttpResHelper setOnResponseHandleListener(OnResponseHandleListener onResponseHandleListener) {
        mOnResponseHandleListener = onResponseHandleListener;
        return this;
    }
}
