/*
 * Works in two stages. On a background thread it records the preselected names passed to execute
 * and parses the bundled city list. Then, on the UI thread, it either reports failure or opens an
 * AddressPicker preset to those names and forwards the user's choice to the Callback. setCallback
 * must be called before execute, because both outcomes go through the callback.
 */
package com.example.sendcar.view;

import android.app.Activity;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;

/**
 * Loads the province/city/county list shipped in assets/city.json, then opens the address picker on
 * the place given to execute(province, city[, county]).
 */
public class AddressPickTask extends AsyncTask<String, Void, ArrayList<Province>> {

    private final Activity activity;
    private Callback callback;
    private boolean hideCounty;
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedCounty = "";

    public interface Callback {
        void onAddressInitFailed();

        void onAddressPicked(Province province, City city, County county);
    }

    public AddressPickTask(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    @Override
    protected ArrayList<Province> doInBackground(String... params) {
        // Arguments are positional (province, city, county); any that are absent keep their
        // empty-string default, meaning no preselection at that level.
        if (params.length > 0) {
            selectedProvince = params[0];
        }
        if (params.length > 1) {
            selectedCity = params[1];
        }
        if (params.length > 2) {
            selectedCounty = params[2];
        }
        ArrayList<Province> data = new ArrayList<>();
        try {
            InputStream in = activity.getAssets().open("city.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the asset in 4096-byte chunks until read returns -1, then decodes the whole
            // buffer as UTF-8.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            data.addAll(JSON.parseArray(out.toString("UTF-8"), Province.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<Province> result) {
        // Runs on the UI thread; an empty list, whether from a failure or from an empty file, goes
        // to onAddressInitFailed.
        if (result.isEmpty()) {
            callback.onAddressInitFailed();
            return;
        }
        AddressPicker picker = new AddressPicker(activity, result);
        picker.setHideCounty(hideCounty);
        // These names were set in doInBackground; AsyncTask makes those writes visible here.
        picker.setSelectedItem(selectedProvince, selectedCity, selectedCounty);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(Province province, City city, County county) {
                callback.onAddressPicked(province, city, county);
            }
        });
        picker.show();
    }
}
