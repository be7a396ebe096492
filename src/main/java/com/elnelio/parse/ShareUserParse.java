/*
 * Parses a top-level JSON array of users into ShareUser beans, copying username and realname when
 * present. On success the list is returned, even when empty. Any exception instead returns a fixed
 * failure message String, so callers tell the outcomes apart by type.
 */
package com.elnelio.parse;

import com.elnelio.reader.sharenote.ShareUser;
import com.taltevel.common.http.ParseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareUserParse implements ParseInfo{

    @Override
    public Object parseInBackgroud(Object obj) {
        ArrayList<ShareUser> list = null;
        try {
            String jsonS = (String)obj;
            JSONArray ja = new JSONArray(jsonS);
            list = new ArrayList<ShareUser>();
            if(null!=ja&&ja.length()>0){
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    ShareUser bean = new ShareUser();
                    if(jo.has("username")){
                        bean.userName = jo.getString("username");
                    }
                    if(jo.has("realname")){
                        bean.realName = jo.getString("realname");
                    }
                    list.add(bean);
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, since the success path returns inside the try.
        return  "获取用户列表失败";
    }

}
