/*
 * Tracks the current page index and size for incremental loading and lets only one page request be
 * in flight. nextPage locks and asks the listener for the page, and pageDone or pageFail unlocks.
 * pageDone advances the index only when a full page came back. reset returns to the values given
 * at construction.
 */
package com.fennovel.basesevice.http.helper;

/**
 * 描述:分页加载帮助类
 */

public class PageHelper {

    private onPageHelperListener mListener;
    private int mPageIdx = 1;
    private int mPageSize = 10;
    /**
     * nextPage clears this even when hasNextPage is false and no request is sent, so later
     * nextPage calls do nothing until pageDone, pageFail or reset.
     */
    private boolean mIsLoadDone = true;
    private boolean mHasNextPage = true;

    /**
     * Captured at construction (1 and 10 by default) so reset can restore them; setmPageSize and
     * setCurPageIndex do not change them.
     */
    private int mOriginPageSize = mPageSize;
    private int mOriginPageIdx = mPageIdx;

    public PageHelper() {
    }

    public PageHelper(int pageIdx, int pageSize) {
        mPageIdx = pageIdx;
        mPageSize = pageSize;
        mOriginPageSize = pageSize;
        mOriginPageIdx = pageIdx;
    }

    public void setOnPageHelperListener(onPageHelperListener onPageHelperListener) {
        mListener = onPageHelperListener;
    }

    /**
     * 下一页
     */
    synchronized public void nextPage() {
        if (mListener != null && mIsLoadDone) {
            mIsLoadDone = false;
            if (hasNextPage()) mListener.onNextPage(mPageIdx, mPageSize);
        }
    }

    /**
     * 请求完成
     *
     * @param nItemNumInPage 当页Item数量，小于每页数量则无下一页
     */
    synchronized public void pageDone(int nItemNumInPage) {
        mIsLoadDone = true;
        // With size 10, a reply of 10 items moves page 1 to 2, while 7 items keep the index and
        // end paging.
        if (nItemNumInPage >= mPageSize) {
            mPageIdx++;
            mHasNextPage = true;
        } else {
            mHasNextPage = false;
        }
    }

    /**
     * 请求失败
     */
    synchronized public void pageFail() {
        mIsLoadDone = true;
    }

    /**
     * 是否有下一页
     */
    public boolean hasNextPage() {
        return mHasNextPage;
    }

    public int getCurPageIdx() {
        return mPageIdx;
    }

    public void setCurPageIndex(int idx) {
        mPageIdx = idx;
    }

    public int getPageSize() {
        return mPageSize;
    }


    public void setmPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    public void reset() {
        mPageIdx = mOriginPageIdx;
        mPageSize = mOriginPageSize;
        mIsLoadDone = true;
        mHasNextPage = true;
    }

    public interface onPageHelperListener {
        void onNextPage(int pageIndx, int pageSize);
    }
}
