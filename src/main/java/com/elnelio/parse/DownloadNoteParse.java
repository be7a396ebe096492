/*
 * Turns a downloaded-notes JSON reply into a list of NoteBean objects, taking the note array from
 * a different field depending on BasicConfig.IS_FINAL_HOST. On one path the array sits as text in
 * json. On the other, a result flag is checked first and the array comes from notejson. Each array
 * element becomes a bean appended in order, so callers may get a list, an empty list, null or a
 * message String and must check the type.
 */
package com.elnelio.parse;

import com.elnelio.BasicConfig;
import com.elnelio.reader.NoteBean;
import com.taltevel.common.http.ParseInfo;
import com.taltevel.common.util.Logg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//下载笔记解析
public class DownloadNoteParse implements ParseInfo{

    @Override
    public Object parseInBackgroud(Object obj) {
        ArrayList<NoteBean> list = null;
        try {
            String jsonS = (String)obj;
            JSONObject jobj = new JSONObject(jsonS);
            JSONArray ja = null;
            if(BasicConfig.IS_FINAL_HOST){
                // With json present its text is parsed as the array; without it a message field is
                // returned as a String, and with neither, ja stays null and the method returns
                // null.
                if (jobj.has("json")){
                    list = new ArrayList<NoteBean>();
                    String notesJson = jobj.getString("json");
                    ja = new JSONArray(notesJson);
                } else if(jobj.has("message")){
                    return jobj.getString("message");
                }

            }else {
                // A result of 0 logs the message and returns null, as list has not been created
                // yet.
                if (jobj.getInt("result")==0){
                    Logg.d("readerlog",jobj.getString("message"));
                    return list;
                }
                if (jobj.has("notejson")){
                    list = new ArrayList<NoteBean>();
                }
                // If notejson is absent, getString throws and the method returns null through the
                // catch.
                String notesJson = jobj.getString("notejson");
                 ja = new JSONArray(notesJson);
            }
            if(null!=ja&&ja.length()>0){
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    NoteBean noteBean = new NoteBean();
                    noteBean.uuid = jo.optString("uuid");
                    noteBean.mBookId = jo.optString("server_book_id");
                    noteBean.noteId = jo.optString("server_note_id");
                    noteBean.selectedText =jo.optString("selected_text");
                    // The page index gets the same CHP prefix as article ids, e.g. 7 becomes CHP7.
                    noteBean.pageIndex = "CHP"+jo.optString("page_index");
                    noteBean.userId = jo.optString("user_id");
                    noteBean.noteContent =jo.optString("note_content");
                    // is_highlight counts as true only when it is exactly 1; a missing key reads
                    // as 0.
                    noteBean.isHighLight = (jo.optInt("is_highlight")==1) ? true : false;
                    noteBean .serializeSelection=jo.optString("serializeselection");
                    // type_front maps to 0 and type_body to 1; any other value, including a
                    // missing key read as an empty string, maps to 2.
                    if(jo.optString("article_type").equals("type_front")){
                        noteBean.articleType = 0;
                    }else if(jo.optString("article_type").equals("type_body")){
                        noteBean.articleType = 1;
                    }else {
                        noteBean.articleType = 2;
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
                    if(jo.has("server_book_eisbn")){
                        noteBean.eisbn  = jo.getString("server_book_eisbn");
                    }
                    if(jo.has("color")){
                        noteBean.color = jo.optString("color");
                    }
                    if(jo.has("create_at")){
                        noteBean.createdAt = jo.optString("create_at");
                    }
                    noteBean.status = 3;
                    list.add(noteBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
