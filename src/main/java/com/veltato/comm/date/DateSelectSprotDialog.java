/*
 * Shows a bottom-anchored dialog where the user picks a start date and an end date on year, month
 * and day wheels, plus hour and minute wheels unless a style hides them. Builder-style setters
 * must run before show(), because onCreate reads them once to build the lists, adapters, wheels
 * and listeners. Changing an upper wheel rebuilds the lists of every wheel below it. When a date
 * wheel stops scrolling, the date is written as yyyy-MM-dd into whichever of the start or end
 * texts is active. Tapping a text moves the wheels to its date, and confirming hands both texts to
 * the listener.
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
import android.widget.FrameLayout;
import android.widget.TextView;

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

/**
 * Holds the wheel lists, the selected values and the start/end mode as instance state, shared by
 * onCreate's listeners and the helper methods.
 */
public class DateSelectSprotDialog extends Dialog implements View.OnClickListener {
    /**
     * Years added past the current year in the year list and in getYearIndex's scan when the
     * predicted style is on, e.g. 2024 gives a last year of 2044.
     */
    private static final int predictedYear = 20;
    /**
     * Declared before the current* fields because their initializers call getYear() and the other
     * getters, which read mTimeZone and mLocale; field initializers run in order, so moving these
     * below would leave them null there.
     */
    private final TimeZone mTimeZone = TimeZone.getTimeZone(TimeZoneUtil.getCurrentTimeZone());
    private final Locale mLocale = Locale.getDefault();
    /**
     * These lists are only cleared and refilled, never reassigned, so the adapters kept in the
     * m*Adapter fields still read the current contents after updateNextWheel gives a wheel a new
     * adapter over the same list.
     */
    private ArrayList<String> arry_years = new ArrayList<String>();
    private ArrayList<String> arry_months = new ArrayList<String>();
    private ArrayList<String> arry_days = new ArrayList<String>();
    private ArrayList<String> arry_hours = new ArrayList<String>();
    private ArrayList<String> arry_mins = new ArrayList<String>();
    private CalendarTextAdapter mYearAdapter;
    private CalendarTextAdapter mMonthAdapter;
    private CalendarTextAdapter mDaydapter;
    private CalendarTextAdapter mHourAdapter;
    private CalendarTextAdapter mMinAdapter;
    private Context context;
    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private WheelView wvHour;
    private WheelView wvMin;
    private TextView btnSure;
    private TextView btnCancel;
    private TextView mStartTime;
    private TextView mEndTime;
    private View mStartLine;
    private View mEndLine;

    /**
     * Kept in step with the wheels by the change listeners; initMonths and initDays compare
     * selectYear and selectMonth with the start date to decide where their lists begin.
     */
    private int selectYear; //选择后的年
    private int selectMonth; //选择后月
    private int selectDay;  //选择后天
    private int selectHour;  //选择后小时
    private int selectMin;  //选择后分钟

    /**
     * Inclusive upper bounds for the month, hour and minute lists; day is the only one that
     * changes, rewritten by calculateDays to the selected month's length before each initDays
     * call.
     */
    private int month = 12;  //最大月
    private int day = 31;   //最大天
    private int hour = 23;
    private int min = 59;

    /**
     * Initial wheel positions, read from the device clock at construction and replaced by
     * setCurrDate; setCurrentToBeStartDate copies whatever these hold at that call.
     */
    private int currentYear = getYear(); //当前年
    private int currentMonth = getMonth();//当前月
    private int currentDay = getDay(); //当前天
    private int currentHour = getHour(); //当前小时
    private int currentMin = getMin(); //当前分钟
    //字体大小
    private int maxTextSize = 18;
    /**
     * setTextviewSize gives the selected item maxTextSize and the rest minTextSize; with both at
     * 18 every item ends up the same size.
     */
    private int minTextSize = 18;

    /**
     * Set by setCurrDate; while it is still false, onCreate calls updateCurrDate to fill in the
     * device date and both date texts.
     */
    private boolean issetdata = false;

