/*
 * A title bar inflated into this FrameLayout. It has a left area showing a menu button or a back
 * button, a center title and bar, right buttons and bars, a divider line and a message-count
 * badge. The constructor reads XML attributes, inflates the layout and looks up the children. It
 * then applies the attribute values through the same public setters callers use later. The three
 * tagged buttons share one click handler that tells them apart by tag and forwards to the listener
 * stored for each.
 */
package com.fennovel.basesevice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.basesevice.R;

public class NavigationView extends FrameLayout implements View.OnClickListener {

    //背景
    private ImageView mBackground;
    //左侧菜单项
    private LinearLayout mLeftBars;
    //右侧菜单项
    private LinearLayout mRightBars;
    //中间显示内容()
    private LinearLayout mCenterBars;
    //标题 默认显示在中间
    private TextView mNavTitle;
    /**
     * Divider line, shown or hidden with GONE through setLineIsVisible.
     */
    private View mViewLine;
    /**
     * Count badge on the right side, driven only by showRightMsgSize.
     */
    private TextView mMsgSize;
    //菜单键
    private ImageView mMenuBtn;
    //返回键
    private ImageView mBackBtn;
    //右键
    private ImageView mRightBtn;
    //右键
    private ImageView mRightBtn2;
    //左菜单布局
    private RelativeLayout mLeftMenuLayout;
    //整体布局
    private RelativeLayout mLayout;
    //Tag标记
    private static final String MENU_BTN_TAG = "mMenuBtn";
    /**
     * Tags must stay distinct, since onClick chooses the listener by comparing them as strings.
     */
    private static final String BACK_BTN_TAG = "mBackBtn";
    private static final String RIGHT_BTN_TAG = "mRightBtn";

    /**
     * These may be null; onClick checks before forwarding, so a click with no listener does
     * nothing.
     */
    private View.OnClickListener mMenuClick;
    private View.OnClickListener mBackClick;
    private View.OnClickListener mRightClick;
    private Context mContext;
    /**
     * Holds only the last view passed to addRightBar; clearRightBar leaves it set.
     */
    private View addedRightBar;

    /**
     * All setup happens in initViews, so every child field is non-null once construction returns.
     */
    public NavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        //获取上下文
        mContext = context;

