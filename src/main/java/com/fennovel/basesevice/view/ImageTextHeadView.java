/*
 * Shows one of two stacked children that fill the view: a name circle built from a TextView on an
 * oval GradientDrawable, or an ImageView that Glide fills with a circle-cropped picture. Every
 * public setter first goes through showText, which cancels any earlier load and shows the text. A
 * Glide listener then hides the text when the picture arrives or shows it again when loading
 * fails. The text size follows the view's height, and onMeasure falls back to a fixed default
 * size.
 */
package com.fennovel.basesevice.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fennovel.basesevice.utils.CommonUtils;

/**
 * Round head: the picture at url, cropped to a circle, or, without one (or when it fails to
 * load), a coloured circle with the name's first character. The boolean variants pick the second
 * circle colour. Without a size from its parent the view is 40dp square, so it can also be drawn
 * off screen (e.g. into a map marker).
 */
public class ImageTextHeadView extends FrameLayout {

    private static final int TEXT_COLOR_NORMAL = 0xFF3FBF9F;
    private static final int TEXT_COLOR_OTHER = 0xFFFF9F43;
    private static final int DEFAULT_SIZE_DP = 40;

    private ImageView mImageView;
    private TextView mTextView;
    private GradientDrawable mTextBackground;
    /**
     * True from the start of a Glide load into mImageView until showText clears it, so only views
     * that started a load call Glide to clear them.
     */
    private boolean mHasRequest;

    public ImageTextHeadView(Context context) {
        this(context, null);
    }

    public ImageTextHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTextBackground = new GradientDrawable();
        mTextBackground.setShape(GradientDrawable.OVAL);
        mTextBackground.setColor(TEXT_COLOR_NORMAL);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mTextView.setSingleLine(true);
        mTextView.setBackground(mTextBackground);
        addView(mTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContent(String url, String name) {
        setContent(url, name, false, null);
    }

    public void setContent(String url, String name, boolean otherColor) {
        setContent(url, name, otherColor, null);
    }

    /**
     * listener hears the picture load after this view has switched between picture and name.
     */
    public void setContent(String url, String name, RequestListener<Drawable> listener) {
        setContent(url, name, false, listener);
    }

    /**
     * Shows text as given (no picture) on the normal or the second colour.
     */
    public void setContent(String text, boolean otherColor) {
        showText(text, otherColor);
    }

    /**
     * Shows a ready drawable with no Glide load and hides the name circle.
     */
    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
        mTextView.setVisibility(GONE);
    }

    private void setContent(String url, String name, boolean otherColor, final RequestListener<Drawable> listener) {
        // Cuts by code point, so a name that starts with a surrogate pair such as an emoji keeps
        // the whole character; a null or empty name gives empty text.
        String first = TextUtils.isEmpty(name) ? "" : name.substring(0, name.offsetByCodePoints(0, 1));
        showText(first, otherColor);
        if (TextUtils.isEmpty(url)) return;
        // Takes the laid-out width, else a fixed layout width, else 40dp, so the load can be sized
        // before layout. An unlaid view with WRAP_CONTENT (-2) gets 40dp.
        int size = getWidth() > 0 ? getWidth()
                : getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width
                : CommonUtils.dip2px(getContext(), DEFAULT_SIZE_DP);
        Glide.with(getContext())
                .load(url)
                .apply(RequestOptions.circleCropTransform().override(size, size))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        mTextView.setVisibility(VISIBLE);
                        // Returns the caller's answer, or false when there is no listener, so
                        // Glide then sets the result on mImageView as it normally does.
                        return listener != null && listener.onLoadFailed(e, model, target, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        mTextView.setVisibility(GONE);
                        return listener != null && listener.onResourceReady(resource, model, target, dataSource, isFirstResource);
                    }
                })
                .into(mImageView);
        mHasRequest = true;
    }

    /**
     * Drops any picture (and its pending load) and shows text on the chosen colour.
     */
    private void showText(String text, boolean otherColor) {
        // Clearing cancels a pending load, so a picture for older content can't replace the new
        // text.
        if (mHasRequest) {
            Glide.with(getContext()).clear(mImageView);
            mHasRequest = false;
        }
        mImageView.setImageDrawable(null);
        mTextBackground.setColor(otherColor ? TEXT_COLOR_OTHER : TEXT_COLOR_NORMAL);
        mTextView.setText(text);
        mTextView.setVisibility(VISIBLE);
        updateTextSize();
    }

    private void updateTextSize() {
        // Before layout the height is 0, so 40dp is used; onSizeChanged runs this again once the
        // real height is known.
        int height = getHeight() > 0 ? getHeight() : CommonUtils.dip2px(getContext(), DEFAULT_SIZE_DP);
        int length = Math.max(1, mTextView.length());
        // One character takes 45% of the height, and longer text shares 80% of it: at 120px, "A"
        // is 54px and "AB" is 48px. The max(1, ...) keeps empty text from dividing by zero.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, length == 1 ? height * 0.45f : height * 0.8f / length);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = CommonUtils.dip2px(getContext(), DEFAULT_SIZE_DP);
        // resolveSize keeps an exact size from the parent, takes the smaller of 40dp and an
        // AT_MOST limit, and takes 40dp when unspecified. Both results are then forced to EXACTLY
        // so the two MATCH_PARENT children fill them. Width and height are resolved separately.
        super.onMeasure(MeasureSpec.makeMeasureSpec(resolveSize(defaultSize, widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(resolveSize(defaultSize, heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTextSize();
    }
}
