// Stand-in for the lljjcoder city picker's CityParseHelper: parses the province/city/district tree
// from assets/china_city_data.json.
package com.lljjcoder.citywheel;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lljjcoder.bean.ProvinceBean;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class CityParseHelper {
    public static final String CITY_DATA = "china_city_data.json";

    private ArrayList<ProvinceBean> mProvinceBeanArrayList = new ArrayList<>();

    public void initData(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(CITY_DATA), "UTF-8")) {
            mProvinceBeanArrayList = new Gson().fromJson(reader, new TypeToken<ArrayList<ProvinceBean>>() {
            }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read assets/" + CITY_DATA, e);
        }
    }

    public ArrayList<ProvinceBean> getProvinceBeanArrayList() {
        return mProvinceBeanArrayList;
    }
}
