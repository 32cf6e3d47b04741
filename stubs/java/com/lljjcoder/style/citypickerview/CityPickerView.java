// Stand-in for the lljjcoder CityPickerView: a dialog with province, city and district wheels
// (NumberPicker) over the parsed city data, preselected from the CityConfig names; OK reports the
// chosen beans to the OnCityItemClickListener.
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.citywheel.CityParseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityPickerView {
    /** Taiwan, Hong Kong, Macau: left out unless the config asks for them. */
    private static final List<String> GAT_IDS = Arrays.asList("710000", "810000", "820000");

    private final CityParseHelper mParseHelper = new CityParseHelper();
    private Context mContext;
    private CityConfig mConfig = new CityConfig.Builder().build();
    private OnCityItemClickListener mListener;

    public void init(Context context) {
        mContext = context;
        mParseHelper.initData(context);
    }

    public void setConfig(CityConfig config) {
        mConfig = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    public void showCityPicker() {
        final List<ProvinceBean> provinces = new ArrayList<>();
        for (ProvinceBean p : mParseHelper.getProvinceBeanArrayList()) {
            if (mConfig.showGAT || !GAT_IDS.contains(p.getId())) {
                provinces.add(p);
            }
        }
        if (provinces.isEmpty()) {
            return;
        }
        LinearLayout row = new LinearLayout(mContext);
        final NumberPicker provinceWheel = addWheel(row, mConfig.provinceCyclic);
        final NumberPicker cityWheel = addWheel(row, mConfig.cityCyclic);
        final NumberPicker districtWheel = addWheel(row, mConfig.districtCyclic);
        districtWheel.setVisibility(mConfig.wheelType == CityConfig.WheelType.PRO_CITY_DIS ? View.VISIBLE : View.GONE);

        fill(provinceWheel, provinces, mConfig.province);
        fill(cityWheel, provinces.get(provinceWheel.getValue()).getCityList(), mConfig.city);
        fill(districtWheel, districts(provinces.get(provinceWheel.getValue()), cityWheel.getValue()), mConfig.district);
        provinceWheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            fill(cityWheel, provinces.get(newVal).getCityList(), null);
            fill(districtWheel, districts(provinces.get(newVal), 0), null);
        });
        cityWheel.setOnValueChangedListener((picker, oldVal, newVal) ->
                fill(districtWheel, districts(provinces.get(provinceWheel.getValue()), newVal), null));

        // The wheels open in an AlertDialog in this stub, while the library's CityPickerView shows
        // its own wheel views in a PopupWindow with its own title bar. Cancel here only dismisses
        // the dialog, whereas the library's listener also has an onCancel callback.
        new AlertDialog.Builder(mContext)
                .setTitle(mConfig.title)
                .setView(row)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    ProvinceBean province = provinces.get(provinceWheel.getValue());
                    CityBean city = item(province.getCityList(), cityWheel.getValue());
                    DistrictBean district = city == null ? null : item(city.getCityList(), districtWheel.getValue());
                    if (mListener != null) {
                        mListener.onSelected(province, city, district);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private NumberPicker addWheel(LinearLayout row, boolean cyclic) {
        NumberPicker wheel = new NumberPicker(mContext);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(cyclic);
        row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static List<DistrictBean> districts(ProvinceBean province, int cityIndex) {
        CityBean city = item(province.getCityList(), cityIndex);
        return city == null ? null : city.getCityList();
    }

    private static <T> T item(List<T> list, int index) {
        return list == null || index >= list.size() ? null : list.get(index);
    }

    /** Shows the items' names on the wheel and selects the one called name (the first otherwise). */
    private static void fill(NumberPicker wheel, List<?> items, String name) {
        int count = items == null ? 0 : items.size();
        String[] names = new String[Math.max(count, 1)];
        names[0] = "";
        int selected = 0;
        for (int i = 0; i < count; i++) {
            names[i] = items.get(i).toString();
            if (names[i].equals(name)) {
                selected = i;
            }
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(selected);
    }
}
