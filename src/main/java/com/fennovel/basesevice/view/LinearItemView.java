/*
 * Builds a labeled display row from XML attributes: a left label and a right TextView, with an
 * optional star, divider lines, icons, and either an up/down arrow pair or a clear icon. The
 * itemStyle attribute chooses which layout is inflated, and only STYLE_COMMON wires up the star.
 * initView reads and recycles all attributes first, then inflates the layout. It then applies
 * margins, drawables, texts and sizes in an order where later steps override earlier ones.
 * Afterwards callers toggle the arrow, the star and the row's visibility, and read trimmed texts.
 */
package com.fennovel.basesevice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.basesevice.R;
import com.fennovel.basesevice.utils.LogUtil;

/**
 * Describe：item布局
 */

public class LinearItemView extends LinearLayout {

    private TextView tvLeft;
    private TextView tvRight;
    /**
     * Assigned only for STYLE_COMMON; with any other style it stays null.
     */
    private TextView redsStarLeft;
    /**
     * These are the itemStyle values compared in initView and getRootView. A missing attribute
     * counts as STYLE_COMMON, and any value other than STYLE_FILTER inflates the common layout.
     */
    public final static String STYLE_COMMON="-1";
    public final static String STYLE_FILTER="-2";
    /**
     * Loaded only when drawableSwitch is true, and null otherwise; showDrawableSwitch checks the
     * flag before reading them.
     */
    private Drawable drawableUp,drawableDown;
    private boolean drawableSwitch;
    /**
     * Kept from the attributes so later calls know which optional icons were loaded.
     */
    private boolean drawableClear;
    private Drawable drawableClearBtn;