        //获取定义的属性
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.NavigationView);
        //单线是否可见
        boolean isVisible = typedArray.getBoolean(R.styleable.NavigationView_lineIsVisible, true);
        //是否启用左菜单
        boolean isShowLeftMenu = typedArray.getBoolean(R.styleable.NavigationView_showLeftMenu, false);
        //是否启用回退按钮
        boolean isShowBack = typedArray.getBoolean(R.styleable.NavigationView_showLeftBack, true);
        //是否显示右侧按钮
        boolean isShowRightMenu = typedArray.getBoolean(R.styleable.NavigationView_showRightMenu, false);
        //是否显示白色背景
        boolean isBackgNduWhite = typedArray.getBoolean(R.styleable.NavigationView_backgroundWhite, true);
        //自定义左菜单图标
        Drawable leftMenuIcon = typedArray.getDrawable(R.styleable.NavigationView_leftMenuIcon);
        //自定义back图标
        Drawable leftBackIcon = typedArray.getDrawable(R.styleable.NavigationView_leftBackIcon);
        //自定义右菜单图标
        Drawable rightMenuIcon = typedArray.getDrawable(R.styleable.NavigationView_rightMenuIcon);
        //自定义导航标题
        String navTitle = typedArray.getString(R.styleable.NavigationView_navTitle);
        //导航标题颜色
        int defaultColor = getResources().getColor(R.color.common_text_1);
        // Falls back to the common text color resource when the attribute is absent.
        int textColor = typedArray.getColor(R.styleable.NavigationView_navTitleColor, defaultColor);

        //回收用完之后的typearry
        typedArray.recycle();

        //加载解析布局文件对象(主界面对象)
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views to this FrameLayout, so
        // parent is this view itself.
        View parent = inflater.inflate(R.layout.views_navigation_bar, this);
        //整体背景布局
        mLayout = (RelativeLayout) parent.findViewById(R.id.views_nav_layout);
        mLeftBars = (LinearLayout) parent.findViewById(R.id.views_nav_left_bar);
        mRightBars = (LinearLayout) parent.findViewById(R.id.views_nav_right_bar);
        mBackground = (ImageView) parent.findViewById(R.id.views_nav_background);
        mNavTitle = (TextView) parent.findViewById(R.id.views_nav_title);
        mCenterBars = (LinearLayout) parent.findViewById(R.id.views_nav_center_bar);
        mMenuBtn = (ImageView) parent.findViewById(R.id.views_nav_menu_btn);
        mBackBtn = (ImageView) parent.findViewById(R.id.views_nav_back_btn);
        mRightBtn = (ImageView) parent.findViewById(R.id.views_nav_right_btn);
        mRightBtn2 = (ImageView) parent.findViewById(R.id.views_nav_right_btn2);
        mLeftMenuLayout = (RelativeLayout) parent.findViewById(R.id.left_menu_layout);
        mViewLine = parent.findViewById(R.id.view_line);
        mMsgSize = (TextView) parent.findViewById(R.id.views_nav_right_msg_size);

        //给显示设置透明度
        mBackBtn.getDrawable().setAlpha(255);

        //设置监听器
        mMenuBtn.setOnClickListener(this);
        // Only these three buttons get the shared handler; the second right button gets no
        // listener here.
        mBackBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        //标记我们的图标按钮
        mMenuBtn.setTag(MENU_BTN_TAG);
        mBackBtn.setTag(BACK_BTN_TAG);
        mRightBtn.setTag(RIGHT_BTN_TAG);

        //设置左右图标
        if (leftMenuIcon != null) {
            mMenuBtn.setImageDrawable(leftMenuIcon);
        }
        if (leftBackIcon != null) {
            mBackBtn.setImageDrawable(leftBackIcon);
        }
        if (rightMenuIcon != null) {
            mRightBtn.setImageDrawable(rightMenuIcon);
        }

        //设置背景
        if (isBackgNduWhite) {
            // The attribute defaults to true; when it is false, the layout's own background stays.
            setNavBackgroundColor(Color.WHITE);
        }
        //设置线是否显示
        setLineIsVisible(isVisible);
        //设置左侧菜单按钮
        showLeftMenu(isShowLeftMenu);
        //设置左侧回退按钮
        showBackButton(isShowBack);
        //设置右侧菜单按钮
        showRightMenu(isShowRightMenu);
        //设置导航标题
        if (navTitle != null) {
            // A missing title attribute keeps the layout's text, but the color is always applied.
            mNavTitle.setText(navTitle);
        }
        mNavTitle.setTextColor(textColor);
    }


    @Override
    public void onClick(View v) {
        // Only the three tagged buttons use this listener, so getTag is expected to be non-null
        // here.
        switch (v.getTag().toString()) {
            case MENU_BTN_TAG://菜单键被点击
                if (mMenuClick != null)
                    mMenuClick.onClick(v);
                break;
            case BACK_BTN_TAG://回退键被点击
                if (mBackClick != null)
                    mBackClick.onClick(v);
                break;
            case RIGHT_BTN_TAG://右键被点击
                if (mRightClick != null)
                    mRightClick.onClick(v);
                break;
        }
    }

    //设置左菜单按钮点击事件
    public void setOnLeftMenuClickListener(OnClickListener listener) {
        this.mMenuClick = listener;
    }

    //判断左菜单按钮点击事件是否为null
    public boolean checkLeftMenuClickListenerIsNull() {
        // Lets callers install a default handler only when none has been set.
        return mMenuClick == null;
    }

    //设置返回按钮的点击事件
    public void setOnBackClickListener(OnClickListener listener) {
        this.mBackClick = listener;
    }

    //判断返回按钮的点击事件是否为null
    public boolean checkBackClickListenerIsNull() {
        return mBackClick == null;
    }

    //设置右侧菜单按钮的监听事件
    public void setOnRightMenuClickListener(OnClickListener listener) {
        this.mRightClick = listener;
    }

    //判断右侧菜单按钮点击事件是否为null
    public boolean checkRightMenuClickListenerIsNull() {
        return mRightClick == null;
    }

    //返回导航栏中央位置的TextView View本身
    public TextView getNavTitleView() {
        // Returns the live view, so changes made by callers affect the bar directly.
        return mNavTitle;
    }

    //设置导航栏文字
    public void setNavTitle(String title) {
        mNavTitle.setText(title);
    }

    public void setNavTitle(@StringRes int strRid) {
        mNavTitle.setText(strRid);
    }

    //添加左侧菜单栏item
    public void addLeftBar(View view) {
        // Views are appended, so repeated calls add items in call order.
        mLeftBars.addView(view);
    }

    //添加中间内容
    public void addCenterBar(View view) {
        mCenterBars.addView(view);
    }

    public void addCenterBar(View view, LinearLayout.LayoutParams params) {
        mCenterBars.addView(view, params);
    }

    public ImageView getRightButton() {
        return mRightBtn;
    }

    //添加右侧菜单栏item
    public void addRightBar(View view) {
        // Text views are kept to one line, cut with an end ellipsis at a fixed maximum width;
        // other views are added unchanged.
        if (view instanceof TextView) {
            TextView tvRight = (TextView) view;
            tvRight.setSingleLine();                                //设置单行显示
            tvRight.setEllipsize(TextUtils.TruncateAt.END);         //设置末尾美观省略号
            tvRight.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.common_margin_100));
        }
        addedRightBar = view;
        mRightBars.addView(view);
    }

    //添加右侧目录
    public TextView addRightTextBar(Context context, @StringRes int stringId, @ColorRes int colorId, OnClickListener listener) {
        TextView tvRight = new TextView(context);
        tvRight.setText(getResources().getString(stringId));
        tvRight.setTextColor(getResources().getColor(colorId));
        // Size is given in raw pixels because getDimension already converts the resource to
        // pixels.
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_font_size_16));
        addRightBar(tvRight);
        // The listener belongs to this text view, not to the shared onClick, so it works without a
        // tag.
        tvRight.setOnClickListener(listener);
        return tvRight;
    }

    public View getAddedRightBar() {
        return addedRightBar;
    }

    //清空左侧菜单栏
    public void clearLeftBar() {
        mLeftBars.removeAllViews();
    }

    //清空中间内容
    public void clearCenterBar() {
        mCenterBars.removeAllViews();
    }

    //清空右侧菜单栏
    public void clearRightBar() {
        mRightBars.removeAllViews();
    }

    //获取背景Drawable
    public Drawable getNavBackground() {
        // Returns the layout's background, not the image set by the background-image setters.
        return mLayout.getBackground();
    }

    //根据color设置背景
    public void setNavBackgroundColorRes(@ColorRes int colorRes) {
        mLayout.setBackgroundResource(colorRes);
    }

    //根据color设置背景
    public void setNavBackgroundColor(@ColorInt int color) {
        mLayout.setBackgroundColor(color);
    }

    //设置背景图片
    public void setNavBackgroundImageRes(@DrawableRes int imageRes) {
        // A resource goes on the ImageView's background while a Bitmap goes in its image, so both
        // can show at once.
        mBackground.setBackgroundResource(imageRes);
    }

    //设置背景图片
    public void setNavBackgroundImage(Bitmap bitmap) {
        mBackground.setImageBitmap(bitmap);
    }

    //是否设置左侧菜单按钮
    public void showLeftMenu(boolean show) {
        // Showing the menu hides the back button, but hiding the menu does not bring the back
        // button back. Because initViews calls showBackButton after this, the back button wins
        // when both attributes are true. The menu shows only when showLeftBack is false.
        if (show) {
            mBackBtn.setVisibility(GONE);
            mMenuBtn.setVisibility(VISIBLE);
            mLeftMenuLayout.setVisibility(VISIBLE);
        } else {
            mMenuBtn.setVisibility(GONE);
            mLeftMenuLayout.setVisibility(GONE);
        }
    }

    //是否显示回退按钮
    public void showBackButton(boolean show) {
        // Mirrors showLeftMenu: showing the back button hides the menu and its layout, and hiding
        // it reveals nothing.
        if (show) {
            mMenuBtn.setVisibility(GONE);
            mLeftMenuLayout.setVisibility(GONE);
            mBackBtn.setVisibility(VISIBLE);
        } else {
            mBackBtn.setVisibility(GONE);
        }
    }

    //是否显示右侧菜单按钮
    public void showRightMenu(boolean show) {
        controlView(mRightBtn, show);
    }

    //是否显示右侧菜单按钮
    public void showRightMenu2(boolean show) {
        // The second right button has no click handler attached by this class.
        controlView(mRightBtn2, show);
    }

    //设置左侧菜单按钮图片
    public void setLeftMenuImgRes(int imgRes) {
        mMenuBtn.setImageResource(imgRes);
    }

    //设置Back按钮图片
    public void setBackBtnImgRes(int imgRes) {
        mBackBtn.setImageResource(imgRes);
    }

    //设置右侧菜单按钮图片
    public void setRightMenuImgRes(int imgRes) {
        mRightBtn.setImageResource(imgRes);
    }

    //获取左侧菜单按钮
    private ImageView getLeftMenu() {
        return mMenuBtn;
    }

    //获取回退按钮
    private ImageView getBackButton() {
        return mBackBtn;
    }

    //获取右侧菜单按钮
    private ImageView getRightMenu() {
        return mRightBtn;
    }

    //获取右侧菜单按钮
    private ImageView getRightMenu2() {
        return mRightBtn2;
    }

    //单线是否可见
    public void setLineIsVisible(boolean visible) {
        controlView(mViewLine, visible);
    }

    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the bar also gives up its space.
        setVisibility(visible ? VISIBLE : GONE);
    }

    //控制导航和菜单显示/隐藏
    private void controlView(View view, boolean isShow) {
        // Hidden views use GONE, so neighbouring views reclaim their space.
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showRightMsgSize(int size) {
        // Zero or negative hides the badge. For example, 5 shows "5" on the round red background
        // at size 11; 42 shows "42" at size 10; 150 shows "99+" on the second red background at
        // size 10.
        if (size > 0) {
            mMsgSize.setVisibility(VISIBLE);
            mMsgSize.setText(size > 99 ? "99+" : "" + size);
            int backgroundRes = size > 99 ? R.drawable.bg_msg_circle_red2 : R.drawable.bg_msg_circle_red;
            int textSizeRes = size > 9 ? R.dimen.common_font_size_10 : R.dimen.common_font_size_11;
            mMsgSize.setBackgroundResource(backgroundRes);
            mMsgSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeRes));
        } else {
            mMsgSize.setVisibility(GONE);
        }
    }
}