    private OnDateChooseListener onDateChooseListener;
    /**
     * True while the start text is active: date-wheel scrolls then write to mStartTime, otherwise
     * to mEndTime. Only taps on the two texts toggle it.
     */
    private boolean mStartTimeChekck = true;

    private int visibleItems = 5;  //显示内容

    private boolean isStyleYMD = false;  //只显示年月日
    private boolean isStyleHM = false;  //只显示时分
    private boolean isPredictedTime = false;//预测的time
    /**
     * With this on, the start year's month list and the start month's day list begin at the start
     * date instead of 1.
     */
    private boolean isStartByCurrentDate = false;//开始时间设置为当前日期

    //以当前日期为开始日期，默认开始日期是1970年1月1日
    private int mStartYear = 1970;
    /**
     * Outside start-by-current mode mStartMonth and mStartDay stay 1, so full months and days are
     * listed and only mStartYear bounds the year list.
     */
    private int mStartMonth = 1;
    private int mStartDay = 1;

    /**
     * The views are bound only in onCreate, so methods that touch them, such as updateCurrDate and
     * the tap handlers, work only after the dialog has been shown.
     */
    public DateSelectSprotDialog(Context context) {
        super(context, R.style.views_date_dialog_style);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.views_timepicker_sport_pop);
        // Pins the dialog to the bottom edge with no decor padding, at full width and with its
        // height following the content.
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        wvYear = (WheelView) findViewById(R.id.views_year);
        wvMonth = (WheelView) findViewById(R.id.views_month);
        wvDay = (WheelView) findViewById(R.id.views_date);
        wvHour = (WheelView) findViewById(R.id.views_hour);
        wvMin = (WheelView) findViewById(R.id.views_min);
        View wvColon = findViewById(R.id.views_colon);
        View wvYearSymbol = findViewById(R.id.view_year_symbol);
        View wvMonthSymbol = findViewById(R.id.view_month_symbol);

        mStartTime = (TextView) findViewById(R.id.start_time);
        mEndTime = (TextView) findViewById(R.id.end_time);
        mStartLine = findViewById(R.id.stat_line);
        mEndLine = findViewById(R.id.end_line);