    public LinearItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        View rootView;
        // obtainAttributes reads the raw XML values without theme resolution, and every value is
        // pulled before the recycle below.
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.LinearItemView);

        //设置style
        String itemStyle =typedArray.getString(R.styleable.LinearItemView_itemStyle); //根据style
        // A null string means the attribute is absent. The default keeps both the equals check
        // below and the string switch in getRootView from receiving null.
        if(itemStyle==null){
            itemStyle=STYLE_COMMON;
        }
        //是否显示必填
        boolean showRedFlag = typedArray.getBoolean(R.styleable.LinearItemView_showRedFlag, false);
        drawableSwitch =typedArray.getBoolean(R.styleable.LinearItemView_drawableSwitch,false);//显示下拉
        drawableClear =typedArray.getBoolean(R.styleable.LinearItemView_drawableClear,false);//删除
        // Each loaded icon gets its intrinsic bounds, because setCompoundDrawables draws nothing
        // for a drawable with empty bounds.
        if(drawableSwitch){
            drawableUp=getResources().getDrawable(R.drawable.arrow2_small_up);
            drawableDown=getResources().getDrawable(R.drawable.arrow2_small_down);
            drawableUp.setBounds(0, 0, drawableUp.getIntrinsicWidth(), drawableUp.getIntrinsicHeight());
            drawableDown.setBounds(0, 0, drawableDown.getIntrinsicWidth(), drawableDown.getIntrinsicHeight());
        }
        if(drawableClear){
            drawableClearBtn=getResources().getDrawable(R.drawable.icon_search_clear);
            drawableClearBtn.setBounds(0, 0, drawableClearBtn.getIntrinsicWidth(), drawableClearBtn.getIntrinsicHeight());
        }



        //设置分割线
        boolean lineTopVisible = typedArray.getBoolean(R.styleable.LinearItemView_lineTopVisible, false);
        boolean lineBottomVisible = typedArray.getBoolean(R.styleable.LinearItemView_lineBottomVisible, false);

        int lineTopDefMarginLeft=typedArray.getDimensionPixelSize(R.styleable.LinearItemView_lineTopMarginLeft,0);
        int lineTopDefMarginRight=typedArray.getDimensionPixelSize(R.styleable.LinearItemView_lineTopMarginRight,0);

        int lineBottomDefMarginLeft=typedArray.getDimensionPixelSize(R.styleable.LinearItemView_lineBottomMarginLeft,0);
        int lineBottomDefMarginRight=typedArray.getDimensionPixelSize(R.styleable.LinearItemView_lineBottomMarginRight,0);


        //assign 文本+addDrawable的间隙为10dp
        int assignMarginRight=getResources().getDimensionPixelSize(R.dimen.common_margin_10);
        //文本左边的间隙
        int  textLeftMarginRight=typedArray.getDimensionPixelSize(R.styleable.LinearItemView_textLeftMarginRight,assignMarginRight);
        //设置drawablePadding
        int drawablepadding=typedArray.getDimensionPixelSize(R.styleable.LinearItemView_drawablepadding,-1);
        //textleft 的字体大小
        int textLeftRightSize=typedArray.getDimensionPixelSize(R.styleable.LinearItemView_textLeftRightSize,-1);
        //设置图标
        Drawable drawableLeft=typedArray.getDrawable(R.styleable.LinearItemView_drawableLeft);
        Drawable drawableRight=typedArray.getDrawable(R.styleable.LinearItemView_drawableRight);
        // The clear flag overrides everything, and the switch overrides drawableRight. Switch on
        // with clear off gives drawableDown; clear on gives null, leaving the right field to
        // showDrawableClear.
        Drawable drawableRightFinal=drawableSwitch?drawableDown:drawableRight;
        drawableRightFinal=drawableClear?null:drawableRightFinal;
        //设置图标的大小
        int drawableLeftSize=typedArray.getDimensionPixelSize(R.styleable.LinearItemView_drawableLeftSize,0);
        int drawableRightSize=typedArray.getDimensionPixelSize(R.styleable.LinearItemView_drawableRightSize,0);
        //设置文字
        String textLeft=typedArray.getString(R.styleable.LinearItemView_textLeft);
        String textRight=typedArray.getString(R.styleable.LinearItemView_textRight);
        String hintRight=typedArray.getString(R.styleable.LinearItemView_hintRight);
        typedArray.recycle();

        // Both layouts are inflated with attachToRoot true, so the returned root is this view. The
        // lookups below search whichever layout the style chose, and that layout must contain
        // line_top, line_bottom, tv_left and tv_right.
        rootView=getRootView(context,itemStyle);



        View lineTop = rootView.findViewById(R.id.line_top);
        View lineBottom = rootView.findViewById(R.id.line_bottom);
        tvLeft = rootView.findViewById(R.id.tv_left);
        tvRight = rootView.findViewById(R.id.tv_right);
        // Only the common layout is searched for red_star_left. With STYLE_FILTER and showRedFlag
        // true, neither the star nor tvLeft gets the textLeftMarginRight gap.
        if(itemStyle.equals(STYLE_COMMON)){
            redsStarLeft= rootView.findViewById(R.id.red_star_left);
            redsStarLeft.setVisibility(showRedFlag?VISIBLE:GONE);
            if(showRedFlag){  //如果是红色看，距离左边字体是10dp 如果不是红项目 字体要往右移动10dp 保持和item布局对齐
                setMargins(redsStarLeft,0,textLeftMarginRight);
            }
        }
        lineTop.setVisibility(lineTopVisible?VISIBLE:GONE);
        lineBottom.setVisibility(lineBottomVisible?VISIBLE:GONE);
        // setMargins resets the top and bottom margins to 0; only the left and right values come
        // from the attributes.
        setMargins(lineTop,lineTopDefMarginLeft,lineTopDefMarginRight);//line_top 距离矢量图的间隙
        setMargins(lineBottom,lineBottomDefMarginLeft,lineBottomDefMarginRight);//line_bottom 距离矢量图的间隙
        // When no star is shown, the gap goes on the label instead of the star.
        if(!showRedFlag){
            setMargins(tvLeft,0,textLeftMarginRight);
        }
        setDrawables(0,drawableLeft,drawableLeftSize);
        setDrawables(1,drawableRightFinal,drawableRightSize);
        // setDrawables may have resized drawableDown to drawableRightSize, so drawableUp copies
        // those bounds to keep the two arrows the same size when swapped. With clear on, both keep
        // their intrinsic bounds.
        if(drawableSwitch){
            drawableUp.setBounds(drawableDown.getBounds());
        }

        // This runs after setDrawables because setCompoundDrawables replaces all four sides of
        // tvRight.
        showDrawableClear();

        tvLeft.setText(textLeft);
        tvRight.setText(textRight);
        tvRight.setHint(hintRight);
        if(drawablepadding!=-1){
            tvLeft.setCompoundDrawablePadding(drawablepadding);
        }
        // This runs after showDrawableClear, so an explicit size also overrides the clear-mode
        // font size on tvRight.
        if(textLeftRightSize!=-1){
            LogUtil.i("....."+textLeftRightSize);
            tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX,textLeftRightSize);
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX,textLeftRightSize);
        }
    }

    /**
     * STYLE_FILTER ("-2") gets the filter layout, and every other value, including STYLE_COMMON,
     * gets the common one.
     */
    private View getRootView(Context context, String itemStyle) {
        View rootView=null;
        switch (itemStyle){
            case STYLE_FILTER:
                rootView=LayoutInflater.from(context).inflate(R.layout.layout_linear_item_filter,this,true);
                break;
            default:
                rootView=LayoutInflater.from(context).inflate(R.layout.layout_linear_item_comm,this,true);
                break;

        }
        return rootView;
    }

    /**
     * Does nothing when the layout params are not MarginLayoutParams. Otherwise it sets the left
     * and right margins, zeroes top and bottom, and requests a layout pass.
     */
    private void setMargins(View view, int leftMargin, int rightMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(leftMargin, 0, rightMargin, 0);
            view.requestLayout();
        }
    }
    /**
     * Index 0 targets the start side of tvLeft, and any other index the end side of tvRight; a
     * null drawable is skipped. Size 0 keeps the intrinsic size, while size 48 gives square bounds
     * 0,0,48,48. Each call replaces every compound drawable on that view.
     */
    private void setDrawables(int index, Drawable drawable, int size){
        if(drawable!=null){
            drawable.setBounds(0, 0, size==0?drawable.getIntrinsicWidth():size, size==0?drawable.getIntrinsicHeight():size);
            if(index==0){
                tvLeft.setCompoundDrawables(drawable, null, null, null);
            }else{
                tvRight.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }
    /**
     * Shows the up arrow when open and the down arrow otherwise, only if drawableSwitch was set.
     * It replaces all other compound drawables on tvRight, including a clear icon.
     */
    public void showDrawableSwitch(boolean open){
        if(drawableSwitch){
            tvRight.setCompoundDrawables(null, null, open ? drawableUp : drawableDown, null);
        }
    }
    /**
     * In clear mode the icon goes on the start side of tvRight, with the text size and padding
     * taken from dimensions and applied in pixels.
     */
    private void showDrawableClear(){
        if(drawableClear){
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.common_font_size_14));
            tvRight.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.common_margin_3));
            tvRight.setCompoundDrawables(drawableClearBtn, null, null, null);
        }
    }

    public TextView getTvLeft() {
        return tvLeft;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public void setLeftText(CharSequence txt){
        tvLeft.setText(txt);
    }
    /**
     * isShow controls the whole row's visibility, not only the label's.
     */
    public void setLeftText(CharSequence txt,boolean isShow){
        tvLeft.setText(txt);
        this.setVisibility(isShow?VISIBLE:GONE);
    }
    public String getLeftTrimText(){
        return tvLeft.getText().toString().trim();
    }
    public void setRightText(String txt){
        tvRight.setText(txt);
    }
    /**
     * Shows the row only for non-empty text: null or "" sets it GONE, and "ok" makes it VISIBLE.
     */
    public void setRightTextIfVis(CharSequence txt){
        tvRight.setText(txt);
        this.setVisibility((txt!=null&&txt.length()>0)?VISIBLE:GONE);
    }
    /**
     * The row must be built with STYLE_COMMON, since redsStarLeft is assigned only then.
     */
    public void showRedFlag(boolean show){redsStarLeft.setVisibility(show?VISIBLE:GONE);}
    /**
     * Leading and trailing whitespace is removed, so " 7 " returns "7".
     */
    public String getRightTrimText(){
        return tvRight.getText().toString().trim();
    }
}
