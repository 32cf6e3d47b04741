/*
 * Crops a Glide-loaded bitmap to a centred square, paints it as an anti-aliased circle and draws a
 * circular stroke over its edge. The offset, colour resource and stroke width come from the chosen
 * constructor. transform hands every bitmap to circleCrop, which also records the half-size as
 * radius. equals, getId and updateDiskCacheKey read that field together with the border settings,
 * so until a bitmap has been transformed radius is 0.
 */
package com.fennovel.basesevice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.fennovel.basesevice.R;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class GlideCircleTransform extends BitmapTransformation {

    private static final String ID = "com.bumptech.glide.transformations.GlideRoundTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    /**
     * Zero means "use the default line colour"; any other value is resolved as a colour resource
     * id, not as an ARGB value.
     */
    private int mStrokeColor=0;
    /**
     * Inset in pixels subtracted from the circle radius for both the image and the stroke; 0 draws
     * the image out to the bitmap edge.
     */
    private int mOffset=0;
    private Context mContext;

    private float radius;
    private float mStrokeWidth = 2f;

    public GlideCircleTransform(Context context) {
        super();
        this.mContext=context;
    }

    public GlideCircleTransform(Context context, int borderdp, int borderColor) {
        super();
        this.mContext=context;
        this.mOffset=borderdp;
        this.mStrokeColor=borderColor;
    }

    public GlideCircleTransform(Context context, int borderdp, int borderColor,float strokeWidth) {
        super();
        this.mContext=context;
        this.mOffset=borderdp;
        this.mStrokeColor=borderColor;
        this.mStrokeWidth=strokeWidth;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored; the output side is the shorter side of the source.
        return circleCrop(pool, toTransform);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Example: a 300x200 source gives size 200, x 50 and y 0, so the middle 200x200 region is
        // kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // Reuses a pooled ARGB_8888 bitmap of the square size when one is free, otherwise
        // allocates a new one.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        //=====================画中间图片的bitmap=========================
        float mWidth = size / 2f;
        radius=mWidth;
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        if(mOffset!=0){
            // With mOffset 4 and size 200, the image circle has radius 96 around (100, 100),
            // leaving a 4-pixel transparent margin.
            canvas.drawCircle(mWidth, mWidth,mWidth-mOffset, paint);
        }else {
            canvas.drawCircle(mWidth, mWidth, mWidth, paint);
        }

        //======================画边线bitmap===============
        Paint mPaint=new Paint();
        if(mStrokeColor!=0){
            mPaint.setColor(mContext.getResources().getColor(mStrokeColor));
        }else {
            mPaint.setColor(mContext.getResources().getColor(R.color.common_view_line));
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeWidth(mStrokeWidth);

        if(mOffset!=0){
            canvas.drawCircle(mWidth, mWidth,mWidth-mOffset, mPaint);
        }else {

            // Half of the stroke lies outside the path, so with the default width 2 a radius one
            // pixel short keeps the whole line inside the bitmap.
            canvas.drawCircle(mWidth, mWidth, mWidth-1, mPaint);
        }

        return result;
    }

    @Override public boolean equals(Object o) {
        if (o instanceof GlideCircleTransform) {
            GlideCircleTransform other = (GlideCircleTransform) o;
            return radius == other.radius && mStrokeColor == other.mStrokeColor
                    && mOffset == other.mOffset && mStrokeWidth == other.mStrokeWidth;
        }
        return false;
    }

    public String getId() {
        return getClass().getName() + Math.round(radius);
    }

    @Override public int hashCode() {
        // A constant hash keeps all instances in one bucket, which stays consistent with the
        // field-based equals.
        return ID.hashCode();
    }

    /**
     * The disk cache key is the ID bytes followed by the radius, stroke color, offset and stroke width.
     */
    @Override public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Four 4-byte values fill the 16-byte buffer exactly.
        messageDigest.update(ByteBuffer.allocate(16).putFloat(radius).putInt(mStrokeColor)
                .putInt(mOffset).putFloat(mStrokeWidth).array());
    }
}