        // Hidden wheels also get no adapters or listeners in the blocks below, so setStyleYMD and
        // setStyleHM must be called before show().
        if (isStyleYMD) {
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

        TextView txtTitle = (TextView) findViewById(R.id.views_title_text);
        txtTitle.setText(getContext().getString(R.string.views_text_select_time));
        btnSure = (TextView) findViewById(R.id.id_right_ok_text);
        btnCancel = (TextView) findViewById(R.id.views_left_cancel_text);
        btnCancel.setText(getContext().getString(R.string.common_cancel));
        btnSure.setText(getContext().getString(R.string.common_complete));


        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        setOnClickListener();

        // Must follow the findViewById calls, because updateCurrDate writes to mStartTime and
        // mEndTime; it also sets selectYear and selectMonth, which initMonths and initDays read
        // next.
        if (!issetdata) {
            updateCurrDate();
        }

        if (!isStyleHM) {
            initYears();
            // The year list runs from mStartYear, so the index is an offset from it: a start of
            // 1970 and the year 2024 give 54.
            int yearPosition = getYearIndex(currentYear);
            mYearAdapter = new CalendarTextAdapter(context, arry_years, yearPosition, maxTextSize, minTextSize);
            initCommWheel(wvYear, mYearAdapter, yearPosition);

            initMonths(month);
            // getMonthIndex scans from this.currentMonth, so passing currentMonth returns 0; the
            // wheel itself is positioned by the offset on the next line. The call also resets day
            // through calculateDays.
            int monthPosition = getMonthIndex(currentMonth);
            mMonthAdapter = new CalendarTextAdapter(context, arry_months, monthPosition, maxTextSize, minTextSize);
            // The index is the offset from the first listed month. For example, a list starting
            // at "03" and current month 5 give index 2.
            initCommWheel(wvMonth, mMonthAdapter, currentMonth - Integer.parseInt(arry_months.get(0)));

            // day was set by calculateDays for the selected year and month, so the list ends at
            // that month's length, e.g. 29 for February 2024.
            initDays(day);
            mDaydapter = new CalendarTextAdapter(context, arry_days, currentDay - 1, maxTextSize, minTextSize);
            // The wheel index is the offset from the first listed day: a list starting at 07 with
            // current day 10 gives 3; with the usual 01 start it equals currentDay - 1, the
            // adapter's item.
            initCommWheel(wvDay, mDaydapter, currentDay - Integer.parseInt(arry_days.get(0)));
        }

        if (!isStyleYMD) {
            // Hours and minutes always start at 00, so each current value is also its index, e.g.
            // 14:05 gives positions 14 and 5.
            initHours(hour);
            mHourAdapter = new CalendarTextAdapter(context, arry_hours, currentHour, maxTextSize, minTextSize);
            initCommWheel(wvHour, mHourAdapter, currentHour);

            initMins(min);
            mMinAdapter = new CalendarTextAdapter(context, arry_mins, currentMin, maxTextSize, minTextSize);
            initCommWheel(wvMin, mMinAdapter, currentMin);
        }

        if (!isStyleHM) {
            //添加"年"监听
            wvYear.addChangingListener(new OnWheelChangedListener() {
                // The new year can change where the month list begins, so months are rebuilt
                // first. The month wheel is then clamped and read back for selectMonth, and only
                // after that can the day count be worked out. Example: with a start of 2024-05-07,
                // moving from 2025 to 2024 shrinks the months from 12 to 8 (05..12), so position
                // 10 is clamped to 7, which is month 12.
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    selectYear = setWheelTextSize(mYearAdapter, wheel);
                    initMonths(month);
                    updateNextWheel(wvMonth, mMonthAdapter, arry_months);

                    int wvMonthPosition = wvMonth.getCurrentItem();
                    wvMonthPosition = wvMonthPosition > arry_months.size() - 1 ? arry_months.size() - 1 : wvMonthPosition;
                    // mMonthAdapter shares arry_months with the adapter just created, so this text
                    // comes from the rebuilt list.
                    String sm = (String) mMonthAdapter.getItemText(wvMonthPosition);
                    selectMonth = Integer.parseInt(sm);
                    calculateDays(selectYear, selectMonth);
                    initDays(day);
                    updateNextWheel(wvDay, mDaydapter, arry_days);
                    initHours(hour);
                    updateNextWheel(wvHour, mHourAdapter, arry_hours);
                    initMins(min);
                    updateNextWheel(wvMin, mMinAdapter, arry_mins);
                }
            });
            wvYear.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                }

