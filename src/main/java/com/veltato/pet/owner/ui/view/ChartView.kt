/*
 * Draws a scrollable line chart of integer values against text labels, one point every fixed
 * spacing, as a smoothed stroke over a gradient fill between two horizontal rules. setData stores
 * the lists, initData turns them into a scale and screen points through initPoint, and onMeasure,
 * onDraw and onTouchEvent then read those shared points. Touching near a point selects it, draws a
 * marker there and passes its value to the OnPointClick listener. The listener also receives the
 * total, the rounded axis maximum and whether every value is missing. When the view is built with
 * no data, it shows 24 hourly labels.
 */
package com.veltato.pet.owner.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Shader
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.utils.DateUtils
import com.veltato.pet.owner.R
import kotlin.math.ceil
import kotlin.math.pow

/**
 * The two-argument constructor is what lets the view be inflated from XML with its attributes.
 */
class ChartView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {//这里构造方法也很重要，不加这个很多属性不能在Xml文件里面定义
    private var mContext: Context? = context
    private var onPointClick: OnPointClick? = null
    private lateinit var mPint: Paint
    private lateinit var mTextPint: Paint
    private lateinit var mLinePint: Paint
    /**
     * True when every value is -1, which marks a missing entry; drawing and touch handling are
     * then suppressed.
     */
    private var mIsEmpty = false

    private var maxWidth = 0f
    private var heightScale = 0f
    /**
     * Pixel position of the touched point; 0 on either axis means nothing is selected.
     */
    private var pointX = 0f
    private var pointY = 0f
    private var isShowToday = false
    /**
     * The sizes below are written in dp and converted to pixels once in initTools, so all later
     * code works in pixels.
     */
    private var DATEWIDTH = 80f
    private var MAX_VIEW_HEIGHT = 100f

    private var startY = 6f
    private var startX = 20f
    /**
     * Pixel y of the baseline where zero values sit; startY is the top rule.
     */
    private var endY = 76f// 底部刻度 比底部文字高

    private var dataList: ArrayList<Int> = ArrayList()//用来存放数据
    private var timeList: ArrayList<String> = ArrayList()//用来存放时间
    private var pointList: ArrayList<Point> = ArrayList()
    private var maxValue = -1
    /**
     * Index of today's label in the time list, or -1 when no label matches today.
     */
    private var mShowIndex = 0

    companion object {
        const val TAG = "tag"
    }

    init {
        initTools()
        mShowIndex = -1
    }

    /**
     * The conversions must run before initData, because initData scales values between startY and
     * endY in pixels.
     */
    private fun initTools() {
        DATEWIDTH = changeToDp(DATEWIDTH)
        MAX_VIEW_HEIGHT = changeToDp(MAX_VIEW_HEIGHT)
        startX = changeToDp(startX)
        startY = changeToDp(startY)
        endY = changeToDp(endY)
        mPint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPint.color = ContextCompat.getColor(mContext!!, R.color.colorStroke)
        mPint.strokeWidth = changeToDp(3f)
        mPint.style = Paint.Style.STROKE
        mPint.isAntiAlias = true //抗锯齿

        mTextPint = Paint()				//文字的画笔
        mTextPint.textSize = changeToSp(13)
        mTextPint.textAlign = Paint.Align.CENTER
        mTextPint.color = ContextCompat.getColor(mContext!!, R.color.common_line)
        mTextPint.isAntiAlias = true
        mTextPint.strokeWidth = 1f

        mLinePint = Paint()
        mLinePint.color = ContextCompat.getColor(mContext!!, R.color.colorChartLine)
        mLinePint.isAntiAlias = true
        mLinePint.strokeWidth = 1f

        //初始化数据
        initData()
    }

