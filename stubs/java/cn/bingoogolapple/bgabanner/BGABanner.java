// Stand-in for BGABanner (cn.bingoogolapple.bgabanner): a support ViewPager showing one ImageView
// per local drawable; as a guide it shows the enter view only on the last page (the skip view on
// the others) and reports clicks on them to the GuideDelegate.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's BGABanner, which is a RelativeLayout holding its own pager, this stub is
 * the ViewPager itself. Images come from setData, and each is down-sampled by
 * BGALocalImageSize.sampleSize when it decodes as a bitmap. The enter and skip views are shown or
 * hidden again on each page selection, on setData and on setEnterSkipViewIdAndDelegate.
 */
public class BGABanner extends ViewPager {
    private final List<ImageView> mViews = new ArrayList<>();
    private View mEnterView;
    private View mSkipView;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateGuideViews();
            }
        });
    }

    public void setEnterSkipViewIdAndDelegate(int enterResId, int skipResId, final GuideDelegate delegate) {
        View root = getRootView();
        mEnterView = enterResId != 0 ? root.findViewById(enterResId) : null;
        mSkipView = skipResId != 0 ? root.findViewById(skipResId) : null;
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClickEnterOrSkip();
                }
            }
        };
        if (mEnterView != null) {
            mEnterView.setOnClickListener(click);
        }
        if (mSkipView != null) {
            mSkipView.setOnClickListener(click);
        }
        updateGuideViews();
    }

    public void setData(BGALocalImageSize size, ImageView.ScaleType scaleType, int... resIds) {
        mViews.clear();
        for (int resId : resIds) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(scaleType);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resId, opts);
            if (opts.outWidth > 0 && opts.outHeight > 0) {
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = size.sampleSize(opts.outWidth, opts.outHeight);
                view.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId, opts));
            } else {
                // Not a bitmap (e.g. a vector or shape drawable): no size to bound.
                view.setImageResource(resId);
            }
            mViews.add(view);
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = mViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        updateGuideViews();
    }

    private void updateGuideViews() {
        boolean last = !mViews.isEmpty() && getCurrentItem() == mViews.size() - 1;
        if (mEnterView != null) {
            mEnterView.setVisibility(last ? VISIBLE : GONE);
        }
        if (mSkipView != null) {
            mSkipView.setVisibility(last ? GONE : VISIBLE);
        }
    }

    public interface GuideDelegate {
        void onClickEnterOrSkip();
    }
}
