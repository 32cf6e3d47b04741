/*
 * Shows a bottom sheet with two to four option rows and a cancel row, and reports the chosen row
 * to a callback by its 1-based position. The constructor checks the labels and builds a
 * MyCommonPop from a fixed layout. The view callback then fills in the labels, sets which optional
 * rows are visible and wires every row's click. show() opens the sheet at the bottom.
 */
package com.veltato.comm.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltato.comm.R;

public class CommBottmPop {
  private OnClickListener mListenter;
  private MyCommonPop mCommonPop;

  public CommBottmPop(final Activity activity, View view, final String[] values, OnClickListener listenter) {
    // Fewer than two labels is rejected, and labels past the fourth are never shown.
    if (values == null || values.length < 2) throw new IllegalArgumentException("数组字段必须>=2");
    mListenter = listenter;

    // Passing false for showTopHeight makes the popup full width and wrap-content high.
    mCommonPop = new MyCommonPop(activity, view, R.layout.comm_new_select_pic_pop, false, new CommonPopupWindow.ViewInterface() {
      @Override
      public void onCreate(View view) {
        TextView select1 = (TextView) view.findViewById(R.id.select1);
        TextView select2 = (TextView) view.findViewById(R.id.select2);
        TextView select3 = (TextView) view.findViewById(R.id.select3);
        TextView select4 = (TextView) view.findViewById(R.id.select4);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        LinearLayout select3_layout = (LinearLayout) view.findViewById(R.id.select3_layout);
        LinearLayout select4_layout = (LinearLayout) view.findViewById(R.id.select4_layout);
        select1.setText(values[0]);
        select2.setText(values[1]);
        // Row visibility follows the label count: 2 hides rows 3 and 4, 3 shows row 3 only, and 4
        // or more shows both. The else branch below repeats the 3-label case.
        if (values.length == 3) {
          select3.setText(values[2]);
          select3_layout.setVisibility(View.VISIBLE);
          select4_layout.setVisibility(View.GONE);
        }
        if (values.length > 3) {
          select3.setText(values[2]);
          select3_layout.setVisibility(View.VISIBLE);

          select4.setText(values[3]);
          select4_layout.setVisibility(View.VISIBLE);
        } else {
          select4_layout.setVisibility(View.GONE);
          select3_layout.setVisibility(values.length < 3 ? View.GONE : View.VISIBLE);
        }

        // Option rows report 1 to 4 and dismiss only when a listener is set, so with a null
        // listener a tap on an option leaves the sheet open; cancel always dismisses.
        select1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mListenter != null) {
              mListenter.Click(1);
              mCommonPop.dismiss();
            }
          }
        });

        select2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mListenter != null) {
              mListenter.Click(2);
              mCommonPop.dismiss();
            }
          }
        });

        select3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mListenter != null) {
              mListenter.Click(3);
              mCommonPop.dismiss();
            }
          }
        });

        select4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (mListenter != null) {
              mListenter.Click(4);
              mCommonPop.dismiss();
            }
          }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mCommonPop.dismiss();
          }
        });
      }
    });
  }

  public void show() {
    mCommonPop.showAtBottom();
  }


  public interface OnClickListener {
    void Click(int options);
  }
}