                // A date is written to the active text only when a scroll settles; intermediate
                // changes update only the selection fields and the lists.
                public void onScrollingFinished(WheelView wheel) {
                    setWheelTextSize(mYearAdapter, wheel);
                    getSrollFinishValue();
                }
            });

            //添加"月"监听
            wvMonth.addChangingListener(new OnWheelChangedListener() {
                // The year stays the same, so only the day count and the wheels below are rebuilt;
                // e.g. going from 01 to 02 in 2023 cuts the days to 28, and a day position past 27
                // is clamped to 27, which is day 28.
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    selectMonth = setWheelTextSize(mMonthAdapter, wheel);
                    calculateDays(selectYear, selectMonth);
                    initDays(day);
                    updateNextWheel(wvDay, mDaydapter, arry_days);
                    initHours(hour);
                    updateNextWheel(wvHour, mHourAdapter, arry_hours);
                    initMins(min);
                    updateNextWheel(wvMin, mMinAdapter, arry_mins);
                }
            });
            wvMonth.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                }

                public void onScrollingFinished(WheelView wheel) {
                    setWheelTextSize(mMonthAdapter, wheel);
                    getSrollFinishValue();
                }
            });

            //添加"天"监听
            wvDay.addChangingListener(new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Day changes rebuild only the hour and minute wheels; the date text is
                    // written when the scroll finishes.
                    selectDay = setWheelTextSize(mDaydapter, wheel);
                    initHours(hour);
                    updateNextWheel(wvHour, mHourAdapter, arry_hours);
                    initMins(min);
                    updateNextWheel(wvMin, mMinAdapter, arry_mins);
                }
            });
            wvDay.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {

                }

                public void onScrollingFinished(WheelView wheel) {
                    setWheelTextSize(mDaydapter, wheel);
                    getSrollFinishValue();
                }
            });
        }

        if (!isStyleYMD) {
            //添加"小时"监听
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

                // Hour and minute scrolls only resize text and never call getSrollFinishValue, so
                // a picked time reaches neither the date texts nor the listener.
                public void onScrollingFinished(WheelView wheel) {
                    setWheelTextSize(mHourAdapter, wheel);
                }
            });

            //添加"分钟"监听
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
     * Joins the three date wheels' current texts, e.g. 2024-05-07 (month and day are two-digit),
     * and writes the result to the active text, the same form updateSelectWheel parses back. It
     * needs the year, month and day adapters, which are built only when the HM style is off.
     */
    private void getSrollFinishValue() {
        String sy = (String) mYearAdapter.getItemText(wvYear.getCurrentItem());
        String sm = (String) mMonthAdapter.getItemText(wvMonth.getCurrentItem());
        String sd = (String) mDaydapter.getItemText(wvDay.getCurrentItem());

        if (mStartTimeChekck) {
            mStartTime.setText(sy + "-" + sm + "-" + sd);
        } else {
            mEndTime.setText(sy + "-" + sm + "-" + sd);
        }
    }


    // 切换开始/结束时间的选中状态，并将滚轮定位到对应日期
    private void setOnClickListener() {
        mStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStartTimeChekck = true;

                // The other text and its line return to the normal colors and the tapped one turns
                // green; the wheels then jump to the tapped text's date, so further scrolling
                // edits that date.
                mEndLine.setBackgroundColor(context.getResources().getColor(R.color.common_view_line));
                mEndTime.setTextColor(context.getResources().getColor(R.color.common_text_1));
                mStartTime.setTextColor(context.getResources().getColor(R.color.comm_green));
                mStartLine.setBackgroundColor(context.getResources().getColor(R.color.comm_green));

                updateSelectWheel(mStartTime);
            }
        });

        mEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStartTimeChekck = false;

                mStartLine.setBackgroundColor(context.getResources().getColor(R.color.common_view_line));
                mStartTime.setTextColor(context.getResources().getColor(R.color.common_text_1));
                mEndTime.setTextColor(context.getResources().getColor(R.color.comm_green));
                mEndLine.setBackgroundColor(context.getResources().getColor(R.color.comm_green));

                updateSelectWheel(mEndTime);
            }
        });
    }

    /**
     * Appends midnight to the text, parses it in the default time zone, stores it through
     * setCurrDate and moves the three date wheels. The month and day indices follow the same start
     * rules as initMonths and initDays. Example: in start-by-current mode with a start of
     * 2024-05-07, the text 2024-06-10 gives month index 6 - 5 = 1 and, since June is not the start
     * month, day index 10 - 1 = 9.
     */
    private void updateSelectWheel(TextView timeTextView) {
        String time = timeTextView.getText().toString();
        String formate = "yyyy-MM-dd HH:mm:ss";
        time += " 00:00:00";

        // The parser's seconds are scaled back to milliseconds; unparsable text yields 0, which
        // becomes the epoch instant.
        Long longTime = date2TimeStamp2(time, formate) * 1000L;

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(longTime));

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1 through 12. For example,
        // "2024-05-07" gives month 5, whose index is its offset from the first listed month.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Resets hour and minute to 0 and sets selectYear to the tapped year, which the
        // calculateDays call below reads.
        setCurrDate(year, month, day, 0, 0);

        wvYear.setCurrentItem(getYearIndex(year));
        calculateDays(selectYear, month);
        int startMonth = isStartByCurrentDate && year != mStartYear ? 1 : mStartMonth;
        wvMonth.setCurrentItem(month - startMonth);
        int startDay = isStartByCurrentDate && (year != mStartYear || month != mStartMonth) ? 1 : mStartDay;
        wvDay.setCurrentItem(day - startDay);
    }

    /**
     * Parses in the device default time zone and returns whole seconds since the epoch; any
     * failure is printed and reported as 0.
     */
    private long date2TimeStamp2(String date_str, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(date_str).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Every wheel wraps around; the adapter is attached before the selection is set, so the index
     * refers to the new items.
     */
    private void initCommWheel(WheelView wheelView, CalendarTextAdapter commAdapter, int selected) {
        wheelView.setCyclic(true);
        wheelView.setVisibleItems(visibleItems);
        wheelView.setViewAdapter(commAdapter);
        wheelView.setCurrentItem(selected);
    }

    /**
     * Keeps the wheel's position while the rebuilt list is long enough and otherwise moves it to
     * the last item, e.g. position 30 in a 30-entry list becomes 29. The field adapter passed in
     * is left untouched.
     */
    private void updateNextWheel(WheelView wheelView, CalendarTextAdapter mAdapter, ArrayList<String> arr) {
        int position = wheelView.getCurrentItem();
        position = position > arr.size() - 1 ? arr.size() - 1 : position;
        CalendarTextAdapter adapter = new CalendarTextAdapter(context, arr, position, maxTextSize, minTextSize);
        wheelView.setNotifyNow(isStartByCurrentDate ? true : false);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(position);
    }

    /**
     * Parses the current item's text as a number, so every wheel list must hold digit strings
     * only.
     */
    private int setWheelTextSize(CalendarTextAdapter mAdapter, WheelView wheel) {
        String selecteStr = (String) mAdapter.getItemText(wheel.getCurrentItem());
        setTextviewSize(selecteStr, mAdapter);
        return Integer.parseInt(selecteStr);
    }

    /**
     * 设置wheel滚轮上显示的item个数,默认是5个，最好是奇数个
     *
     * @param visibleItems
     */
    public DateSelectSprotDialog setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        return DateSelectSprotDialog.this;
    }

    /**
     * Hides the hour and minute wheels and the colon, and skips building them.
     */
    public DateSelectSprotDialog setStyleYMD() {
        this.isStyleYMD = true;
        return DateSelectSprotDialog.this;
    }

    /**
     * Hides the year, month and day wheels and their symbols, and skips building them.
     */
    public DateSelectSprotDialog setStyleHM() {
        this.isStyleHM = true;
        return DateSelectSprotDialog.this;
    }

    public DateSelectSprotDialog setStylePredicted() {
        this.isPredictedTime = true;
        return DateSelectSprotDialog.this;
    }

    /**
     * 设置开始日期是当前日期
     */
    public DateSelectSprotDialog setCurrentToBeStartDate() {
        this.mStartYear = currentYear;
        this.mStartMonth = currentMonth;
        this.mStartDay = currentDay;
        this.isStartByCurrentDate = true;
        return DateSelectSprotDialog.this;
    }

    /**
     * 设置初始化"年"数据,从开始年到当前年（预测模式下再往后20年）
     */
    private void initYears() {
        // Appends without clearing and runs only from onCreate; e.g. a start of 1970 with current
        // year 2024 gives 55 entries, or 75 with the predicted style.
        int currentYear = this.currentYear;
        int lastEndYear = isPredictedTime ? currentYear + predictedYear : currentYear;

        for (int i = mStartYear; i <= lastEndYear; i++) {
            arry_years.add(String.valueOf(i));
        }
    }

    /**
     * 设置初始化"月"数据
     */
    private void initMonths(int monthsNum) {
        // Starts at mStartMonth only in the start year of start-by-current mode, otherwise at 1;
        // e.g. a start of 2024-05 with selectYear 2024 gives 05..12.
        arry_months.clear();
        int startYear;
        if (isStartByCurrentDate && selectYear != mStartYear) {
            startYear = 1;
        } else {
            startYear = mStartMonth;
        }
        for (int i = startYear; i <= monthsNum; i++) {
            arry_months.add(String.format("%02d", i));
        }
    }

    /**
     * 设置初始化"日"数据
     */
    private void initDays(int daysNum) {
        // Starts at mStartDay only when selectYear and selectMonth both match the start, e.g. a
        // start of 2024-05-07 gives 07..31 for May 2024 and 01..30 for June.
        arry_days.clear();
        int startDay;
        if (isStartByCurrentDate && (selectYear != mStartYear || selectMonth != mStartMonth)) {
            startDay = 1;
        } else {
            startDay = mStartDay;
        }
        for (int i = startDay; i <= daysNum; i++) {
            arry_days.add(String.format("%02d", i));
        }
    }

    /**
     * Lists 00 through hoursNum inclusive; with hour = 23 that is 24 entries, so each index equals
     * its hour.
     */
    private void initHours(int hoursNum) {
        arry_hours.clear();
        for (int i = 0; i <= hoursNum; i++) {
            arry_hours.add(String.format("%02d", i));
        }
    }

    /**
     * With min = 59 this lists 60 entries, 00..59.
     */
    private void initMins(int minNum) {
        arry_mins.clear();
        for (int i = 0; i <= minNum; i++) {
            arry_mins.add(String.format("%02d", i));
        }
    }

    /**
     * Receives both texts when the confirm button is pressed; with no listener set, confirming
     * does nothing.
     */
    public void setDateChooseListener(OnDateChooseListener onDateChooseListener) {
        this.onDateChooseListener = onDateChooseListener;
    }

    @Override
    public void onClick(View view) {
        if (view == btnSure) {
            if (onDateChooseListener != null) {
                onDateChooseListener.onChoose(mStartTime.getText().toString(), mEndTime.getText().toString());
            }
        } else {
            this.dismiss();
        }
    }

    /**
     * Pads single digits: "5" becomes "05", "07" stays "07", and values of 10 or more pass through
     * unchanged; non-numeric input makes parseInt throw NumberFormatException.
     */
    public String addZero(String time) {
        if (Integer.parseInt(time) < 10) {
            if (!time.startsWith("0")) {
                time = "0" + time;
            } else {
                time = String.format("%02d", Integer.parseInt(time));
            }
        }
        return time;
    }

    /**
     * 返回指定年月的最后一天
     */
    public static int getMonthLastDay(int year, int month) {
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month);
        a.set(Calendar.DATE, 1);// 把日期设置为当月第一天

        a.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
        return a.get(Calendar.DATE);
    }

    /**
     * 设置字体大小
     *
     * @param curriteItemText
     * @param adapter
     */
    public void setTextviewSize(String curriteItemText, CalendarTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        synchronized (this) {
            int size = arrayList.size();
            String currentText;
            for (int i = 0; i < size; i++) {
                TextView textView = (TextView) arrayList.get(i);
                currentText = textView.getText().toString();
                if (curriteItemText.equals(currentText.replace(adapter.getType(), ""))) {
                    textView.setTextSize(maxTextSize);
                } else {
                    textView.setTextSize(minTextSize);
                }
            }
        }
    }

    /**
     * Each getter builds a fresh Calendar in mTimeZone; getMonth adds 1 because Calendar.MONTH is
     * zero-based.
     */
    public int getYear() {
        return Calendar.getInstance(mTimeZone, mLocale).get(Calendar.YEAR);
    }

    public int getMonth() {
        return Calendar.getInstance(mTimeZone, mLocale).get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return Calendar.getInstance(mTimeZone, mLocale).get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return Calendar.getInstance(mTimeZone, mLocale).get(Calendar.HOUR_OF_DAY);
    }

    public int getMin() {
        return Calendar.getInstance(mTimeZone, mLocale).get(Calendar.MINUTE);
    }

    /**
     * Returns today shifted by day days as yyyy-MM-dd in the device default time zone, e.g. -1
     * gives yesterday; on an exception it returns the empty string.
     */
    public String getNextDay(int day) {
        String todayDay = "";
        Date date = new Date();
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        Calendar strDate = new GregorianCalendar();
        strDate.setTime(date);
        try {
            strDate.add(Calendar.DAY_OF_MONTH, day);//减多少天,1是加一天
            todayDay = sdf2.format(strDate.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return todayDay;
    }

    /**
     * 以当前设备的时间作为默认时间
     */
    public void updateCurrDate() {
        // Writes to mStartTime and mEndTime, so it works only after onCreate has bound them; both
        // texts get today's date in the same yyyy-MM-dd form the wheels produce.
        setCurrDate(getYear(), getMonth(), getDay(), getHour(), getMin());
        mStartTime.setText(getYear() + "-" + addZero("" + getMonth()) + "-" + addZero("" + getDay()));
        mEndTime.setText(getYear() + "-" + addZero("" + getMonth()) + "-" + addZero("" + getDay()));
    }

    /**
     * 设置默认时间
     *
     * @param years
     * @param months
     * @param days
     */
    public void setCurrDate(int years, int months, int days, int hour, int min) {
        currentYear = years;
        currentMonth = months;
        currentDay = days;
        currentHour = hour;
        currentMin = min;

        selectYear = years;
        selectMonth = months;
        selectDay = days;
        selectHour = hour;
        selectMin = min;

        issetdata = true;

        calculateDays(years, months);
    }

    /**
     * 对应年
     *
     * @param year
     * @return
     */
    public int getYearIndex(int year) {
        int currentYear = this.currentYear;
        int addYear = isPredictedTime ? currentYear + predictedYear : currentYear;
        int index = 0;
        for (int i = mStartYear; i <= addYear; i++) {
            if (i == year) {
                return index;
            }
            index++;
        }
        return index;
    }

    /**
     * 对应月
     *
     * @param month
     * @return
     */
    public int getMonthIndex(int month) {
        // Resets day for (selectYear, month) as a side effect. The scan covers currentMonth up to
        // 11, so month == currentMonth gives 0, and a month that is not found gives 12 -
        // currentMonth.
        calculateDays(selectYear, month);
        int currentMonth = this.currentMonth;
        int index = 0;
        for (int i = currentMonth; i < this.month; i++) {
            if (month == i) {
                return index;
            }
            index++;
        }
        return index;
    }

    /**
     * 根据年,月来计算天的最大值
     *
     * @param selectYear
     * @param selectMonth
     */
    public void calculateDays(int selectYear, int selectMonth) {
        // Sets day to the month's length using the Gregorian leap rule: 2024 and 2000 are leap
        // years and 1900 is not, so their Februaries get 29, 29 and 28. A month outside 1..12
        // leaves day unchanged.
        boolean isLeapyear = (selectYear % 4 == 0 && selectYear % 100 != 0) || selectYear % 400 == 0;
        for (int i = 1; i <= 12; i++) {
            switch (selectMonth) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    day = 31;
                    break;
                case 2:
                    if (isLeapyear) {
                        day = 29;
                    } else {
                        day = 28;
                    }
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    day = 30;
                    break;
            }
        }
    }

    /**
     * Wraps an index shifted by t into a list of the given length; e.g. length 12, index 11 and t
     * 2 give 13, which wraps to 1.
     */
    private int getPosition(int length, int selectMonth, int t) {
        int newSelectMonth = selectMonth + t;
        int position;
        if (newSelectMonth < 0) {
            position = length + newSelectMonth - 1;
        } else if (newSelectMonth > length - 1) {
            position = newSelectMonth - length;
        } else {
            position = newSelectMonth;
        }
        return position;
    }


    /**
     * Wheel adapter over a string list held by reference, so changes to that list show up in
     * getItemsCount and getItemText; the current item and the text sizes go to the base adapter,
     * and item text goes into views_tempValue.
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {
        private ArrayList<String> list;

        private CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem,
                                    int maxsize, int minsize) {
            super(context, R.layout.views_item_year, 0, currentItem, maxsize, minsize);
            setItemTextResource(R.id.views_tempValue);
            this.list = list;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        public CharSequence getItemText(int index) {
            // Appends "" so the stored string is returned as a CharSequence; an index outside the
            // list throws IndexOutOfBoundsException.
            return list.get(index) + "";
        }

        /**
         * Replaces the list reference, which detaches this adapter from the arry_* list it was
         * built over.
         */
        public void setItems(ArrayList<String> cc) {
            list = cc;
        }

        @Override
        public void setCurrentIndex(int index) {
            super.setCurrentIndex(index);
        }
    }

    /**
     * Receives the start and end texts exactly as shown in the dialog.
     */
    public interface OnDateChooseListener {
        void onChoose(String satrtTime, String endTime);
    }

}
