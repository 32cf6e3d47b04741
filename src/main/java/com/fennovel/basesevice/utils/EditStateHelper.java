/*
 * Watches text fields and reports changes. One variant passes the trimmed text of a single field
 * to a callback, while another tracks whether each of several fields is non-blank. In the
 * multi-field case, listenEditOk fills a Boolean array shared by one MyTextWatcher per field and
 * reports it once at once. After that, onEditChanged reports on every edit, either forwarding the
 * array to the caller's listener or enabling a button only when every field is non-blank.
 * formatEditText separately strips spaces as they are typed.
 */
package com.fennovel.basesevice.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.basesevice.R;

public class EditStateHelper {
    /**
     * Holds the last all-fields-filled result computed by onEditChanged.
     */
    private boolean mEditState;
    /**
     * Replaced by a new instance on each multi-field listenEditOk call, so every registered
     * watcher writes to the latest one.
     */
    private static EditStateHelper mHelper;

    /**
     *  监听单个EditText
     * @param edt
     * @param onCommEditOkListener
     */
    
    public static void listenEditOk(TextView edt, OnCommEditOkListener onCommEditOkListener){
        // Each change delivers the trimmed text, with no blank check made here.
        edt.addTextChangedListener(new MyCommTextWatcher(onCommEditOkListener));
    }

    /**
     * 默认按规则改变按钮状态
     * @param context
     * @param okBtn
     * @param edts
     */
    
    public static void listenEditOk(Context context, TextView okBtn, TextView[] edts){
        listenEditOk(context, okBtn, edts, null);
    }


    /**
     * 监听多个EditText
     * @param context
     * @param edts
     * @param onEditOkListener
     */
    
    public static void listenEditOk(Context context, TextView[] edts, OnEditOkListener onEditOkListener){
        listenEditOk(context, null, edts, onEditOkListener);
    }

    private static void listenEditOk(final Context context, final TextView btn, TextView[] edts, final OnEditOkListener onEditOkListener){
        mHelper = new EditStateHelper();
        // Holds one slot per field, shared by all watchers of this call; the watcher for index i
        // writes only slot i.
        final Boolean[] editStates = new Boolean[edts.length];
        //初始化
        for (int i = 0; i < edts.length; i++) {
            editStates[i] = !edts[i].getText().toString().trim().isEmpty();
        }
        // Reporting before any watcher is attached makes the button or listener reflect text
        // already present in the fields.
        onEditChanged(context, btn, onEditOkListener, editStates);
        for (int i = 0; i < edts.length; i++) {
            edts[i].addTextChangedListener(new MyTextWatcher(i, editStates, new OnEditOkListener() {
                @Override
                public void editChanged(Boolean[] editStates) {
                    onEditChanged(context, btn, onEditOkListener, editStates);
                }
            }));
        }
    }

    private static void onEditChanged(Context context, TextView btn, OnEditOkListener onEditOkListener, Boolean[] editStates){
        // A listener takes precedence: when one is given, the button is not changed here, even if
        // btn is non-null.
        if(onEditOkListener != null){
            onEditOkListener.editChanged(editStates);
        }else if(btn != null){
            // Computes the AND of all states. An empty field array leaves the result true, which
            // enables the button.
            boolean result = true;
            for (Boolean state: editStates) {
                if (result && state){
                    result = true;
                }else {
                    result = false;
                }
            }
            mHelper.mEditState = result;
            changeBtnEnable(context, btn, mHelper.mEditState);
        }
    }

    public static void changeBtnEnable(Context context, TextView btn, boolean enable){
        btn.setTextColor(context.getResources().getColor(enable ? R.color.common_green : R.color.common_btn_gray));
        btn.setEnabled(enable);
    }

    public static void changeBtnEnableNewColor(Context context, TextView btn, boolean enable){
        // Differs from changeBtnEnable only in the colour resource used when enabled.
        btn.setTextColor(context.getResources().getColor(enable ? R.color.comm_send_vericode : R.color.common_btn_gray));
        btn.setEnabled(enable);
    }

    public interface OnEditOkListener{
         void editChanged(Boolean[] editStates);
    }

    public interface OnCommEditOkListener{
        void editChanged(String editText);
    }

    private static class MyTextWatcher implements TextWatcher {
        private int index;
        private Boolean[] editStates;
        private OnEditOkListener onEditOkListener;

        private MyTextWatcher(int index, Boolean[] editStates, OnEditOkListener onEditOkListener) {
            this.index = index;
            this.editStates = editStates;
            this.onEditOkListener = onEditOkListener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watchers built in listenEditOk always receive a non-null wrapper listener, so
            // the state is updated and reported on every change.
            if(onEditOkListener!=null){
                editStates[index] = !s.toString().trim().isEmpty();
                onEditOkListener.editChanged(editStates);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private static class MyCommTextWatcher implements TextWatcher {
        private OnCommEditOkListener onCommEditOkListener;

        private MyCommTextWatcher(OnCommEditOkListener onCommEditOkListener) {
            this.onCommEditOkListener = onCommEditOkListener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(onCommEditOkListener!=null){
                onCommEditOkListener.editChanged(s.toString().trim());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

   public static void formatEditText(final EditText editText){
       editText.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Splitting on a single space and rejoining removes every space, including runs.
               // setText calls this watcher again, but the new text has no space, so it stops
               // there, and the cursor returns to where the edit began.
               if (s.toString().contains(" ")) {
                   String[] str = s.toString().split(" ");
                   StringBuilder str1 = new StringBuilder();
                   for (String aStr : str) {
                       str1.append(aStr);
                   }
                   editText.setText(str1.toString());
                   editText.setSelection(start);
               }
           }

           @Override
           public void afterTextChanged(Editable s) {

           }
       });
   }
}
