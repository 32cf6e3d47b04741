/*
 * Builds Gson configurations whose Long and BigDecimal adapters accept JSON strings as well as
 * numbers and turn blank text into null. gsonBuilder returns a fresh GsonBuilder on each call with
 * both adapters registered, so callers can add further settings before calling create().
 */
package com.fennovel.basesevice.utils;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class Gsons {

    private static final String TAG = Gsons.class.getSimpleName();

    /**
     * With the class abstract and the constructor private, only the static members are used.
     */
    private Gsons() {
    }

    private static TypeAdapter<BigDecimal> BIG_DECIMAL = new TypeAdapter<BigDecimal>() {

        @Override
        public void write(JsonWriter out, BigDecimal value) throws IOException {
            out.value(value);
        }

        @Override
        public BigDecimal read(JsonReader in) throws IOException {

            // nextString also accepts number tokens, so both 12.5 and "12.5" parse; text that is
            // not a number becomes a JsonSyntaxException.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            try {
                String result = in.nextString();
                if (result.trim().isEmpty()) {
                    return null;
                }
                return new BigDecimal(result);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    };

    private static TypeAdapter<Long> LONG = new TypeAdapter<Long>() {

        @Override
        public void write(JsonWriter out, Long value) throws IOException {
            out.value(value);
        }

        @Override
        public Long read(JsonReader in) throws IOException {

            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }


            String result = in.nextString();
            if (result.trim().isEmpty()) {
                return null;
            }

            try {
                // A dash after the first character is taken as a date in "yyyy-MM-dd HH:mm:ss"
                // form, read in the default locale and time zone and returned as epoch
                // milliseconds; "-5" has its dash at index 0 and parses as a number.
                if(result.indexOf("-")>0){
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()).parse(result).getTime();
                }else {
                    return Long.valueOf(result);
                }
            } catch (NumberFormatException e) {
                // Unparseable input, such as "1.5" for a Long, is logged and read as null instead
                // of failing the whole document.
                Log.e(TAG, e.getMessage(), e);
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            return null;
        }
    };

    public static GsonBuilder gsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder
                .registerTypeAdapter(Long.class, LONG);

        gsonBuilder
                .registerTypeAdapter(BigDecimal.class, BIG_DECIMAL);
        return gsonBuilder;
    }

}
