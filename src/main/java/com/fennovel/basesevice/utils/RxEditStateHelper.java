/*
 * Turns text changes in Android input fields into callbacks or RxJava streams. Each field is
 * wrapped by createObservable, which emits its trimmed text at subscription and again after every
 * edit. combineLatest joins these sources, so an edit in any field yields a new combined value.
 * One variant reduces the values to whether all fields are non-empty and hands that flag to a
 * listener. Another only signals that something changed.
 */
package com.fennovel.basesevice.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.FuncN;

public class RxEditStateHelper {
    //监听输入框，输入改变的时候回调
    public static void listenEditState(final EditText editText, final OnEditListener listener) {
        // Reports the trimmed text after every edit; the text already in the field when the
        // watcher is added is not reported.
        editText.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                listener.editChanged(s.toString().trim());

            }
        });
    }

    //监听输入框，输入改变的时候回调
    public static void listenEditState(final EditText[] editTexts, final OnEditStateListener listener) {


        List<Observable<String>> arr = new ArrayList<>();
        for (int i = 0; i < editTexts.length; i++) {
            arr.add(createObservable(editTexts[i], i));
        }

        // combineLatest waits until each source has emitted once. Every source emits its current
        // text on subscription, so the first result arrives at once: fields "ab" and "  " give
        // false.
        Observable.combineLatest(arr, new FuncN<Boolean>() {
            @Override
            public Boolean call(Object... args) {
                boolean isAllEditChanged = true;
                for (Object arg : args) {
                    isAllEditChanged = isAllEditChanged && isEditValid(arg.toString().trim());
                }
                return isAllEditChanged;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                listener.editStateChanged(aBoolean);
            }
        });
    }

    /**
     * Returns an Observable whose values are always an empty string. It only signals that some
     * field changed, so the subscriber must read the fields itself.
     */
    public static Observable<Object> listenEditState(final TextView ...editTexts) {

        List<Observable<String>> arr = new ArrayList<>();
        for (int i = 0; i < editTexts.length; i++) {
            arr.add(createObservable(editTexts[i], i));
        }

        return Observable.combineLatest(arr, new FuncN<Object>() {
            @Override
            public Object call(Object... args) {
                return "";
            }
        });
    }

    private static Observable<String> createObservable(final TextView editText, final int i) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                // Emitting the current text first lets combineLatest produce a value before any
                // edit. Each subscription adds another watcher to the field.
                subscriber.onNext(editText.getText().toString().trim());
                editText.addTextChangedListener(new MyTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        subscriber.onNext(s.toString().trim());
                    }
                });
            }
        });
    }

    private static boolean isEditValid(String text) {
        return text.length() > 0;
    }

    private static abstract class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public interface OnEditStateListener {
        void editStateChanged(boolean isAllEditChanged);
    }

    public interface OnEditListener {
        void editChanged(String text);
    }
}
