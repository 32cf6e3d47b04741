/*
 * Full-screen image browser: it reads a serialized list of BrowsImg items and a start index from
 * the intent extras, then shows one dot per image in li_ll and pages through the images with a
 * ViewPager. Each page is a PinchImageView that Glide fills from the item's imgPath. If a load
 * fails, the page instead shows a bitmap drawn from an inflated error layout. Selecting a page
 * updates the dot highlight and the navigation title, and tapping any image closes the screen. The
 * adapter dereferences mimgList with !!, so initView must set it before the adapter is attached.
 */
package com.veltato.pet.owner.ui.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fennovel.basesevice.entitys.BrowsImg
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.basesevice.view.imageview.PinchImageView
import com.veltato.pet.owner.R
import kotlinx.android.synthetic.main.activity_browse_img.*

import java.util.LinkedList

class BrowseImgActivity:BaseActivity(),ViewPager.OnPageChangeListener {

    companion object {
        /**
         * Any type passed to getImgBitMap other than LOAD_FAIL, such as this one, draws the
         * no-image variant.
         */
        private const val NO_IMG = 2
        var LOAD_FAIL = 1
    }

    /**
     * Stays null until initView reads the extras.
     */
    private var mimgList: ArrayList<BrowsImg>? = null
    /**
     * Dot views in page order, so dot i belongs to page i.
     */
    private val mimg_dos = ArrayList<ImageView>()
    /**
     * One slot per image, each starting as null; instantiateItem reuses a slot's view only when
     * the slot is non-null.
     */
    private val viewCache = LinkedList<PinchImageView?>()

    override fun getContentViewId(): Int = R.layout.activity_browse_img

    override fun initNavigationBar(): NavigationView? = findViewById(R.id.nav_bar)

    override fun initView() {
        val bundle = intent
        // Without extras there is nothing to show, so the screen closes at once.
        if(bundle.extras == null) {
            finish()
            return
        }
        pager.setBackgroundColor(resources.getColor(R.color.common_black))
        mimgList = bundle.extras?.getSerializable("imgList") as ArrayList<BrowsImg>?
        var index = bundle.extras?.getInt("index", 0) ?: 0
        // With an empty list no dots or adapter are set up, and the pager stays blank.
        if (mimgList == null || mimgList!!.size <= 0) return
        for (imgEn: BrowsImg in mimgList!!) viewCache.add(null)
        addDots()
        // The starting dot and title are set here directly, without waiting for a page-change
        // callback.
        mimg_dos[index].setImageResource(R.drawable.indicator_select)
        nav_bar.setNavTitle(mimgList!![index].title)
        // Keeps every page attached: with 5 images the limit is 4, so pages are not destroyed
        // while swiping.
        pager.offscreenPageLimit = mimgList!!.size-1
        pager.setOnPageChangeListener(this)
        pager.adapter = MyPagerAdapter()
        // The item is set after the adapter, because the pager has no pages before that.
        pager.currentItem = index
    }

    override fun initData() {

    }

    /**
     * Each dot is 20x20 px with 40 px left and right margins.
     */
    private fun addDots() {
        for (i in mimgList!!.indices) {
            val imageView = ImageView(this)
            imageView.setImageResource(R.drawable.indicator_unselect)
            val layoutParams = LinearLayout.LayoutParams(20, 20)
            layoutParams.setMargins(40, 0, 40, 0)
            imageView.layoutParams = layoutParams
            mimg_dos.add(imageView)
            li_ll.addView(imageView)
        }
    }

    /**
     * Example with 4 dots and position 2: dot 2 gets the selected drawable, and dots 0, 1 and 3
     * get the unselected one.
     */
    fun setDocSelect(position: Int) {
        for (i in mimg_dos.indices) {
            if (position == i) {
                mimg_dos[i].setImageResource(R.drawable.indicator_select)
            } else {
                mimg_dos[i].setImageResource(R.drawable.indicator_unselect)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(nextPos: Int) {
        setDocSelect(nextPos)
        nav_bar.setNavTitle(mimgList!![nextPos].title)
    }

    /**
     * Attached to every page, so a tap on any image finishes the activity.
     */
    private val onBackListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            finish()
        }
    }

    internal inner class MyPagerAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return mimgList!!.size
        }

        /**
         * Each page's key object is the view itself, as returned by instantiateItem.
         */
        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view === o
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {}

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val glideView: PinchImageView
            if (viewCache.get(position) != null) {
                glideView = viewCache.get(position)!!
            } else {
                glideView = PinchImageView(this@BrowseImgActivity)
                // One progress dialog per new load, closed by whichever Glide callback fires.
                showProgressDialog("")
                Glide.with(this@BrowseImgActivity)
                        .load(mimgList!![position].imgPath)
                        .listener(object : RequestListener<Drawable> {
                            // Returning true stops Glide from applying its own error handling, so
                            // the rendered error bitmap is what stays in the view.
                            override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                closeProgressDialog()
                                glideView.setImageBitmap(getImgBitMap(LOAD_FAIL))
                                return true
                            }

                            // Returning false lets Glide put the drawable into glideView itself.
                            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                closeProgressDialog()
                                return false
                            }
                        })
                        .into(glideView)
            }
            container.addView(glideView)
            glideView.setOnClickListener(onBackListener)
            return glideView
        }

        /**
         * Removes the page view, and writes it back to its cache slot only if that slot already
         * holds a view.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val image = `object` as PinchImageView
            container.removeView(image)
            if (viewCache != null) {
                if (viewCache.get(position) != null) {
                    viewCache?.set(position, image)
                }
            }
        }

        /**
         * Turns the error layout into a bitmap. It inflates the layout, sizes the inner container
         * to the screen, measures the tree with no constraints, lays it out at that measured size
         * and draws it onto an ARGB_8888 canvas.
         */
        fun getImgBitMap(type:Int): Bitmap {
            val loadView = LayoutInflater.from(this@BrowseImgActivity).inflate(R.layout.img_load_error,  null)
            val linLoad = loadView.findViewById<View>(R.id.ll_load_img) as LinearLayout
            val linParams = linLoad.layoutParams
            linParams.width = CommonUtils.getScreenWidth(this@BrowseImgActivity)
            linParams.height = CommonUtils.getScreenHeight(this@BrowseImgActivity)
            linLoad.layoutParams = linParams
            val tvInfo = loadView.findViewById<View>(R.id.tv_load_info) as TextView
            val imgFail = loadView.findViewById<View>(R.id.img_load) as ImageView
            if(type == LOAD_FAIL){
                tvInfo.text = getString(R.string.img_load_fail)
                imgFail.setImageResource(R.drawable.details_img_file)
            } else {
                tvInfo.setText(R.string.no_img)
                imgFail.setImageResource(R.drawable.details_img_none)
            }
            loadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val height = loadView.measuredHeight
            val width = loadView.measuredWidth
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Layout has to come before draw, or the children have no positions to draw at.
            loadView.layout(0, 0, width, height)
            loadView.draw(canvas)
            return bitmap
        }
    }

}
