/*
 * Turns the login reply JSON into a UserBean, reading result and an optional message first and
 * filling profile fields only when result is 1. parseData reads the full profile, while parseData1
 * reads only the name and id. Both return null for an empty string or for JSON that fails to
 * parse. Optional keys that are absent leave the bean's defaults in place.
 */
package com.taldabex.login;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 登录解析类
 */
public class LoginParse {

    //登录时调用的解析
    public UserBean parseData(String obj) {
        // A null or empty string skips parsing and falls through to return null.
        if (!TextUtils.isEmpty(obj)) {
            UserBean bean = new UserBean();

            try {
                JSONObject jsonObject = new JSONObject(obj);
                // The result key is required: a missing or non-integer value throws, the exception
                // is printed, and the method returns null.
                bean.result = jsonObject.getInt("result");
                if (jsonObject.has("message")) {
                    bean.message = jsonObject.getString("message");
                }

                // Profile fields are read only on success, so a failed reply carries just result
                // and message.
                if (bean.result == 1) {
                    // 登录成功 保存user信息
                    if (jsonObject.has("age")) {
                        bean.age = jsonObject.getString("age");
                    }
                    if (jsonObject.has("downLoadNum")) {
                        bean.downLoadNum = jsonObject.getInt("downLoadNum");
                    }
                    if (jsonObject.has("sex")) {
                        bean.sex = jsonObject.getString("sex");
                    }
                    if (jsonObject.has("Email")) {
                        bean.email = jsonObject.getString("Email");
                    }
                    if (jsonObject.has("Mobile")) {
                        bean.phone = jsonObject.getString("Mobile");
                    }
                    if (jsonObject.has("UserName")) {
                        bean.name = jsonObject.getString("UserName");
                    }
                    if (jsonObject.has("UID")) {
                        // The UID is stored twice, as the id and as the ticket; getString also
                        // turns a numeric UID into text.
                        bean.id = jsonObject.getString("UID");
                        bean.ticket = jsonObject.getString("UID");//暂存这个唯一标识
                    }


                    if (jsonObject.has("Tel")) {
                        bean.tel = jsonObject.getString("Tel");
                    }
                    if (jsonObject.has("BranchName")) {
                        bean.branckName = jsonObject.getString("BranchName");
                    }
                    if (jsonObject.has("Role")) {
                        bean.role = jsonObject.getString("Role");
                    }
                    if (jsonObject.has("Address")) {
                        bean.address = jsonObject.getString("Address");
                    }
                    if (jsonObject.has("RealName")) {
                        bean.realName = jsonObject.getString("RealName");
                    }
                    if (jsonObject.has("LogoFile")) {
                        bean.logoFile = jsonObject.getString("LogoFile");
                    }
                    if (jsonObject.has("ShareStatus")) {
                        bean.shareStatus = jsonObject.getString("ShareStatus");
                    }

                    if (jsonObject.has("Password")) {
                        // The server's Password key fills the token field and leaves the bean's
                        // password untouched.
                        bean.token = jsonObject.getString("Password");
                    }

                }
                // This is reached only when every read succeeds, so an exception partway through
                // returns null and never a half-filled bean.
                return bean;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 解析服务器返回的数据（非正式服务器）
     */
    public UserBean parseData1(String obj) {
        if (!TextUtils.isEmpty(obj)) {
            UserBean bean = new UserBean();

            try {
                JSONObject jsonObject = new JSONObject(obj);
                bean.result = jsonObject.getInt("result");
                if (jsonObject.has("message")) {
                    bean.message = jsonObject.getString("message");
                }
                if (bean.result == 1) {
                    if (jsonObject.has("UserName")) {
                        bean.name = jsonObject.getString("UserName");
                    }

                    if (jsonObject.has("UID")) {
                        // optString yields text even for a numeric UID, and the ticket is copied
                        // from it, so the two fields always match.
                        bean.id = jsonObject.optString("UID");
                        bean.ticket = String.valueOf(bean.id);//暂存这个唯一标识
                    }
                }
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
