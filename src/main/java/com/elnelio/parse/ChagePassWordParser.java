/*
 * Parses a JSON reply into a ReturnBean. result is required and message is copied only when
 * present. On malformed JSON the bean is still returned, holding any field set before the failure.
 */
package com.elnelio.parse;

import com.taldabex.login.ReturnBean;
import com.taltevel.common.http.ParseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChagePassWordParser implements ParseInfo{

    @Override
    public Object parseInBackgroud(Object obj) {
        ReturnBean mReturnBean = new ReturnBean();
        try {
            String jsonS = (String)obj;
            JSONObject jobj = new JSONObject(jsonS);
            mReturnBean.result = jobj.getBoolean("result");
            if(jobj.has("message")){
                mReturnBean.message = jobj.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mReturnBean;
    }

}
