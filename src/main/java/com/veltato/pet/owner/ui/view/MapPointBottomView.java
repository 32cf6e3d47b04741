/*
 * Lets the user choose a start and end time for a device trace, either with four preset radio
 * buttons or with two date-time dialogs, and reports the pair through IEventListener. The chosen
 * times live in static fields, so every instance shares them. initView first shows the stored
 * values, then checks the today preset, which replaces them. Dialog picks must pass compareTime
 * before they are stored. Confirm sends the current pair to the listener; cancel hides the view
 * and notifies it.
 */
package com.veltato.pet.owner.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennovel.basesevice.utils.CalendarHelper;
import com.fennovel.basesevice.utils.DateToStringUtils;
import com.fennovel.basesevice.utils.ToastUtil;
import com.veltato.comm.date.DateSelectDialog;
import com.veltato.pet.owner.R;
import com.veltato.pet.owner.entitys.bean.DataString;
import com.veltato.pet.owner.utils.AutofitHelper;

public class MapPointBottomView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private IEventListener mEventListener;

    /**
     * Largest allowed span, in whole days, between a picked time and now; compareTime rejects
     * anything longer.
     */
    private int mSection = 180;

    private DateSelectDialog vDateSelectDialogStart;
    private DateSelectDialog vDateSelectDialogEnd;

    /**
     * Static and public, so the values stored by setDeviceName are shared by all instances and
     * readable from other classes.
     */
    public static String mImei = "";
    public static String mDeviceName = "";
    /**
     * Start and end as sent on confirm. Presets store them with seconds; dialog picks store them
     * without seconds, and ":00" or ":59" is added only to the labels.
     */
    private static String mStartTime = "";
    private static String mEndTime = "";
    private static String mRealStartTime = "";
    private static String mRealEndTime = "";

    private TextView mStartTimeTV;
    private TextView mEndTimeTV;

    private RadioButton lastWeek;
    private RadioButton thisWeek;
    private RadioButton yesterday;
    private RadioButton today;

    private DataString mDataString;

    public MapPointBottomView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MapPointBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.device_trace_foot_layout, this);
        lastWeek = view.findViewById(R.id.common_layout_radi1);
        thisWeek = view.findViewById(R.id.common_layout_radi2);
        yesterday = view.findViewById(R.id.common_layout_radi4);
        today = view.findViewById(R.id.common_layout_radi5);
        lastWeek.setText(mContext.getString(R.string.common_lastweek));
        thisWeek.setText(mContext.getString(R.string.common_thisweek));
        yesterday.setText(mContext.getString(R.string.common_yesterday));
        today.setText(mContext.getString(R.string.common_today));
        AutofitHelper.create(lastWeek);
        AutofitHelper.create(thisWeek);
        AutofitHelper.create(yesterday);
        AutofitHelper.create(today);

        mStartTimeTV = view.findViewById(R.id.device_trace_start_text);
        mStartTimeTV.setOnClickListener(this);

        mEndTimeTV = view.findViewById(R.id.device_trace_end_text);
        mEndTimeTV.setOnClickListener(this);

        TextView confirmTV = view.findViewById(R.id.device_trace_button_confirm);
        confirmTV.setOnClickListener(this);

        TextView cancelTV = view.findViewById(R.id.device_trace_button_cancel);
        cancelTV.setOnClickListener(this);

        RadioGroup mGroup = view.findViewById(R.id.common_layout_group);
        mGroup.setOnCheckedChangeListener(checkedChangeListener);

        // Shows whatever an earlier instance left in the static fields; the check() call below
        // replaces it.
        mStartTimeTV.setText(mStartTime);
        mEndTimeTV.setText(mEndTime);

        mDataString = new DataString(mContext);
        // check() fires checkedChangeListener when the selection changes, which fills in and shows
        // the today range.
        mGroup.check(R.id.common_layout_radi5);
    }

    public void setDeviceName(String imei, String deviceName) {
        mImei = imei;
        mDeviceName = deviceName;
    }

    public void setEnventListener(IEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_trace_start_text:
                showStartDateDialog();
                break;
            case R.id.device_trace_end_text:
                showEndDateDialog();
                break;
            case R.id.device_trace_button_confirm:
                // The listener is optional; without it, confirm does nothing.
                if (mEventListener != null) {
                    // Sends the static pair as it stands, whether it came from a preset or from a
                    // dialog pick.
                    mEventListener.selectTime(mStartTime, mEndTime);
                }
                break;
            case R.id.device_trace_button_cancel:
                // The view hides itself before notifying the listener; the stored times are kept
                // for the next time it is shown.
                setVisibility(View.GONE);
                if (mEventListener != null) {
                    mEventListener.onTimeViewGone();
                }
                break;
            default:
                break;
        }
    }

    private void showStartDateDialog() {
        // Each dialog is created once and reused; its choose listener is attached only when it is
        // created.
        if (vDateSelectDialogStart == null) {
            vDateSelectDialogStart = new DateSelectDialog(mContext);
            vDateSelectDialogStart.setOnDateTimeChooseListener(new DateSelectDialog.OnDateTimeChooseListener() {
                @Override
                public void onChoose(String year, String month, String day, String hour, String minute) {
                    // mStartTime takes the pick only once it passes, so a rejected pick leaves the
                    // value sent on confirm, the label and the open dialog unchanged.
                    String startTime = String.format("%s-%s-%s %s:%s",
                            year,
                            addZero(month),
                            addZero(day),
                            addZero(hour),
                            addZero(minute));

                    // The pick fails when it is after now or lies more than mSection days before
                    // now.
                    if (compareTime(false, DateToStringUtils.dateStr2LongNos(startTime), System.currentTimeMillis())) {
                        mStartTime = startTime;
                        vDateSelectDialogStart.dismiss();
                        mStartTimeTV.setText(mStartTime + ":00");
                    }
                }
            });
        }
        vDateSelectDialogStart.show();
    }

    /**
     * Returns false and shows a toast when startTime is after endTime or the two are more than
     * mSection whole days apart. For example, a pick 200 days before now gives 200 > 180 and
     * fails, while a pick 180 days back passes. Both checks require mEventListener to be set, so
     * with no listener every pair passes.
     */
    private boolean compareTime(boolean isEnd, long startTime, long endTime) {
        // Integer division truncates to whole days, so a gap of 180 days and 23 hours counts as
        // 180 and is accepted.
        long seconds = (endTime - startTime) / (1000 * 60 * 60 * 24);
        if (startTime > endTime && mEventListener != null) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.date_end_cant_after_today));
            return false;
        } else if (seconds > mSection && mEventListener != null) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.only_save_6_month_txt));
            return false;
        }

        return true;
    }

    private void showEndDateDialog() {
        if (vDateSelectDialogEnd == null) {
            vDateSelectDialogEnd = new DateSelectDialog(mContext);
            vDateSelectDialogEnd.setOnDateTimeChooseListener(new DateSelectDialog.OnDateTimeChooseListener() {
                @Override
                public void onChoose(String year, String month, String day, String hour, String minute) {
                    // Like the start pick, the value is stored only once it passes.
                    String endTime = String.format("%s-%s-%s %s:%s",
                            year,
                            addZeroEnd(month),
                            addZeroEnd(day),
                            addZeroEnd(hour),
                            addZeroEnd(minute));

                    // The end pick is checked against now in the same way; it is never compared
                    // with the stored start time.
                    if (compareTime(true, DateToStringUtils.dateStr2LongNos(endTime), System.currentTimeMillis())) {
                        mEndTime = endTime;
                        vDateSelectDialogEnd.dismiss();
                        mEndTimeTV.setText(mEndTime + ":59");
                    }
                }
            });
        }
        vDateSelectDialogEnd.show();
    }

    /**
     * Each preset overwrites both static times. An id outside the four cases leaves the times
     * unchanged but still rewrites the labels.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.common_layout_radi1://上周
                    mStartTime = CalendarHelper.getLastweekDay(1) + " 00:00:00";
                    mEndTime = CalendarHelper.getLastweekDay(0) + " 23:59:59";
                    break;
                case R.id.common_layout_radi2://本周
                    mStartTime = mDataString.getYesDate(mDataString.getThisWeek1()) + " 00:00:00";
                    mEndTime = mDataString.getTodayData() + ":59";
                    break;
                case R.id.common_layout_radi4: //昨天
                    mStartTime = mDataString.getYesDate(1) + " 00:00:00";
                    mEndTime = mDataString.getYesDate(1) + " 23:59:59";
                    break;
                case R.id.common_layout_radi5://今天
                    mStartTime = mDataString.getYesDate(0) + " 00:00:00";
                    mEndTime = mDataString.getTodayData() + ":59";
                    break;
            }
            mStartTimeTV.setText(mStartTime);
            mEndTimeTV.setText(mEndTime);
        }
    };

    /**
     * Falls back to an empty string when the start dialog has not been created. It is only called
     * from that dialog's own callback, where the dialog already exists.
     */
    private String addZero(String time) {
        return vDateSelectDialogStart != null ? vDateSelectDialogStart.addZero(time) : "";
    }

    /**
     * Same rule as addZero, but uses the end dialog.
     */
    private String addZeroEnd(String time) {
        return vDateSelectDialogEnd != null ? vDateSelectDialogEnd.addZero(time) : "";
    }

    /**
     * Implemented by the host to receive the confirm and cancel events.
     */
    public interface IEventListener {
        void onTimeViewGone();
        void selectTime(String timeStart, String timeEnd);
    }
}
