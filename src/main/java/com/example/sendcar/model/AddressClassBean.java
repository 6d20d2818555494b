package com.example.sendcar.model;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

import java.io.Serializable;

/**
 * One shipping address (queryAddressList). Serializable: it is handed between screens as an
 * extra; all fields are Strings.
 */
public class AddressClassBean implements Serializable {
    private String addressId;
    private String name;
    private String phoneNum;
    private String province;
    private String city;
    private String area;
    private String addressDetail;
    private String isDefault;// "Y" 默认地址

    public String getAddressId() {
        return addressId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public String getIsDefault() {
        return isDefault;
    }

    /**
     * Returns null for a null object. Reads the keys addressId, name, phoneNum, province, city,
     * area, addressDetail and isDefault (the names saveAddress sends); a missing key gives "".
     */
    public static AddressClassBean parse(JSONObject json) {
        if (json == null) return null;
        AddressClassBean bean = new AddressClassBean();
        bean.addressId = JsonUtil.getTrimString(json, "addressId");
        bean.name = JsonUtil.getTrimString(json, "name");
        bean.phoneNum = JsonUtil.getTrimString(json, "phoneNum");
        bean.province = JsonUtil.getTrimString(json, "province");
        bean.city = JsonUtil.getTrimString(json, "city");
        bean.area = JsonUtil.getTrimString(json, "area");
        bean.addressDetail = JsonUtil.getTrimString(json, "addressDetail");
        bean.isDefault = JsonUtil.getTrimString(json, "isDefault");
        return bean;
    }
}
