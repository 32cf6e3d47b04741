/*
 * Displays a step chart with a step readout, a date label and a label for the chart's maximum, all
 * inflated from one layout. setData turns a list of Step records into integer values and axis
 * labels and passes them to the ChartView. The chart then reports back through OnPointClick:
 * onCalculate fills the readout and the maximum label, and onClick shows the tapped point's value
 * or the no-data state. showStep and noData both restyle the same readout TextView, so whichever
 * runs last decides how it looks. Taps on the date label go to the listener set with
 * setOnDataClick, if there is one.
 */
package com.veltato.pet.owner.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fennovel.basesevice.utils.DateUtils
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.resp.Step

class SportChartView(context: Context?,
                     attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * The !! throws if the view is built with a null context; every resource lookup below uses
     * this reference.
     */
    private val mContext: Context = context!!
    private lateinit var mChartView: ChartView
    private lateinit var mStepView: TextView
    private lateinit var mDateView: TextView
    private lateinit var mMaxStepView: TextView
    /**
     * Holds the last maximum the chart reported, and stays -1 until onCalculate first runs.
     */
    private var maxValue = -1

    init {
        initView()
    }

    private fun initView() {
        // Passing this with true adds the inflated views as children of this LinearLayout, so the
        // lookups below search that tree.
        val view = LayoutInflater.from(mContext).inflate(R.layout.view_sports_chart, this, true)

        mChartView = view.findViewById(R.id.chartView)
        mStepView = view.findViewById(R.id.tv_steps)
        mDateView = view.findViewById(R.id.tv_date)
        mMaxStepView = view.findViewById(R.id.tv_max_step)
        mMaxStepView.textAlignment = TEXT_ALIGNMENT_CENTER

        mChartView.setOnPointClick(object : ChartView.OnPointClick {
            // The readout shows maxStep. The maximum label shows mMaxValue only for a non-empty
            // chart, and INVISIBLE keeps its space in the layout.
            override fun onCalculate(mIsEmpty: Boolean, maxStep: Int, mMaxValue: Int) {
                showStep(maxStep)
                maxValue = mMaxValue
                if (!mIsEmpty) {
                    mMaxStepView.text = maxValue.toString()
                    mMaxStepView.visibility = View.VISIBLE
                } else {
                    mMaxStepView.visibility = View.INVISIBLE
                }
            }

            override fun onClick(step: Int) {
                // setData stores -1 for a Step whose exercise is null, so tapping such a point
                // shows the no-data state instead of "-1 步".
                if (step == -1) {
                    noData()
                } else {
                    showStep(step)
                }
            }
        })

        mDateView.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (onDateClick != null) {
                    onDateClick?.onDateClick()
                }
            }

        })
    }

    private fun showStep(step: Int) {
        mStepView.visibility = View.VISIBLE
        mStepView.background = mContext.resources.getDrawable(R.drawable.bg_chart_have_data)
        mStepView.setTextColor(mContext.resources.getColor(R.color.colorFill))
        mStepView.text = "$step 步"
    }

    /**
     * Types 1 and 2 label each point with its hour, so hour 7 becomes "07:00". Types 3 and 4 label
     * it with recordDate as MM-dd. Any other type adds no labels, so info can be shorter than
     * values. An empty list leaves the chart and the date label unchanged.
     */
    fun setData(date: String, type: Int, dataList: List<Step>) {
        if (dataList.isEmpty()) {
            noData()
        } else {
            val values = ArrayList<Int>()
            val info = ArrayList<String>()

            for (step in dataList) {
                values.add(step.exercise ?: -1)

                // 1, 2: hourly labels; 3, 4: date labels
                when (type) {
                    1, 2 ->
                        info.add((if (step.hour < 10) "0" + step.hour else step.hour.toString()) + ":00")
                    3, 4 ->
                        info.add(DateUtils.longToDateFormat(step.recordDate, "MM-dd"))
                }
            }
            mDateView.text = date
            // The readout stays hidden until the chart calls back through onCalculate or onClick.
            mStepView.visibility = View.INVISIBLE
            mChartView.setData(values, info)
        }

    }

    fun noData() {
        mStepView.background = mContext.resources.getDrawable(R.drawable.bg_chart_no_data)
        mStepView.setTextColor(mContext.resources.getColor(R.color.colorNoData))
        mStepView.visibility = View.VISIBLE
        mStepView.text = "暂无数据"
    }

    private var onDateClick: OnDataClick? = null

    interface OnDataClick {
        fun onDateClick()
    }

    fun setOnDataClick(onClick: OnDataClick) {
        this.onDateClick = onClick
    }
}
