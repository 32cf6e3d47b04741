/*
 * Counts a TextView up to a target over roughly one second on a background thread, handing each
 * shown value to the view through post.
 */
package com.fennovel.basesevice.utils;

import android.widget.TextView;

import java.util.Random;

public class NumberAnimUtil {

    private static int times = 30;

    public static void numberAnim(final TextView textView, final int count) {
        // Returning early for zero also keeps n from being 0 in the divisions below.
        if(count==0){
            textView.setText(count+"");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                // Uses at most 30 steps: count 3000 gives n 30, a step of 100 and a 33 ms pause;
                // steps above 50 are random in 0 to step-1, so the run length varies.
                int n =times>count?count:times;
                int averageNumber = count / n; // 平均值
                int averageTime = 1000 / n;
                int number = 0;
                // 逐步累加显示，直到超过目标值
                while (number <= count) {
                    number += averageNumber>50?random.nextInt(averageNumber):averageNumber;
                    try {
                        Thread.sleep(averageTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    setNum(textView, Math.min(number, count));
                }
                setNum(textView,count);
            }
        }).start();
    }

    private static void setNum(final TextView tv, final int i) {
        tv.post(new Runnable() {
            @Override
            public void run() {
                // Values above ten million show as "10000000+".
                if(i>10000000){
                    tv.setText("10000000+");
                }else {
                    tv.setText(""+i);
                }

            }
        });
    }
}
