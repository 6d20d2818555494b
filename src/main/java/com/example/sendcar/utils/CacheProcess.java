/*
 * Wraps the default SharedPreferences of a Context. Static helpers read and write string and
 * boolean keys with a synchronous commit, store the login response fields under fixed keys, and
 * look up entries in a JSON array kept under the key "custom". Missing and cleared strings both
 * read back as an empty string. The getInstance path keeps one shared instance and caches the
 * preferences and an editor in static fields, while the static helpers fetch the preferences
 * afresh on each call.
 */
package com.example.sendcar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class CacheProcess {
    private static Context mContext;
    private static SharedPreferences saveInfo;
    private static SharedPreferences.Editor saveEditor;
    private static CacheProcess spUtil = new CacheProcess();

    /**
     * Overwrites the stored context on every call, but builds the preferences and editor only on
     * the first call with a non-null context; later contexts never replace them.
     */
    public synchronized static CacheProcess getInstance(Context context) {
        mContext = context;
        if (saveInfo == null && mContext != null) {
            saveInfo = PreferenceManager.getDefaultSharedPreferences(context);
            saveEditor = saveInfo.edit();
        }
        return spUtil;
    } 

    //用户信息
    public static void initCacheInSharedPreferences(Context context,JSONObject data) throws JSONException {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("loginId", JsonUtil.getString(data, "loginId"));
        editor.putString("loginName", JsonUtil.getString(data, "loginName"));
        editor.putString("oldPwd", JsonUtil.getString(data, "oldPwd"));
        editor.putString("name", JsonUtil.getString(data, "name"));
        editor.putString("officeName", JsonUtil.getString(data, "officeName"));
        editor.putString("officeId", JsonUtil.getString(data, "officeId"));
        editor.putString("roleName", JsonUtil.getString(data, "roleName"));
        editor.putString("roleId", JsonUtil.getString(data, "roleId"));
        editor.putString("companyName", JsonUtil.getString(data, "companyName"));
        editor.putString("companyId", JsonUtil.getString(data, "companyId"));
        editor.putString("mobile", JsonUtil.getString(data, "mobile"));
        editor.putString("imToken", JsonUtil.getString(data, "imToken"));
        editor.putString("companyId", JsonUtil.getString(data, "companyId"));
        editor.putString("userId", JsonUtil.getString(data, "userId"));
        editor.putString("workId", JsonUtil.getString(data, "workId"));
        editor.putString("imgUrlVavar", JsonUtil.getString(data, "imgUrlVavar"));
        editor.putString("isTrial", JsonUtil.getString(data, "isTrial"));

        // commit writes synchronously, so the values are on disk before this returns.
        editor.commit();
    }

    public static void setCacheValueInSharedPreferences(Context context,String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getCacheValueInSharedPreferences(Context context,String key) {
        // Absent keys return the empty string, the same value clear writes.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void clearCacheValueInSharedPreferences(Context context,String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Stores an empty string rather than removing the key, which getCacheValue cannot tell
        // apart from an absent key.
        editor.putString(key, "");
        editor.commit();
    }


    //自定义操作信息
    public static String getCustomCacheValueInSharedPreferences(Context context,String key) {
        // The "custom" value is a JSON array of objects, and the whole first object that has the
        // key as a property is returned serialized; for example [{"a":1},{"b":2}] with key b gives
        // {"b":2}.
        String custom = getCacheValueInSharedPreferences(context,"custom" );
        String re = "";
        JSONArray  array = JSONArray.parseArray(custom);
        // nothing stored yet: parseArray yields null for an empty string
        if (array == null) {
            return re;
        }
        for (int i=0 ; i<array.size() ; i++ ) {
            // Each element must be an object, since other element types fail this cast.
            JSONObject jsonObject = (JSONObject)array.get(i);
            if (jsonObject.containsKey(key)) {
                re = jsonObject.toJSONString();
                break;
            }

        }
        return re;
    }




    public static boolean getBoolean(Context context, String key, boolean def) {
        boolean b = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def);
        return b;
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


}