    private fun initPoint() {
        var startX = startX
        var num = 0
        // A value of 0 or -1 is placed 1dp above the baseline rather than on it. Points are
        // appended, so callers clear pointList first, as setData does.
        dataList.forEachIndexed { _, ntime ->
            val pointY: Int = if (ntime != 0 && ntime != -1) {
                (endY - ntime * heightScale).toInt()
            } else
                (endY - changeToDp(1f)).toInt()
            if (ntime == -1) {
                num++
            }

            pointList.add(Point(startX.toInt(), pointY))
            startX += DATEWIDTH.toInt()
        }

        // An empty dataList never reaches here, so this only reports true when all values are -1.
        mIsEmpty = num == dataList.size

        // Sums only real values, so -1 entries don't lower the total sent to onCalculate.
        var maxStep = 0
        dataList.filter { it != -1 }.forEach {
            maxStep += it
        }

        onPointClick?.onCalculate(mIsEmpty, maxStep, maxValue)
        if (mIsEmpty) {
            onPointClick?.onClick(-1)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The clear followed by a white fill makes each frame start from a blank white background.
        canvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvas.drawColor(Color.WHITE)

        if (!pointList.isEmpty() && !mIsEmpty) {
            drawScrollLine(canvas)
            fillPathColor(canvas)
        }
        // Today gets a hollow-looking marker, white 6dp under coloured 3dp, which is the reverse
        // of the touched-point marker below.
        if (isShowToday && mShowIndex != -1 && !mIsEmpty) {
            val centerPaint = Paint()
            val showX = pointList[mShowIndex].x.toFloat()
            val showY = pointList[mShowIndex].y.toFloat()
            centerPaint.isAntiAlias = true
            centerPaint.strokeWidth = changeToDp(1f)
            centerPaint.style = Paint.Style.FILL
            centerPaint.color = Color.WHITE
            canvas.drawCircle(showX, showY, changeToDp(6f), centerPaint)
            centerPaint.style = Paint.Style.FILL
            centerPaint.color = ContextCompat.getColor(mContext!!, R.color.colorStroke)
            canvas.drawCircle(showX, showY, changeToDp(3f), centerPaint)
        }
        if (pointX != 0f && pointY != 0f && !mIsEmpty) {
            val paint = Paint()
            paint.color = ContextCompat.getColor(mContext!!, R.color.common_line)
            paint.strokeWidth = changeToDp(1f)
            paint.style = Paint.Style.STROKE
            canvas.drawLine(pointX, startY - changeToDp(5f), pointX, endY, paint)

            paint.style = Paint.Style.FILL
            paint.color = ContextCompat.getColor(mContext!!, R.color.colorStroke)

            canvas.drawCircle(pointX, pointY, changeToDp(6f), paint)
            paint.style = Paint.Style.FILL
            paint.color = Color.WHITE
            canvas.drawCircle(pointX, pointY, changeToDp(3f), paint)
        }
        //画坐标轴
        val lineLength = if (timeList.size < 5) {
            width.toFloat()
        } else {
            maxWidth + changeToDp(5f)
        }
        //画顶部横线
        canvas.drawLine(
            startX - changeToDp(5f),
            startY - changeToDp(5f),
            lineLength,
            startY - changeToDp(5f),
            mLinePint
        )
        //画X轴
        canvas.drawLine(
            startX - changeToDp(5f),
            endY + changeToDp(5f),
            lineLength,
            endY + changeToDp(5f),
            mLinePint
        )

        //画X轴文字
        var startxx = startX
        timeList.forEachIndexed { _, date ->
            canvas.drawText(date, startxx, endY + changeToDp(20f), mTextPint)
            startxx += DATEWIDTH.toInt()
        }
    }

    private fun fillPathColor(canvas: Canvas) {
        val path = Path()
        // Each segment is filled as its own closed shape, from the curve down to the baseline.
        for (i in 0 until pointList.size - 1) {
            path.reset()
            val currentPoint = pointList[i]
            val nextPoint = pointList[i + 1]
            // Skips segments whose two ends both hold 0 or -1, so flat runs at the baseline get no
            // fill.
            if (currentPoint.y == (endY - changeToDp(1f)).toInt() &&
                nextPoint.y == (endY - changeToDp(1f)).toInt()
            ) {
                continue
            }
            val wt = (currentPoint.x + nextPoint.x) / 2
            val point3 = Point()
            val point4 = Point()
            // Shifting the curve down 1.5dp keeps the fill's top edge under the 3dp stroke drawn
            // by drawScrollLine.
            point3.y = currentPoint.y + changeToDp(1.5f).toInt()
            point3.x = wt
            point4.y = nextPoint.y + changeToDp(1.5f).toInt()
            point4.x = wt
            path.moveTo(currentPoint.x.toFloat(), currentPoint.y.toFloat() + changeToDp(1.5f).toInt())
            path.cubicTo(
                point3.x.toFloat(),
                point3.y.toFloat(),
                point4.x.toFloat(),
                point4.y.toFloat(),
                nextPoint.x.toFloat(),
                nextPoint.y.toFloat() + changeToDp(1.5f).toInt()
            )
            path.lineTo(nextPoint.x.toFloat(), endY)
            path.lineTo(currentPoint.x.toFloat(), endY)
            path.close()
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.strokeWidth = changeToDp(3f)
            paint.style = Paint.Style.FILL
            // The gradient runs from white at the baseline to the fill colour at y=0, so higher
            // points get more colour.
            val lg = LinearGradient(
                0f,
                endY,
                0f,
                0f,
                Color.WHITE,
                ContextCompat.getColor(mContext!!, R.color.colorFillAlpha),
                Shader.TileMode.CLAMP
            )
            paint.shader = lg
            canvas.drawPath(path, paint)
        }
    }

    private fun drawScrollLine(canvas: Canvas) {
        for (i in 0 until pointList.size - 1) {
            val currentPoint = pointList[i]
            val nextPoint = pointList[i + 1]
            // Both control points share the midpoint x and take their own endpoint's y. This gives
            // an S-curve that leaves and enters each point horizontally, so the joined segments
            // stay smooth.
            val wt = (currentPoint.x + nextPoint.x) / 2
            val point3 = Point()
            val point4 = Point()
            point3.y = currentPoint.y
            point3.x = wt
            point4.y = nextPoint.y
            point4.x = wt
            val path = Path()
            path.moveTo(currentPoint.x.toFloat(), currentPoint.y.toFloat())
            path.cubicTo(
                point3.x.toFloat(),
                point3.y.toFloat(),
                point4.x.toFloat(),
                point4.y.toFloat(),
                nextPoint.x.toFloat(),
                nextPoint.y.toFloat()
            )
            canvas.drawPath(path, mPint)
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // AT_MOST and EXACTLY both use the size the parent offers.
        var widthSize = if (widthMode == MeasureSpec.AT_MOST) MeasureSpec.getSize(widthMeasureSpec) else 0
        if (widthMode == MeasureSpec.EXACTLY) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec)
        }

        // UNSPECIFIED, as inside a horizontal scroller, sizes the view to its content. For
        // example, 24 labels with an 80dp spacing give 23*80 + 40 + 1 = 1881dp, the half spacing
        // leaving room for the last label.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            if (timeList.size < 5) {
                widthSize = DATEWIDTH.toInt() * 4 + changeToDp(1f).toInt()
            } else {
                widthSize = ((timeList.size - 1) * (DATEWIDTH.toInt()) + (DATEWIDTH / 2)).toInt() + changeToDp(1f)
                    .toInt()
            }
        }

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = if (heightMode == MeasureSpec.AT_MOST) MeasureSpec.getSize(heightMeasureSpec) else 0
        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec)
        }
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            // The height falls back to 100dp.
            heightSize = MAX_VIEW_HEIGHT.toInt()
        }

        setMeasuredDimension(widthSize, heightSize)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val eventX = event!!.x
        //点和数据对不上或者没有数据的时候，就不让点击
        if (pointList.size != dataList.size || mIsEmpty) {
            return super.onTouchEvent(event)
        }

        for (index in pointList.indices) {
            val point = pointList[index]
            val pointL: Float = point.x + changeToDp(10f)
            val pointR: Float = point.x - changeToDp(10f)
            // A point is hit when the touch x lies within 10dp on either side of it. Any event
            // type qualifies, so dragging moves the selection too.
            if (pointL >= eventX && pointR <= eventX) {
                pointX = point.x.toFloat()
                pointY = point.y.toFloat()
                // The listener receives the raw value, which can be -1 for a missing entry.
                onPointClick?.onClick(dataList[index])
                postInvalidate()
            }
        }
        return super.onTouchEvent(event)
    }

    /** 设置数据和数据对应的位置 **/
    fun setData(stepList: List<Int>, mTimeList: List<String>) {
        // The casts require ArrayList arguments and keep the caller's lists rather than copies.
        // The first time label is read below, so mTimeList must not be empty.
        this.dataList = stepList as ArrayList<Int>
        this.timeList = mTimeList as ArrayList<String>

        //重新算点
        pointList.clear()
        pointX = 0f
        pointY = 0f
        isShowToday = false
        mShowIndex = -1
        // Resetting the selection and today's index keeps old markers from pointing into the new
        // data.
        maxValue = 0

        initData()
        //获取当前有没有今天
        if (mTimeList[0].contains("-")) {
            val today = DateUtils.longToDateFormat(System.currentTimeMillis(), "MM-dd")
            var index = 0
            mTimeList.forEach {
                if (it == today) {
                    isShowToday = true
                    mShowIndex = index
                }
                index++
            }
        }
        //重新请求布局
        requestLayout()
    }

    /**
     * Rounds the maximum up to a neat axis top that keeps two significant digits and adds one step
     * above it. For a maximum of 1234 there are 4 digits, so the step is 10^2=100: ceil(12.34)=13,
     * plus 1 gives 14, times 100 gives 1400.
     */
    fun initData() {
        if (dataList.isNotEmpty()) {
            val stepLength: Int = dataList.max()!!.toString().length
            val dataMax = dataList.max()!!.toDouble()
            maxValue = ((ceil(dataMax / 10.0.pow((stepLength - 2).toDouble())) + 1) * 10.0.pow(
                (stepLength - 2).toDouble()
            )).toInt()
            // Pixels per unit, so the axis top lands exactly on startY.
            heightScale = (endY - startY) / maxValue

            initPoint()
            val maxPointF = pointList.maxByOrNull { it.x }!!
            maxWidth = maxPointF.x.toFloat()
        } else {
            // With no data, 24 labels from "00:00" to "23:00" are added to timeList, which can be
            // the list passed to setData.
            for (i in 0..23) {
                val date = if (i < 10) "0${i}" else i.toString()
                timeList.add("$date:00")
            }
            maxWidth = (timeList.size - 1) * DATEWIDTH
        }
    }

    /**
     * 转化成dp,为了适应不同的屏幕
     */
    private fun changeToDp(size: Float): Float {
        // Delegates the dp-to-pixel conversion to CommonUtils.dip2px for the current context.
        return CommonUtils.dip2px(mContext, size).toFloat()
    }

    /**
     * 转化成sp,用来设置字体大小
     */
    private fun changeToSp(size: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size.toFloat(), resources.displayMetrics)
    }

    //点击的接口
    interface OnPointClick {
        /**
         * Receives a touched point's value, or -1 when initPoint finds every value missing.
         */
        fun onClick(step: Int)
        /**
         * Called on every point recalculation with the emptiness flag, the sum of real values and
         * the rounded axis maximum.
         */
        fun onCalculate(mIsEmpty: Boolean, maxStep: Int, maxValue: Int)
    }

    /**
     * Set the listener before setData, because the callbacks fire during initData.
     */
    fun setOnPointClick(onClick: OnPointClick) {
        onPointClick = onClick
    }
}
