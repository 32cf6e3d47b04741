/*
 * Inflates a small marker layout and turns drawable resources into bitmaps for map markers: green
 * and yellow points, the pet location and a wifi icon. Each getter draws its drawable at its
 * intrinsic size onto a new bitmap. The bitmap uses RGB_565 when the drawable is opaque and
 * ARGB_8888 otherwise, which keeps transparency.
 */
package com.veltato.pet.owner.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout

import com.veltato.pet.owner.R

class MarkerView(context: Context?) : LinearLayout(context) {

    private lateinit var mIcon: ImageView

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.item_marker_view, this, true)
        mIcon = findViewById(R.id.img_marker)
    }


    fun getPointNormalBitmap(): Bitmap {
        return drawableToBitmap(null, R.drawable.icon_point_green)
    }

    fun getPointSelectedBitmap(): Bitmap {
        return drawableToBitmap(null, R.drawable.icon_point_yellow)
    }

    fun getPetLocationBitmap() : Bitmap {
        return drawableToBitmap(null,R.drawable.map_location_yellow_text)
    }

    fun getWifiBitMap(): Bitmap {
        return drawableToBitmap(null, R.drawable.map_ico_wifi_white)
    }


    /**
     * A non-null bitmap is returned as it is; every caller here passes null, so each call loads
     * and draws the resource anew.
     */
    private fun drawableToBitmap(bitmap: Bitmap?, resId: Int): Bitmap {
        if (bitmap != null) {
            return bitmap
        }
        val drawable = resources.getDrawable(resId)
        return drawableToBitmap(drawable)
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        val config = if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        val bitmap = Bitmap.createBitmap(w, h, config)
        val canvas = Canvas(bitmap)
        // Bounds must match the bitmap size before draw, or the drawable renders at its previous
        // or empty bounds.
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Shows the bitmap in the inflated image, e.g. one returned by the getters above.
     */
    fun setIcon(bitmap: Bitmap) {
        mIcon.setImageBitmap(bitmap)
    }
}
