/*
 * Bottom-anchored dialog with up to five wheels (year, month, day, hour, minute) that lets the
 * user pick a date or a time and reports the choice to registered listeners. The builder-style
 * setters set style flags, and they must be called before the dialog is shown, because onCreate
 * reads them to decide which wheels to hide and which to fill. Starting values come from
 * setCurrDate, or from the clock when nothing was set. Each wheel's change listener parses its
 * current text into a select field and rebuilds the lists of the wheels below it; calculateDays
 * first writes the month length into the shared day field. On confirm, onClick compares the
 * selection with the present time unless predicted or hour-minute style is on, then passes the
 * parts to the listeners as strings.
 */
package com.veltato.comm.date;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.veltato.comm.R;
import com.veltato.comm.date.wheelview.adapters.AbstractWheelTextAdapter;
import com.veltato.comm.date.wheelview.views.OnWheelChangedListener;
import com.veltato.comm.date.wheelview.views.OnWheelScrollListener;
import com.veltato.comm.date.wheelview.views.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateSelectDialog extends Dialog implements View.OnClickListener {
    /**
     * Zone used by the clock getters. It and mLocale are declared before currentYear and the other
     * current fields, so both are already set when those initializers call the getters.
     */
    private final TimeZone mTimeZone = TimeZone.getTimeZone(TimeZoneUtil.getCurrentTimeZone());
    private final Locale mLocale = Locale.getDefault();
    private ArrayList<String> arry_years = new ArrayList<String>();
    private ArrayList<String> arry_months = new ArrayList<String>();
    private ArrayList<String> arry_days = new ArrayList<String>();
    private ArrayList<String> arry_hours = new ArrayList<String>();
    private ArrayList<String> arry_mins = new ArrayList<String>();
    private Context context;
    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private WheelView wvHour;
    private WheelView wvMin;
    private TextView btnSure;
    private TextView btnCancel;
    /**
     * Upper bounds for the month, day, hour and minute lists. calculateDays rewrites day to the
     * chosen month's length, for example 29 for February of a leap year; the other three stay
     * fixed.
     */
    private int month = 12;
    private int day = 31;
    private int hour = 23;
    private int min = 59;
    /**
     * Read from the clock when the dialog is constructed. setCurrDate replaces them, and
     * setCurrentToBeStartDate copies whatever they hold at the time it is called.
     */
    private int currentYear = getYear();
    private int currentMonth = getMonth();
    private int currentDay = getDay();
    private int currentHour = getHour();
    private int currentMin = getMin();
    private OnDateChooseListener onDateChooseListener;
    private OnDateTimeChooseListener onDateTimeChooseListener;
    private int maxTextSize = 18;
    private int minTextSize = 18;
    /**
     * Set by setCurrDate so that onCreate keeps caller-supplied values instead of resetting them
     * to the present moment.
     */
    private boolean issetdata = false;

    private int visibleItems = 5;

    /**
     * Read only in onCreate. YMD hides hour and minute, HM hides year, month and day, and Y leaves
     * only the year wheel.
     */
    private boolean isStyleYMD = false;
    private boolean isStyleHM = false;
    private boolean isStyleY = false;
    /**
     * When on, the year list runs 20 years past the current year and onClick skips its
     * not-after-now check.
     */
    private boolean isPredictedTime = false;
    /**
     * Values parsed from the wheels' current text by the change listeners, and reported on
     * confirm.
     */
    private int selectYear;
    private int selectMonth;
    private int selectDay;
    private int selectHour;
    private int selectMin;
    /**
     * Adapters used for text lookups. updateNextWheel installs fresh adapters on the wheels
     * without replacing these fields, but every adapter shares the same list object, so
     * getItemText here still reads the rebuilt entries.
     */
    private CalendarTextAdapter mYearAdapter;
    private CalendarTextAdapter mMonthAdapter;
    private CalendarTextAdapter mDaydapter;
    private CalendarTextAdapter mHourAdapter;
    private CalendarTextAdapter mMinAdapter;
    /***
     * 预估时间 ，暂定20年 即原本的年份加20
     */
    private static final int predictedYear = 20;
    /**
     * Lower bounds for the year, month and day lists. In start-by-current mode, the month and day
     * bounds fall back to 1 outside the start year and start month.
     */
    private int mStartYear = 1970;
    private int mStartMonth = 1;
    private int mStartDay = 1;

    /**
     * Also passed to each wheel's setNotifyNow whenever updateNextWheel gives that wheel a new
     * adapter.
     */
    private boolean isStartByCurrentDate = false;

    public DateSelectDialog(Context context) {
        this(context, false);
    }

    public DateSelectDialog(Context context, boolean flag) {
        // flag chooses between two theme resources for the dialog window.
        super(context, flag ? R.style.views_date_dialog_style : R.style.views_reply_input_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.views_timepicker_pop);
        Window win = this.getWindow();
        win.setWindowAnimations(R.style.views_date_select_dialog);
        win.setGravity(Gravity.BOTTOM);

        // Zero decor padding combined with MATCH_PARENT width lets the bottom-anchored dialog span
        // the full screen width.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);

        wvYear = (WheelView) findViewById(R.id.views_year);
        wvMonth = (WheelView) findViewById(R.id.views_month);
        wvDay = (WheelView) findViewById(R.id.views_date);
        wvHour = (WheelView) findViewById(R.id.views_hour);
        wvMin = (WheelView) findViewById(R.id.views_min);

        View wvColon = findViewById(R.id.views_colon);
        View wvYearSymbol = findViewById(R.id.view_year_symbol);
        View wvMonthSymbol = findViewById(R.id.view_month_symbol);
        // Visibility follows the style flags. A hidden wheel may still be filled and wired further
        // down.
        if (isStyleYMD || isStyleY) {
            wvHour.setVisibility(View.GONE);
            wvMin.setVisibility(View.GONE);
            wvColon.setVisibility(View.GONE);
        }
        if (isStyleHM) {
            wvYear.setVisibility(View.GONE);
            wvMonth.setVisibility(View.GONE);
            wvDay.setVisibility(View.GONE);
            wvYearSymbol.setVisibility(View.GONE);
            wvMonthSymbol.setVisibility(View.GONE);
        }
        if (isStyleY) {
            wvMonth.setVisibility(View.GONE);
            wvDay.setVisibility(View.GONE);
            wvYearSymbol.setVisibility(View.GONE);
            wvMonthSymbol.setVisibility(View.GONE);
        }
        TextView tvTitle = (TextView) findViewById(R.id.views_title_text);
        tvTitle.setText(getContext().getString(R.string.views_text_select_time));
        btnSure = (TextView) findViewById(R.id.id_right_ok_text);
        btnCancel = (TextView) findViewById(R.id.views_left_cancel_text);
        btnCancel.setText(getContext().getString(R.string.common_cancel));
        btnSure.setText(getContext().getString(R.string.common_complete));
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Without a prior setCurrDate, both the current and the selected values are reset to the
        // present moment here.
        if (!issetdata) {
            updateCurrDate();
        }

        //-- 初始化 各个wheelView --//

        if (!(isStyleY)) {
            //月
            initMonths(month);
            // getMonthIndex also leaves day at the current month's length through calculateDays.
            // When called with currentMonth, its loop returns 0 at once.
            int select = getMonthIndex(currentMonth);
            mMonthAdapter = new CalendarTextAdapter(context, arry_months,
                    select, maxTextSize, minTextSize);
            // Position is the offset from mStartMonth. The year block below builds this wheel
            // again whenever the year wheel is in use.
            initCommWheel(wvMonth, mMonthAdapter, currentMonth - mStartMonth);
            //天
            initDays(day);
            mDaydapter = new CalendarTextAdapter(context, arry_days,
                    currentDay - 1, maxTextSize, minTextSize);
            // Offset from mStartDay: day 10 with the default start of 1 gives item 9.
            initCommWheel(wvDay, mDaydapter, currentDay - mStartDay);

            //小时
            initHours(hour);
            mHourAdapter = new CalendarTextAdapter(context, arry_hours,
                    currentHour, maxTextSize, minTextSize);
            // Hour and minute lists start at 00, so the value itself is the wheel position.
            initCommWheel(wvHour, mHourAdapter, currentHour);

            //分钟
            initMins(min);
            mMinAdapter = new CalendarTextAdapter(context, arry_mins,
                    currentMin, maxTextSize, minTextSize);
            initCommWheel(wvMin, mMinAdapter, currentMin);
        }
        //年
        if (!(isStyleHM)) {
            initYears();
            // Counts from mStartYear: 1975 with the default start of 1970 is item 5.
            int select = getYearIndex(currentYear);
            mYearAdapter = new CalendarTextAdapter(context, arry_years,
                    select, maxTextSize, minTextSize);
            initCommWheel(wvYear, mYearAdapter, select);

            //月
            initMonths(month);
            select = getMonthIndex(currentMonth);
            mMonthAdapter = new CalendarTextAdapter(context, arry_months,
                    select, maxTextSize, minTextSize);
            // Here the position is the offset from the first entry actually in the list: a list
            // starting at "05" with month 7 gives item 2.
            initCommWheel(wvMonth, mMonthAdapter, currentMonth - Integer.parseInt(arry_months.get(0)));

            //天
            initDays(day);
            mDaydapter = new CalendarTextAdapter(context, arry_days,
                    currentDay - 1, maxTextSize, minTextSize);
            // Same rule for days, measured from the first listed day.
            initCommWheel(wvDay, mDaydapter, currentDay - Integer.parseInt(arry_days.get(0)));
        }

        //-- 初始化 监听 --//
        //年
        if (!isStyleHM) {
            //年滚动
            wvYear.addChangingListener(new OnWheelChangedListener() {
                // Year change cascades down the wheels. The month list is rebuilt first, since its
                // lower bound depends on selectYear; the month is then re-read, and days, hours
                // and minutes are rebuilt after it.
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    selectYear = setWheelTextSize(mYearAdapter, wheel);
                    //月
                    initMonths(month);
                    updateNextWheel(wvMonth, mMonthAdapter, arry_months);
                    // Clamps the old month position to the new list: item 11 becomes item 7 when
                    // the list shrinks to "05".."12" (8 entries).
                    int aa = wvMonth.getCurrentItem();
                    if (aa > arry_months.size() - 1) {
                        aa = arry_months.size() - 1;
                    }
                    // The month is read from the item text, not the position, because the list may
                    // no longer start at 01.
                    String month_str = mMonthAdapter.getItemText(aa).toString();
                    selectMonth = Integer.parseInt(month_str);
                    //天
                    calculateDays(selectYear, selectMonth);
                    initDays(day);
                    updateNextWheel(wvDay, mDaydapter, arry_days);
                    //小时
                    initHours(hour);
                    updateNextWheel(wvHour, mHourAdapter, arry_hours);
                    //分钟
                    initMins(min);
                    updateNextWheel(wvMin, mMinAdapter, arry_mins);
                }
            });
            // Scroll listeners only re-apply text sizing once the wheel settles; the parsed value
            // is discarded.
            wvYear.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                }

                public void onScrollingFinished(WheelView wheel) {
                    setWheelTextSize(mYearAdapter, wheel);
                }
            });

            //月滚动
            wvMonth.addChangingListener(new OnWheelChangedListener() {
                // Month change recomputes the day count for the selected year before the day list
                // is rebuilt, then refreshes hours and minutes.
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    selectMonth = setWheelTextSize(mMonthAdapter, wheel);
                    //天
                    calculateDays(selectYear, selectMonth);
                    initDays(day);
                    updateNextWheel(wvDay, mDaydapter, arry_days);
                    //小时
                    initHours(hour);
                    updateNextWheel(wvHour, mHourAdapter, arry_hours);
                    //分钟
                    initMins(min);
                    updateNextWheel(wvMin, mMinAdapter, arry_mins);
                }
            });
            wvMonth.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                }

                public void onScrollingFinished(WheelView wheel) {
                    setWheelTextSize(mMonthAdapter, wheel);
                }
            });

            //日滚动
            wvDay.addChangingListener(new OnWheelChangedListener() {
                // Day change rebuilds only the hour and minute wheels, because the day bounds
                // depend on year and month alone.
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    selectDay = setWheelTextSize(mDaydapter, wheel);
                    //小时
                    initHours(hour);
                    updateNextWheel(wvHour, mHourAdapter, arry_hours);
                    //分钟
                    initMins(min);
                    updateNextWheel(wvMin, mMinAdapter, arry_mins);
                }
            });
            wvDay.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                }

                public void onScrollingFinished(WheelView wheel) {
                    setWheelTextSize(mDaydapter, wheel);
                }
            });
        }
        if (!isStyleYMD) {
            //小时滚动
            wvHour.addChangingListener(new OnWheelChangedListener() {
                // Hour change rebuilds only minutes, whose list is always 00..59.
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    selectHour = setWheelTextSize(mHourAdapter, wheel);
                    initMins(min);
                    updateNextWheel(wvMin, mMinAdapter, arry_mins);
                }
            });
            wvHour.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                }

                public void onScrollingFinished(WheelView wheel) {
                    setWheelTextSize(mHourAdapter, wheel);
                }
            });


            //分钟滚动
            wvMin.addChangingListener(new OnWheelChangedListener() {
                // The minute is the last wheel, so its listener only records the value.
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    selectMin = setWheelTextSize(mMinAdapter, wheel);
                }
            });
            wvMin.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                }

                public void onScrollingFinished(WheelView wheel) {
                    setWheelTextSize(mMinAdapter, wheel);
                }
            });
        }
        // These listeners follow the same cascades as those above, and are added whenever the
        // year-only style is off.
        if (!isStyleY) {
            //月滚动
            wvMonth.addChangingListener(new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    selectMonth = setWheelTextSize(mMonthAdapter, wheel);
                    //天
                    calculateDays(selectYear, selectMonth);
                    initDays(day);
                    updateNextWheel(wvDay, mDaydapter, arry_days);
                    //小时
                    initHours(hour);
                    updateNextWheel(wvHour, mHourAdapter, arry_hours);
                    //分钟
                    initMins(min);
                    updateNextWheel(wvMin, mMinAdapter, arry_mins);
                }
            });
            wvMonth.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                }

                public void onScrollingFinished(WheelView wheel) {
                    setWheelTextSize(mMonthAdapter, wheel);
                }
            });

            //日滚动
            wvDay.addChangingListener(new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    selectDay = setWheelTextSize(mDaydapter, wheel);
                    //小时
                    initHours(hour);
                    updateNextWheel(wvHour, mHourAdapter, arry_hours);
                    //分钟
                    initMins(min);
                    updateNextWheel(wvMin, mMinAdapter, arry_mins);
                }
            });
            wvDay.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                }

                public void onScrollingFinished(WheelView wheel) {
                    setWheelTextSize(mDaydapter, wheel);
                }
            });

            //小时滚动
            wvHour.addChangingListener(new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    selectHour = setWheelTextSize(mHourAdapter, wheel);
                    initMins(min);
                    updateNextWheel(wvMin, mMinAdapter, arry_mins);
                }
            });
            wvHour.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                }

                public void onScrollingFinished(WheelView wheel) {
                    setWheelTextSize(mHourAdapter, wheel);
                }
            });


            //分钟滚动
            wvMin.addChangingListener(new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    selectMin = setWheelTextSize(mMinAdapter, wheel);
                }
            });
            wvMin.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                }

                public void onScrollingFinished(WheelView wheel) {
                    setWheelTextSize(mMinAdapter, wheel);
                }
            });
        }
    }

    /**
     * 更新选择时间
     *
     * @param selectDate yyyy-MM-dd
     */
    public void updateSelectWheel(String selectDate) {
        String format = "yyyy-MM-dd HH:mm:ss";
        // Midnight is appended so the text matches the full pattern. The seconds returned are
        // scaled back to milliseconds; a parse failure yields 0, the epoch instant.
        Long selectDateMillis = date2TimeStamp2(selectDate + " 00:00:00", format)*1000;
        Calendar selectedCalendar = new GregorianCalendar();
        selectedCalendar.setTime(new Date(selectDateMillis));
        int selectedYear = selectedCalendar.get(Calendar.YEAR);
        int selectedMonth = selectedCalendar.get(Calendar.MONTH);
        int selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, hence +1. setCurrDate also moves the select fields to this
        // day at 00:00.
        setCurrDate(selectedYear, selectedMonth + 1, selectedDay, 0, 0);
        //选择好设置到当前
        int index = getYearIndex(selectedYear);
        //年
        wvYear.setCurrentItem(index);

        //月
        calculateDays(selectYear, selectedMonth + 1);
        // selectYear now holds the parsed year. The zero-based month and day-1 equal wheel
        // positions when the lists start at 01: March (MONTH 2) becomes item 2, and day 15 becomes
        // item 14.
        wvMonth.setCurrentItem(selectedMonth);

        //日
        wvDay.setCurrentItem(selectedDay - 1);
    }

    /**
     * Parses with the default locale and zone and returns whole seconds. Any exception, including
     * one from a null or mismatched string, is printed, and the method returns 0.
     */
    private long date2TimeStamp2(String date, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(date).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Shared setup for every wheel. currItem is a position in the adapter's list, not the value
     * shown.
     */
    private void initCommWheel(WheelView wheelView, CalendarTextAdapter mAdapter, int currItem) {
        wheelView.setCyclic(true);//可循环滚动
        wheelView.setVisibleItems(visibleItems);//设置显示行数
        wheelView.setViewAdapter(mAdapter);
        wheelView.setCurrentItem(currItem);
    }

    /**
     * Rebuilds a wheel after its list was refilled. It keeps the previous position, clamped to the
     * last entry: day item 30 becomes 27 when February has 28 days. The new adapter stays local,
     * so the caller's adapter field is left as it was.
     */
    private void updateNextWheel(WheelView wheelView, CalendarTextAdapter adapter, ArrayList<String> arry) {
        int index = wheelView.getCurrentItem();
        if (index > arry.size() - 1) {
            index = arry.size() - 1;
        }
        adapter = new CalendarTextAdapter(context, arry, index,
                maxTextSize, minTextSize);
        wheelView.setNotifyNow(isStartByCurrentDate);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(index);
    }

    /**
     * Returns the numeric value of the wheel's current item and enlarges the matching visible
     * text. In year-only style, the 年 suffix added by initYears is stripped first, so "2000年"
     * yields 2000.
     */
    private int setWheelTextSize(CalendarTextAdapter adapter, WheelView wheel) {
        String curText = (String) adapter.getItemText(wheel.getCurrentItem());
        if (isStyleY) {
            curText = curText.replace("年", "");
        }
        setTextviewSize(curText, adapter);
        return Integer.parseInt(curText);
    }

    /**
     * Rows shown per wheel, read in initCommWheel, so set it before the dialog is shown.
     */
    public DateSelectDialog setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        return this;
    }

    /**
     * 设置显示年月日样式
     */
    public DateSelectDialog setStyleYMD() {
        this.isStyleYMD = true;
        return this;
    }

    /**
     * 设置显示时分样式
     */
    public DateSelectDialog setStyleHM() {
        this.isStyleHM = true;
        return this;
    }

    /**
     * 设置显示 年份 样式
     */
    public DateSelectDialog setStyleY() {
        this.isStyleY = true;
        return this;
    }

    /**
     * 设置预估时间日期
     */
    public DateSelectDialog setStylePredicted() {
        this.isPredictedTime = true;
        return this;
    }

    /**
     * 以当前日期作为起始日期
     */
    public DateSelectDialog setCurrentToBeStartDate() {
        // Copies the current fields as they are at this call, so a later setCurrDate does not move
        // the start bound.
        mStartYear = currentYear;
        mStartMonth = currentMonth;
        mStartDay = currentDay;
        isStartByCurrentDate = true;
        return this;
    }

    private void initYears() {
        // Appends from mStartYear to the current year, plus 20 when predicted. With the default
        // start of 1970 and a current year 40 later, the list holds 41 entries.
        int startYear = currentYear;
        int endYear = startYear + (isPredictedTime ? predictedYear : 0);
        for (int i = mStartYear; i <= endYear; i++) {
            if (isStyleY) {
                arry_years.add(String.valueOf(i) + "年");
            } else {
                arry_years.add(String.valueOf(i));
            }
        }
    }

    private void initMonths(int month) {
        // Refilled in place so that adapters holding this list see the change. In start-by-current
        // mode with start month 5, it gives "05".."12" in the start year and "01".."12" in any
        // other year.
        arry_months.clear();
        int min = mStartMonth;
        if (isStartByCurrentDate && (selectYear != mStartYear)) {
            min = 1;
        }
        for (int i = min; i <= month; i++) {
            arry_months.add(String.format("%02d", i));
        }
    }

    private void initDays(int day) {
        // Same rule for days: the bound resets to 1 when either the year or the month differs from
        // the start. The upper bound is the day value last set by calculateDays.
        arry_days.clear();
        int min = mStartDay;
        if (isStartByCurrentDate && ((selectYear != mStartYear) || (selectMonth != mStartMonth))) {
            min = 1;
        }
        for (int i = min; i <= day; i++) {
            arry_days.add(String.format("%02d", i));
        }
    }

    private void initHours(int hour) {
        // Always 24 entries, "00".."23", since hour stays 23.
        arry_hours.clear();
        for (int i = 0; i <= hour; i++) {
            arry_hours.add(String.format("%02d", i));
        }
    }

    private void initMins(int min) {
        // Always 60 entries, "00".."59".
        arry_mins.clear();
        for (int i = 0; i <= min; i++) {
            arry_mins.add(String.format("%02d", i));
        }
    }

    /**
     * Called on confirm with year, month and day. It can be set alongside the date-time listener,
     * and both are then invoked.
     */
    public void setDateChooseListener(OnDateChooseListener onDateChooseListener) {
        this.onDateChooseListener = onDateChooseListener;
    }

    public void setOnDateTimeChooseListener(OnDateTimeChooseListener onDateTimeChooseListener) {
        this.onDateTimeChooseListener = onDateTimeChooseListener;
    }

    public interface OnDateChooseListener {
        void onChoose(String year, String month, String day);
    }

    public interface OnDateTimeChooseListener {
        void onChoose(String year, String month, String day, String hour, String min);
    }

    /**
     * Confirm validates and notifies but does not dismiss the dialog. Any other click among the
     * registered views, which here is only cancel, dismisses it.
     */
    @Override
    public void onClick(View mView) {
        if (mView == btnSure) {
            if (!isPredictedTime && !isStyleHM) {
                //选择的日期不能大于当前时间
                int nowYear = getYear();
                int nowMonth = getMonth();
                int nowDay = getDay();
                int nowHour = getHour();
                int nowMin = getMin();
                // Compares field by field in the order year, month, day, hour, minute against the
                // clock at click time. A later selection shows a toast and leaves the dialog open.
                if (selectYear > nowYear || (selectYear == nowYear && (selectMonth > nowMonth))
                        || (selectYear == nowYear && (selectMonth == nowMonth) && (selectDay > nowDay))
                        || (selectYear == nowYear && (selectMonth == nowMonth) && (selectDay == nowDay) && selectHour > nowHour)
                        || (selectYear == nowYear && (selectMonth == nowMonth) && (selectDay == nowDay) && selectHour == nowHour && selectMin > nowMin)) {
                    Toast.makeText(context, getContext().getString(R.string.date_end_cant_after_today), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if (onDateChooseListener != null) {
                // Values are unpadded, so month 3 is sent as "3"; addZero can pad them.
                onDateChooseListener.onChoose("" + selectYear, "" + selectMonth, "" + selectDay);
            }
            if (onDateTimeChooseListener != null) {
                onDateTimeChooseListener.onChoose("" + selectYear, "" + selectMonth, "" + selectDay
                        , "" + selectHour, "" + selectMin);
            }
        } else {
            dismiss();
        }
    }


    public String addZero(String oo) {
        // Pads values under 10 to two digits: "7" becomes "07", and "007" is reformatted to "07".
        // Values of 10 or more are returned unchanged, and non-numeric text throws
        // NumberFormatException.
        if (Integer.parseInt(oo) < 10) {
            if (!oo.startsWith("0")) {
                oo = "0" + oo;
            } else {
                oo = String.format("%02d", Integer.parseInt(oo));
            }
        }
        return oo;
    }

    /**
     * 获取月的最后一天
     */
    public static int getMonthLastDay(int year, int month) {
        // month is zero-based, as Calendar.MONTH expects. Rolling day 1 back by one wraps within
        // the same month to its last day, so month 1 in a leap year gives 29.
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month);
        a.set(Calendar.DATE, 1);
        a.roll(Calendar.DATE, -1);
        int maxDate = a.get(Calendar.DATE);
        return maxDate;
    }

    /**
     * 设置文字大小
     */
    public void setTextviewSize(String curriteItemText, CalendarTextAdapter
            adapter) {
        // Compares each cached item view's text, with the adapter's type text removed, against the
        // selected text. The match gets maxTextSize and every other view gets minTextSize.
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        synchronized (this) {
            for (int i = 0; i < size; i++) {
                TextView textvew = (TextView) arrayList.get(i);
                currentText = textvew.getText().toString().replace(adapter.getType(), "");
                if (curriteItemText.equals(currentText)) {
                    textvew.setTextSize(maxTextSize);
                } else {
                    textvew.setTextSize(minTextSize);
                }
            }
        }
    }

    public int getYear() {
        // Each getter builds a fresh Calendar in mTimeZone, so the value reflects the moment of
        // the call.
        return Calendar.getInstance(mTimeZone, mLocale).get(Calendar.YEAR);
    }

    public int getMonth() {
        // +1 turns Calendar's zero-based month into 1..12.
        return Calendar.getInstance(mTimeZone, mLocale).get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return Calendar.getInstance(mTimeZone, mLocale).get(Calendar.DATE);
    }

    public int getHour() {
        return Calendar.getInstance(mTimeZone, mLocale).get(Calendar.HOUR_OF_DAY);
    }

    public int getMin() {
        return Calendar.getInstance(mTimeZone, mLocale).get(Calendar.MINUTE);
    }

    public String getNextDay(int l) {
        // Uses the default time zone rather than mTimeZone; l = -1 gives yesterday. Returns an
        // empty string if formatting throws.
        Date date = new Date();
        String myDate = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        try {
            calendar.add(Calendar.DATE, l);//按天数偏移日期，负数向前，正数向后
            myDate = simpleDateFormat.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myDate;
    }

    public void updateCurrDate() {
        setCurrDate(getYear(), getMonth(), getDay(), getHour(), getMin());
    }

    public void setCurrDate(int currYear, int currMonth, int currDay, int currHour, int currMin) {
        // Sets both the initial wheel values and the selection, so confirming without scrolling
        // reports exactly these values. calculateDays then sizes the day bound for this month.
        currentYear = currYear;
        currentMonth = currMonth;
        currentDay = currDay;
        currentHour = currHour;
        currentMin = currMin;
        selectYear = currentYear;
        selectMonth = currentMonth;
        selectDay = currentDay;
        selectHour = currentHour;
        selectMin = currentMin;
        issetdata = true;
        calculateDays(currYear, currMonth);
    }

    public int getYearIndex(int currYear) {
        // Walks the same range that initYears builds. A year outside that range returns the range
        // length, one past the last item.
        int startYear = currentYear;
        int endYear = startYear + (isPredictedTime ? predictedYear : 0);
        int index = 0;
        for (int i = mStartYear; i <= endYear; i++) {
            if (i == currYear) {
                return index;
            }
            index++;
        }
        return index;
    }

    public int getMonthIndex(int currMonth) {
        // Side effect: day is set to the length of currMonth in selectYear.
        calculateDays(selectYear, currMonth);
        int index = 0;
        int min = currentMonth;
        for (int i = min; i < month; i++) {
            if (currMonth == i) {
                return index;
            }
            index++;
        }
        return index;
    }

    /**
     * 计算指定年月的最大天数
     *
     * @param yr yyyy
     * @param m  01-12
     */
    public void calculateDays(int yr, int m) {
        int i;
        boolean flag = false;
        // Gregorian leap rule: 2000 is a leap year because it divides by 400, while 1900 is not,
        // since it divides by 100 but not by 400.
        flag = ((yr % 4 == 0) && !(yr % 100 == 0)) || (yr % 400 == 0);
        for (i = 1; i <= 12; i++) {
            // A month outside 1..12 leaves day unchanged.
            switch (m) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    day = 31;
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    day = 30;
                    break;
                case 2:
                    if (flag)
                        day = 29;
                    else
                        day = 28;
                    break;
            }
        }
    }

    /**
     * 得到偏移后的选择项
     *
     * @param total   可以选择的总数
     * @param current 当前选择的项
     * @param offset  选择项的偏移量
     * @return 偏移后的选择项
     */
    private int getPosition(int total, int current, int offset) {
        // Wraps an offset position back into the list. With total 5, current 4 and offset 1, the
        // position 5 becomes 0; with current 0 and offset -1, the position -1 becomes 3.
        int position = current + offset;
        if (position < 0) {
            position += total - 1;
        } else if (position > total - 1) {
            position -= total;
        }
        return position;
    }

    /**
     * Text adapter over one of the dialog's string lists. It keeps the list reference, so
     * refilling that list changes what the wheel shows.
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {
        private ArrayList<String> list;

        private CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem,
                                    int maxsize, int minsize) {
            // Passes the starting item and both text sizes to the base adapter, and binds the item
            // text to views_tempValue in the views_item_year layout.
            super(context, R.layout.views_item_year, 0, currentItem, maxsize, minsize);
            setItemTextResource(R.id.views_tempValue);
            this.list = list;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        public CharSequence getItemText(int index) {
            return list.get(index) + "";
        }

        /**
         * Replaces the list reference; getItemsCount and getItemText then follow the new list.
         */
        public void setItems(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public void setCurrentIndex(int currentIndex) {
            super.setCurrentIndex(currentIndex);
        }
    }
}
