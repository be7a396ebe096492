/*
 * Maps a log-upload reply to a result: true when result is 1, otherwise the message String, and
 * false when the JSON cannot be read.
 */
package com.elnelio.parse;

import com.taltevel.common.http.ParseInfo;
import com.taltevel.common.util.Logg;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLogResultParse implements ParseInfo {
    @Override
    public Object parseInBackgroud(Object obj) {
        Object o = false; //要解析出来的对象
        try {
            String jsonS = (String) obj;
            JSONObject jobj = new JSONObject(jsonS);
            int result = jobj.getInt("result");
            if(1==result){
                o = true;
            }else {
                // getString throws when message is missing, so a failure without a message goes to
                // the catch and returns false.
                Logg.d("readerlog","上传log失败:"+jobj.getString("message"));
                o = jobj.optString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
