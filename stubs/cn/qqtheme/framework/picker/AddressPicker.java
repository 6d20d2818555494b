/*
 * Stand-in for AndroidPicker's AddressPicker (cn.qqtheme.framework; no registry serves it): side by
 * side lists of provinces, cities and counties (tags "province", "city", "county"; the county list is
 * left out with setHideCounty(true)). Tapping a province or city fills the lists after it and selects
 * their first item. "确定" reports the selection, county null when hidden.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

public class AddressPicker extends WheelPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final ArrayList<Province> provinces;
    private boolean hideCounty;
    private int provinceIndex;
    private int cityIndex;
    private int countyIndex;
    private OnAddressPickListener listener;
    private ListView cityList;
    private ListView countyList;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    /** Opens on these names where the data set has them, else on the first item. */
    public void setSelectedItem(String province, String city, String county) {
        provinceIndex = Math.max(0, indexOf(provinces, province));
        List<City> cities = provinces.get(provinceIndex).getCities();
        cityIndex = Math.max(0, indexOf(cities, city));
        countyIndex = cities.isEmpty() ? 0 : Math.max(0, indexOf(cities.get(cityIndex).getCounties(), county));
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    /**
     * The library's AddressPicker draws the province, city and county columns as scrolling wheels.
     * This stub lays them out as single-choice ListViews instead, so the selection moves when an
     * item is tapped, not when a column is scrolled.
     */
    @Override
    protected View makeCenterView() {
        LinearLayout row = row();
        int height = (int) (200 * activity.getResources().getDisplayMetrics().density);
        ListView provinceList = list(row, "province", height);
        cityList = list(row, "city", height);
        if (!hideCounty) {
            countyList = list(row, "county", height);
        }
        fill(provinceList, provinces, provinceIndex);
        fillCities();
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinceIndex = position;
                cityIndex = 0;
                countyIndex = 0;
                fillCities();
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityIndex = position;
                countyIndex = 0;
                fillCounties();
            }
        });
        if (countyList != null) {
            countyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    countyIndex = position;
                }
            });
        }
        return row;
    }

    @Override
    protected void onSubmit() {
        Province province = provinces.get(provinceIndex);
        City city = province.getCities().isEmpty() ? null : province.getCities().get(cityIndex);
        County county = hideCounty || city == null || city.getCounties().isEmpty() ? null : city.getCounties().get(countyIndex);
        if (listener != null) {
            listener.onAddressPicked(province, city, county);
        }
    }

    private void fillCities() {
        fill(cityList, provinces.get(provinceIndex).getCities(), cityIndex);
        fillCounties();
    }

    private void fillCounties() {
        List<City> cities = provinces.get(provinceIndex).getCities();
        if (countyList != null) {
            fill(countyList, cities.isEmpty() ? new ArrayList<County>() : cities.get(cityIndex).getCounties(), countyIndex);
        }
    }

    private ListView list(LinearLayout row, String tag, int height) {
        ListView list = new ListView(activity);
        list.setTag(tag);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        row.addView(list, new LinearLayout.LayoutParams(0, height, 1));
        return list;
    }

    private void fill(ListView list, List<? extends Area> areas, int selected) {
        list.setAdapter(new ArrayAdapter<Area>(activity, android.R.layout.simple_list_item_single_choice,
                new ArrayList<Area>(areas)));
        if (!areas.isEmpty()) {
            list.setItemChecked(selected, true);
            list.setSelection(selected);
        }
    }

    private static int indexOf(List<? extends Area> areas, String name) {
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).getAreaName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
