/*
 * Shows a battery reading as a percentage label plus a BatteryView graphic. initView inflates the
 * layout into this LinearLayout and keeps both children. setCapacity then takes the level as text
 * and shows either the numeric reading or a failure message.
 */
package com.veltato.pet.owner.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltato.pet.owner.R;

public class BatteryViewIn extends LinearLayout {

    private Context mContext;
    private TextView mCapacity;
    private BatteryView mBatteryView;

    public BatteryViewIn(Context context) {
        super(context);
        initView(context);
    }

    public BatteryViewIn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_battery_in, this,true);
        mCapacity = view.findViewById(R.id.tv_battery_capacity);
        mBatteryView = view.findViewById(R.id.view_battery);
    }

    public void setCapacity(String value) {
        // Empty text or a negative number takes the failure branch. Otherwise the text is parsed
        // with Integer.parseInt, once for each of the three uses below.
        if (!TextUtils.isEmpty(value) && Integer.parseInt(value) >= 0) {
            mCapacity.setText(value + "%");
            // Only values above 20 are green, so "21" is green while "20" is red.
            mCapacity.setTextColor(mContext.getResources().getColor(Integer.parseInt(value) > 20 ? R.color.battery_green : R.color.battery_red));
            // Scaled to a fraction for the graphic, e.g. "45" becomes 0.45f.
            mBatteryView.setPower(Integer.parseInt(value) * 0.01f);
            mBatteryView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        } else {
            mCapacity.setText(R.string.get_capacity_failed);
            mCapacity.setTextColor(mContext.getResources().getColor(R.color.common_line));
            // Only the graphic is hidden here; this view's own visibility is left as it was.
            mBatteryView.setVisibility(GONE);
            mCapacity.setVisibility(VISIBLE);
        }
    }
}
