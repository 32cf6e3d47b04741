/*
 * Replaces each TabLayout tab with an inflated custom view holding a title, an image, a selection
 * line and an optional arrow, then keeps their colours and visibility in step with selection. The
 * constructor stores the context, TabLayout and ViewPager. isShowArrow must be called before
 * getNewTabLayout, because getTabView reads it while building the views. getNewTabLayout needs the
 * TabLayout to already hold one tab per title. It fills four parallel lists, indexed by tab
 * position, that the click handler and the selection listener later read.
 */
package com.fennovel.basesevice.utils;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.basesevice.R;

import java.util.ArrayList;
import java.util.List;

public class MyTabLayHelper2 {

    private Context mContext;

    private TabLayout mTabLayout;

    private String[] mTitles1;

    private List<TextView> mTabs1;

    private List<ImageView> mTabs2;

    private List<ImageView> mTabLine;

    //选中颜色,未选中颜色
    private int colorSelected, colorUnselected;

    private OnTabSelect mOnTabSelect;

    private ViewPager mViewPager;

    private boolean isShowArrow;

    /**
     * Position of the tab last clicked or selected; tab 0 starts selected.
     */
    private int lastSelectPosition;

    private List<ImageView> mTabArrow;

    public TextView getTab1(int i){
        return mTabs1.get(i);
    }
    public ImageView getTab2(int i){
        return mTabs2.get(i);
    }

    public void isShowArrow(boolean isShow, OnTabSelect onTabSelect){
        isShowArrow=isShow;
        mOnTabSelect=onTabSelect;
    }

    /**
     * Resets the lists and lastSelectPosition, so calling it again rebuilds the state for the new
     * titles.
     */
    public void getNewTabLayout(String[] titles1,int tabHeight){
        mTitles1=titles1;
        mTabs1=new ArrayList<>();
        mTabs2=new ArrayList<>();
        mTabLine=new ArrayList<>();
        mTabArrow=new ArrayList<>();
        colorSelected=mContext.getResources().getColor(R.color.comm_send_vericode);
        colorUnselected=mContext.getResources().getColor(R.color.common_text_2);
        lastSelectPosition=0;
        initTabLayout(tabHeight);
        listenTabLayout();
    }

    public interface OnTabSelect{
        void onTabSelect(int position);
    }

    public MyTabLayHelper2(Context context, TabLayout tabBar, ViewPager viewPager) {
        this.mContext=context;
        this.mTabLayout =tabBar;
        this.mViewPager=viewPager;
    }


    //设置tabBar
    private void initTabLayout(int tabHeight) {
        // tabHeight goes through CommonUtils.dip2px; 0 or less keeps the current height.
        if (tabHeight>0){
            ViewGroup.LayoutParams layoutParams=mTabLayout.getLayoutParams();
            layoutParams.height= CommonUtils.dip2px(mContext,tabHeight);
            mTabLayout.setLayoutParams(layoutParams);
        }
        for (int i = 0; i < mTitles1.length; i++) {
            // getTabAt(i) must return a tab for every title, so the TabLayout needs at least
            // titles1.length tabs.
            mTabLayout.getTabAt(i).setCustomView(getTabView(i));
        }
    }
    
    //设置tab
    private View getTabView(final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tab_item_layout, null);
        final TextView tv1 = (TextView) view.findViewById(R.id.tab_view_1);
        final ImageView tv2 = (ImageView) view.findViewById(R.id.tab_view_2);
        final ImageView lineIndicator = (ImageView) view.findViewById(R.id.tab_indicator_selected);
        final ImageView arrowView=(ImageView) view.findViewById(R.id.img_arrow);
        // In arrow mode only the first tab starts with its arrow shown, matching the default
        // selection of tab 0.
        if (isShowArrow&&position==0){
            arrowView.setVisibility(View.VISIBLE);
        }
        tv1.setText(mTitles1[position]);
        tv1.setTextColor(position == 0 ? colorSelected : colorUnselected);

        // 默认选择第一个
        lineIndicator.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the arrow, a click only moves the pager; colours and the line change in
                // the listener from listenTabLayout once the TabLayout reports the selection.
                if (!isShowArrow){
                    mViewPager.setCurrentItem(position);
                }else {
                    // With a callback set, a second click on the selected tab fires it and turns
                    // that tab's arrow up; clicking a different tab moves the pager and shows the
                    // arrow on that tab only.
                    if (lastSelectPosition==position){
                        if (mOnTabSelect!=null){
                            mOnTabSelect.onTabSelect(position);
                            arrowView.setImageResource(R.drawable.ico_arrow_up);
                        }
                    }else {
                        mViewPager.setCurrentItem(position);
                        showSelectArrow(position);
                    }
                }
                lastSelectPosition=position;
            }
        });

        mTabs1.add(tv1);
        mTabs2.add(tv2);
        mTabLine.add(lineIndicator);
        mTabArrow.add(arrowView);

        return view;
    }

    private void showSelectArrow(int position){
        for (int i=0;i<mTabArrow.size();i++){
            mTabArrow.get(i).setVisibility(i==position?View.VISIBLE:View.GONE);
        }
    }

    public void setArrowDown(){
        // This points at the last selected tab, so getNewTabLayout must have run first.
        mTabArrow.get(lastSelectPosition).setImageResource(R.drawable.ico_arrow_down);
    }

    private void listenTabLayout() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTabs1.get(tab.getPosition()).setTextColor(colorSelected);
                mTabLine.get(tab.getPosition()).setVisibility(View.VISIBLE);
                if (isShowArrow){
                    // Page swipes also update lastSelectPosition, so the next click on this tab
                    // counts as a repeat.
                    lastSelectPosition=tab.getPosition();
                    showSelectArrow(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                mTabs1.get(tab.getPosition()).setTextColor(colorUnselected);
                mTabLine.get(tab.getPosition()).setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
