package com.fennovel.map.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.fennovel.map.R;

/**
 * Guidance screen opened by BaiduNaviImpl once the car route is planned. It shows the route's start
 * node (extra BaiduNaviImpl.ROUTE_PLAN_NODE) and, while open, the latest navigation event that
 * BNEventHandler receives.
 */
public class MapNavigateActivity extends Activity {
    private TextView mEventText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_navi_event_dialog);
        ((ImageView) findViewById(R.id.turn_img)).setImageResource(R.drawable.map_navi_guide_turn);
        mEventText = (TextView) findViewById(R.id.along_wrods_tx);
        BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra(BaiduNaviImpl.ROUTE_PLAN_NODE);
        if (node != null) {
            ((TextView) findViewById(R.id.go_tx)).setText(node.getName());
        }
        BNEventHandler.getInstance().attach(this);
    }

    void showNaviEvent(String text) {
        mEventText.setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BNEventHandler.getInstance().detach(this);
    }
}
