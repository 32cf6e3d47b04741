/*
 * Builds a labeled form row from XML attributes: a left label and a right input, with an optional
 * required star, top and bottom divider lines, icons, and either an up/down arrow pair or a clear
 * icon. The constructor reads every attribute in initView, recycles them, and inflates the row
 * layout into this LinearLayout. It then applies margins, drawables, texts and sizes in a fixed
 * order, so later steps override earlier ones. Afterwards callers flip the arrow with
 * showDrawableSwitch and read or write both texts through the setters and trimmed getters.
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

public class LinearItemEditView extends LinearLayout {

    /**
     * Looked up by id in the inflated layout; every public getter and setter below works on these
     * two views.
     */
    private TextView tvLeft;
    private BaseEditText tvRight;
    public final static String STYLE_COMMON="-1";
    /**
     * Loaded only when drawableSwitch is true, and null otherwise; showDrawableSwitch checks the
     * flag before using them.
     */
    private Drawable drawableUp,drawableDown;
    /**
     * Kept from the attributes so showDrawableSwitch and showDrawableClear know which optional
     * icons were loaded.
     */
    private boolean drawableSwitch;
    private boolean drawableClear;
    /**
     * Loaded and given its intrinsic bounds only when drawableClear is true.
     */
    private Drawable drawableClearBtn;

    public LinearItemEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs){

        // obtainAttributes reads the raw XML values without theme or style resolution. Every
        // attribute must be read before the recycle call further down.
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.LinearItemView);

        //是否显示必填
        boolean showRedFlag = typedArray.getBoolean(R.styleable.LinearItemView_showRedFlag, false);
        drawableSwitch =typedArray.getBoolean(R.styleable.LinearItemView_drawableSwitch,false);//显示下拉
        drawableClear =typedArray.getBoolean(R.styleable.LinearItemView_drawableClear,false);//删除
        // setCompoundDrawables draws nothing for a drawable with empty bounds, so each loaded icon
        // is sized to its intrinsic width and height here.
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


        //是否显示分割线
        boolean lineTopVisible = typedArray.getBoolean(R.styleable.LinearItemView_lineTopVisible, false);
        boolean lineBottomVisible = typedArray.getBoolean(R.styleable.LinearItemView_lineBottomVisible, false);

        int lineTopDefMarginLeft=typedArray.getDimensionPixelSize(R.styleable.LinearItemView_lineTopMarginLeft,0);
        int lineTopDefMarginRight=typedArray.getDimensionPixelSize(R.styleable.LinearItemView_lineTopMarginRight,0);

        int lineBottomDefMarginLeft=typedArray.getDimensionPixelSize(R.styleable.LinearItemView_lineBottomMarginLeft,0);
        int lineBottomDefMarginRight=typedArray.getDimensionPixelSize(R.styleable.LinearItemView_lineBottomMarginRight,0);


        //assign  默认显示文本+addDrawable的间隙为10dp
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
        // The clear flag wins over everything, and the switch arrow wins over a plain
        // drawableRight. With switch on and clear off the result is drawableDown. With clear on it
        // is null even when drawableRight is set, which leaves the right field to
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

        // With attachToRoot true, the layout's children are added to this view and the returned
        // view is this view itself. The findViewById calls below therefore search the row's own
        // children.
        View rootView=LayoutInflater.from(context).inflate(R.layout.layout_linear_item_edit_comm,this,true);



        View lineTop = rootView.findViewById(R.id.line_top);
        View lineBottom = rootView.findViewById(R.id.line_bottom);
        tvLeft = rootView.findViewById(R.id.tv_left);
        tvRight = rootView.findViewById(R.id.tv_right);
        TextView red_star_left = rootView.findViewById(R.id.red_star_left);

        red_star_left.setVisibility(showRedFlag?VISIBLE:GONE);
        lineTop.setVisibility(lineTopVisible?VISIBLE:GONE);
        lineBottom.setVisibility(lineBottomVisible?VISIBLE:GONE);
        // Only the left and right margins come from the attributes; setMargins resets top and
        // bottom to 0.
        setMargins(lineTop,lineTopDefMarginLeft,lineTopDefMarginRight);//line_top 距离矢量图的间隙
        setMargins(lineBottom,lineBottomDefMarginLeft,lineBottomDefMarginRight);//line_bottom 距离矢量图的间隙
        //如果是红色看，距离左边字体是10dp 如果不是红项目 字体要往右移动10dp 保持和item布局对齐
        if(!showRedFlag){
            setMargins(tvLeft,0,textLeftMarginRight);
        }else{
            setMargins(red_star_left,0,textLeftMarginRight);
        }
        setDrawables(0,drawableLeft,drawableLeftSize);
        // A null drawableRightFinal leaves tvRight's drawables untouched here.
        setDrawables(1,drawableRightFinal,drawableRightSize);
        // setDrawables may have resized drawableDown to drawableRightSize, so drawableUp copies
        // those bounds to keep the same size when showDrawableSwitch swaps them. With clear on,
        // drawableDown never went through setDrawables and both keep their intrinsic bounds.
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
        // This runs after showDrawableClear, so an explicit textLeftRightSize overrides the
        // common_font_size_14 size that clear mode gives tvRight.
        if(textLeftRightSize!=-1){
            LogUtil.i("....."+textLeftRightSize);
            tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX,textLeftRightSize);
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX,textLeftRightSize);
        }
    }



    /**
     * Does nothing when the layout params are not MarginLayoutParams. Otherwise it sets the left
     * and right margins, zeroes top and bottom, and requests a new layout.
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
     * null drawable changes nothing. Size 0 keeps the intrinsic size, and any other size makes a
     * square: size 48 gives bounds 0,0,48,48. Each call replaces every compound drawable on that
     * view.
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
     * Sets tvRight's end icon to the up arrow when open and the down arrow otherwise, and does
     * nothing unless drawableSwitch was set. It replaces all other compound drawables on tvRight,
     * including a clear icon.
     */
    public void showDrawableSwitch(boolean open){
        if(drawableSwitch){
            tvRight.setCompoundDrawables(null, null, open ? drawableUp : drawableDown, null);
        }
    }
    /**
     * In clear mode the icon sits on the start side of tvRight. The text size and drawable padding
     * are taken from dimensions and applied in pixels.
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

    public BaseEditText getTvRight() {
        return tvRight;
    }

    public void setLeftText(CharSequence txt){
        tvLeft.setText(txt);
    }
    /**
     * isShow shows or hides the whole row, not only the label.
     */
    public void setLeftText(CharSequence txt,boolean isShow){
        tvLeft.setText(txt);
        this.setVisibility(isShow?VISIBLE:GONE);
    }
    public String getLeftTrimText(){
        return tvLeft.getText().toString().trim();
    }
    /**
     * Puts the cursor at the end of the new text; a null txt gives empty text and position 0.
     */
    public void setRightText(String txt){
        tvRight.setText(txt);
        tvRight.setSelection(tvRight.length());
    }
    /**
     * Shows the row only for non-empty text: null or "" sets it GONE, and "a" makes it VISIBLE.
     */
    public void setRightTextIfVis(CharSequence txt){
        tvRight.setText(txt);
        this.setVisibility((txt!=null&&txt.length()>0)?VISIBLE:GONE);
    }
    /**
     * Leading and trailing whitespace is removed, so "  12 " returns "12".
     */
    public String getRightTrimText(){
        return tvRight.getText().toString().trim();
    }
}
