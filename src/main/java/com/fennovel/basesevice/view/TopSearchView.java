/*
 * Search bar widget that inflates one of two layouts chosen by the searchStyle XML attribute. It
 * exposes the inner ClearEditText and, for the main and new yak styles, a history row and a flow
 * container. initView reads the attributes and calls getRootView, which sets mStyle and the
 * history views; buildFlowView later reads mStyle to style history chips. Keyboard search actions
 * and text going blank reach an OnSearchListener, cancel and clear taps reach an OnActionListener,
 * and mStrSearch keeps the last submitted keyword between those callbacks.
 */
package com.fennovel.basesevice.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.basesevice.R;
import com.fennovel.basesevice.utils.EditTextHelper;

/**
 * 搜索框
 */
public class TopSearchView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private ClearEditText mEditText;
    private LinearLayout mLineHistory;
    private FlowLayout mFlowHistory;
    /**
     * Last trimmed keyword passed to onSearch; an empty value means no search is active, and
     * onTextChanged uses that to decide whether to call onReset.
     */
    private String mStrSearch = "";

    /**
     * Set only by getRootView, so it stays null in edit mode because initView returns before
     * inflating.
     */
    private String mStyle;

    /**
     * Values of the searchStyle attribute, compared as strings, so the XML must supply exactly
     * these texts to select a style.
     */
    public final static String STYLE_MAIN = "-1";
    public final static String STYLE_YAKS = "-2";
    public final static String STYLE_NEW_YAKS = "-3";

    /**
     * constructor
     *
     * @param context
     * @param attrs
     */
    public TopSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * init view
     *
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs) {
        mContext = context;

        // Layout editor preview stops here, leaving mEditText, mStyle and the history views null.
        if (isInEditMode()) return;

        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.TopSearchView);
        String style = typedArray.getString(R.styleable.TopSearchView_searchStyle);
        // A missing attribute becomes STYLE_MAIN; a switch on a null String would throw
        // NullPointerException.
        if (style == null) style = STYLE_MAIN;

        int marginLeftRight = getResources().getDimensionPixelSize(R.dimen.common_margin_15);

        // Defaults to 0 when unset; only the yak style applies it, together with the fixed side
        // margin.
        int marginBottom = typedArray.getDimensionPixelSize(R.styleable.TopSearchView_marginBottom, 0);

        // Every needed value was copied to a local first, since a recycled TypedArray must not be
        // read.
        typedArray.recycle();

        View rootView = getRootView(context, style, new int[]{marginLeftRight, marginBottom});

        mEditText = (ClearEditText) rootView.findViewById(R.id.edit_search);
    }

    /**
     * 按样式加载布局
     *
     * @param context
     * @param style
     * @param margins 左右边距, 底部边距
     * @return
     */
    private View getRootView(Context context, String style, int[] margins) {
        View rootView = null;
        mStyle = style;
        switch (style) {
            case STYLE_MAIN:
            // Any unrecognized style string falls through to the main layout.
            default:
                rootView = LayoutInflater.from(context).inflate(R.layout.in_top_search_main, this, true);
                mLineHistory = (LinearLayout) rootView.findViewById(R.id.line_history);
                mFlowHistory = (FlowLayout) rootView.findViewById(R.id.flow_history);

                TextView cancel = (TextView) rootView.findViewById(R.id.btn_cancel);
                TextView clear = (TextView) rootView.findViewById(R.id.btn_clear);
                cancel.setOnClickListener(this);
                clear.setOnClickListener(this);
                break;

            case STYLE_YAKS:
                rootView = LayoutInflater.from(context).inflate(R.layout.in_top_search_yak, this, true);
                LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ll_search);

                // This style has no history views or buttons, so the history getters return null
                // and onClick never fires.
                setMarginBottom(layout, margins[0], margins[1]);

                break;

            case STYLE_NEW_YAKS:
                // Reuses the main layout but recolors cancel and makes clear an icon-only button
                // by emptying its text.
                rootView = LayoutInflater.from(context).inflate(R.layout.in_top_search_main, this, true);
                mLineHistory = (LinearLayout) rootView.findViewById(R.id.line_history);
                mFlowHistory = (FlowLayout) rootView.findViewById(R.id.flow_history);
                TextView btn_cancel = (TextView) rootView.findViewById(R.id.btn_cancel);
                btn_cancel.setTextColor(getResources().getColor(R.color.common_text_2));
                TextView btn_clear = (TextView) rootView.findViewById(R.id.btn_clear);
                btn_clear.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_ico_delete, 0, 0, 0);
                btn_clear.setText("");
                btn_cancel.setOnClickListener(this);
                btn_clear.setOnClickListener(this);

                break;
        }
        return rootView;
    }

    /**
     * 设置边距
     *
     * @param view
     * @param leftRight
     * @param bottom
     */
    private void setMarginBottom(View view, int leftRight, int bottom) {
        // Only margin-aware params are changed, otherwise nothing happens; the top margin is
        // always reset to 0.
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams p = (MarginLayoutParams) view.getLayoutParams();
            p.setMargins(leftRight, 0, leftRight, bottom);
            view.requestLayout();
        }
    }

    /**
     * get LinearLayout
     *
     * @return
     */
    public LinearLayout getLineHistory() {
        return mLineHistory;
    }

    /**
     * get FlowLayout
     *
     * @return
     */
    public FlowLayout getFlowHistory() {
        return mFlowHistory;
    }

    /**
     * set listener editText
     */
    public void listenEditText() {
        // Casts the construction context, so the view must be created with an Activity context or
        // this throws ClassCastException.
        EditTextHelper.listenSingleEdit(mEditText, (Activity) mContext);
    }

    /**
     * 设置提示词
     *
     * @param hint int
     */
    public void setEditTextHint(int hint) {
        mEditText.setHint(hint);
    }

    /**
     * 设置提示词
     *
     * @param hint String
     */
    public void setEditTextHint(String hint) {
        mEditText.setHint(hint);
    }

    /**
     * 展示文字
     *
     * @param text
     */
    public void setEditText(String text) {
        mEditText.setText(text);
    }

    /**
     * 构造TextView
     *
     * @param tag
     * @param l
     * @return
     */
    public TextView buildFlowView(String tag, OnClickListener l) {

        // getDimension returns pixels, matching COMPLEX_UNIT_PX below, so the size is not scaled a
        // second time.
        float fontSize = getResources().getDimension(R.dimen.common_font_size_13);
        int paddingLeftRight = getResources().getDimensionPixelSize(R.dimen.common_margin_15);
        int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.common_margin_8);
        int background = R.drawable.common_back_search_flow;

        // The new yak style switches to a larger font and another background; mStyle is null in
        // edit mode, so this line throws there.
        if (mStyle.equals(STYLE_NEW_YAKS)) {
            fontSize = getResources().getDimension(R.dimen.common_font_size_14);
            background = R.drawable.query_history_list_item;
        }

        TextView child = new TextView(mContext);
        // The keyword is stored as the tag so the shared listener l can read back which chip was
        // tapped.
        child.setTag(tag);
        child.setText(tag);
        child.setTextColor(getResources().getColor(R.color.common_text_1));
        child.setBackgroundResource(background);
        child.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        child.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        child.setOnClickListener(l);
        return child;
    }

    @Override
    public void onClick(View v) {
        // Both buttons are wired only in the main and new yak layouts; with no action listener
        // set, taps do nothing.
        if (v.getId() == R.id.btn_cancel) {
            if (mOnActionListener != null) mOnActionListener.onCancel();
        } else if (v.getId() == R.id.btn_clear) {
            if (mOnActionListener != null) mOnActionListener.onClear();
        }
    }

    /**
     * 设置搜索回调
     *
     * @param onSearchListener
     */
    public void setOnSearchListener(final OnSearchListener onSearchListener) {

        // Each call replaces the editor action listener but adds another TextWatcher, so calling
        // it twice leaves two watchers active.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (onSearchListener != null) {
                        mStrSearch = mEditText.getText().toString().trim();
                        onSearchListener.onSearch(mStrSearch);
                    }
                    // The search action is reported as handled even when the listener is null.
                    return true;
                }
                return false;
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires onReset once when the box turns blank after a search: searching "tea" sets
                // mStrSearch to "tea", deleting down to "" or spaces calls onReset and clears it,
                // so later blank edits skip this until the next search.
                if (s.toString().trim().isEmpty() && null != onSearchListener && !mStrSearch.equals("")) {
                    onSearchListener.onReset();
                    mStrSearch = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Receives the trimmed keyword on a keyboard search, and onReset when the text goes blank
     * after one.
     */
    public interface OnSearchListener {
        void onSearch(String key);

        void onReset();
    }

    /**
     * 设置取消/清除回调
     *
     * @param onActionListener
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    private OnActionListener mOnActionListener;

    /**
     * Callbacks for the cancel and clear buttons, dispatched by onClick.
     */
    public interface OnActionListener {
        void onCancel();

        void onClear();
    }
}
