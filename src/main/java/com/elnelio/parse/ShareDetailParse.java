/*
 * Converts a share-detail JSON reply into a list of NoteBean objects. On both values of
 * BasicConfig.IS_FINAL_HOST a result of 0 returns the message String. The branches differ only in
 * whether json holds the array as text to be parsed again or as a nested array. Each element's
 * fields are copied only when their key exists, so missing keys leave the bean's defaults. Any
 * exception is caught and the list as it stands is returned, null if not yet created.
 */
package com.elnelio.parse;

import com.elnelio.BasicConfig;
import com.elnelio.reader.NoteBean;
import com.taltevel.common.http.ParseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//获取分享详情接口解析
public class ShareDetailParse implements ParseInfo{

    @Override
    public Object parseInBackgroud(Object obj) {
        ArrayList<NoteBean> list = null;
        try {
            String jsonS = (String) obj;
            JSONObject jobj = new JSONObject(jsonS);
            JSONArray ja ;
            if(BasicConfig.IS_FINAL_HOST){
                // json字段是字符串形式的数组
                if(jobj.getInt("result")==0){
                    return jobj.optString("message");
                }else{
                    // Here the json field is a string, e.g. "[{...}]", which JSONArray then parses
                    // into the array.
                    String notesJson = new JSONObject(jsonS).getString("json");
                    ja = new JSONArray(notesJson);
                    list = new ArrayList<NoteBean>();
                }
            }else {
                if( jobj.getInt("result")==0){
                    return jobj.optString("message");
                }else {
                    // Here json is already an array, so it is read directly without a second
                    // parse.
                    ja = new JSONObject(jsonS).getJSONArray("json");
                    list = new ArrayList<NoteBean>();
                }

            }

            if(null!=ja&&ja.length()>0){
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    NoteBean noteBean = new NoteBean();
                    if(jo.has("username")){
                        // The username is stored in userId.
                        noteBean.userId = jo.optString("username");
                    }
                    if(jo.has("server_book_eisbn")){
                        // server_book_eisbn goes into title; when a title key is present too, the
                        // next check overwrites it.
                        noteBean.title  = jo.getString("server_book_eisbn");
                    }
                    if(jo.has("server_note_id")){
                        noteBean.noteId = jo.optString("server_note_id");
                    }
                    if(jo.has("title")){
                        noteBean.title = jo.getString("title");
                    }
                    if(jo.has("belong_title")){
                        noteBean.belongTitle = jo.getString("belong_title");
                    }
                    if(jo.has("chapteridentifier")){
                        noteBean.identifier = jo.getString("chapteridentifier");
                    }
                    if(jo.has("selected_text")){
                        noteBean.selectedText = jo.optString("selected_text");
                    }
                    if(jo.has("page_index")){
                        // The page index gets the same CHP prefix as in the download parser, e.g.
                        // 7 becomes CHP7.
                        noteBean.pageIndex = "CHP"+jo.optString("page_index");
                    }
                    if(jo.has("note_content")){
                        noteBean.noteContent = jo.optString("note_content");
                    }
                    if(jo.has("is_highlight")){
                        noteBean.isHighLight = (jo.optInt("is_highlight")==1) ? true : false;
                    }
                    if(jo.has("color")){
                        noteBean.color = jo.optString("color");
                    }
                    if(jo.has("create_at")){
                        noteBean.createdAt = jo.optString("create_at");
                    }
                    if(jo.has("serializeselection")){
                        noteBean.serializeSelection =jo.optString("serializeselection");
                    }
                    if(jo.has("uuid")){
                        noteBean.uuid =jo.optString("uuid");
                    }
                    list.add(noteBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
