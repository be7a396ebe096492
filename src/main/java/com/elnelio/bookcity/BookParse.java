/*
 * Turns JSON text into lists of BookBean for three response shapes: a plain store list, a cloud
 * envelope holding an array as text, and a list carrying cover file names and HTML introductions.
 * parseInBackgroud, the ParseInfo hook, uses the first shape. A field is copied only when its key
 * is present, so missing keys leave the BookBean default. Each parser catches JSONException and
 * returns the beans built before the error, so malformed input gives a partial or empty list.
 */
package com.elnelio.bookcity;

import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.elnelio.BaseApplication;
import com.elnelio.BookBean;
import com.taltevel.common.http.ParseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookParse implements ParseInfo{
	/**
	 * JSON keys of the store list format; they are public and not final, so other code can
	 * reassign them.
	 */
	public static String TAG_TITLE = "bookName";
	public static String TAG_AUTHOR = "author";
	public static String TAG_DES = "description";
	public static String TAG_IMG = "cover";
	public static String TAG_BOOKID = "bookId";
	public static String TAG_TYPE = "type";

	@Override
	public Object parseInBackgroud(Object obj) {
		return parseBookBean(obj);
	}
	private static BookParse instance;

	/**
	 * Synchronized lazy creation, so concurrent first calls share one BookParse.
	 */
	public static synchronized BookParse getInstance() {
		if (instance == null)
			instance = new BookParse();
		return instance;
	}
	public ArrayList<BookBean> parseBookBean (Object obj) {
		ArrayList<BookBean>  list = new  ArrayList<BookBean>();
		try {
			JSONArray jsonsArray = new JSONArray((String)obj);
			for(int i =0 ;i<jsonsArray.length();i++){
				// Each element must be a JSON object; any other element type throws
				// ClassCastException.
				JSONObject jObject = (JSONObject) jsonsArray.opt(i);
			    BookBean bean = new BookBean();
                if (jObject.has(TAG_BOOKID)){
                    // Android's getString turns a numeric value into text, so bookId 42 is stored
                    // as "42".
                    bean.bookId = jObject.getString(TAG_BOOKID);
                }
				if (jObject.has(TAG_AUTHOR)) {
					bean.author = jObject.getString(TAG_AUTHOR);
				}
				if (jObject.has(TAG_TITLE)) {
					bean.bookName = jObject.getString(TAG_TITLE);
				}
				if (jObject.has(TAG_DES)) {
					bean.Description = jObject.getString(TAG_DES);
				}
				if (jObject.has(TAG_IMG)) {
					bean.cover = jObject.getString(TAG_IMG);
				}
				if (jObject.has(TAG_TYPE)) {
					bean.Type = jObject.getString(TAG_TYPE);
				}
				// the detail screen and the download ask for the book by its EISBN
				if (jObject.has("eisbn")) {
					bean.eisbn = jObject.getString("eisbn");
				}
				list.add(bean);
				Log.d("parsedebug", bean.bookName);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Expects an object such as {"result":1,"notejson":"[...]"}, whose array sits inside a string
	 * field.
	 */
	public ArrayList<BookBean> parseCloudBookBean (Object obj) {
		ArrayList<BookBean>  list = new  ArrayList<BookBean>();
		try {
			JSONObject jo = new JSONObject((String)obj);
			// Any result other than 1 shows the server's message as a toast and returns an empty
			// list.
			if (jo.getInt("result") != 1) {
				Toast.makeText(BaseApplication.getInstance(), jo.getString("message"), Toast.LENGTH_SHORT).show();
			} else {
				String noteJson = jo.getString("notejson");
				// notejson holds the array as text, so it is parsed a second time here.
				JSONArray jsonsArray = new JSONArray(noteJson);
				for(int i =0 ;i<jsonsArray.length();i++){
					JSONObject jObject = (JSONObject) jsonsArray.opt(i);
					BookBean bean = new BookBean();
					// This shape uses its own key names, such as server_book_id and book_name; no
					// eisbn is read from it.
					if (jObject.has("server_book_id")){
						bean.bookId = jObject.getString("server_book_id");
					}
					if (jObject.has("author_name")) {
						bean.author = jObject.getString("author_name");
					}
					if (jObject.has("book_name")) {
						bean.bookName = jObject.getString("book_name");
					}
					if (jObject.has(TAG_DES)) {
						bean.Description = jObject.getString(TAG_DES);
					}
					if (jObject.has("cover_path")) {
						bean.cover = jObject.getString("cover_path");
					}
					if (jObject.has("book_type")) {
						bean.Type = jObject.getString("book_type");
					}
					list.add(bean);
					Log.d("parsedebug", bean.bookName);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Third shape: a plain array keyed by id, authorname, name, logofile and similar fields.
	 */
	public ArrayList<BookBean> parseCloudBookBean1(Object obj) {
		ArrayList<BookBean> list = new ArrayList<BookBean>();
		try {
			JSONArray jsonsArray = new JSONArray((String) obj);
			for (int i = 0; i < jsonsArray.length(); i++) {
				JSONObject jObject = (JSONObject) jsonsArray.opt(i);
				BookBean bean = new BookBean();
				if (jObject.has("id")) {
					bean.bookId = jObject.getString("id");
				}
				if (jObject.has("authorname")) {
					bean.author = jObject.getString("authorname");
				}
				if (jObject.has("name")) {
					bean.bookName = jObject.getString("name");
				}
				if (jObject.has("logofile")) {
					bean.cover = "http://" + "books.example" + "/"
							+jObject.getString("logofile");
				}
				if (jObject.has("eisbn")) {
					bean.eisbn = jObject.getString("eisbn");
				}
				if (jObject.has("introduction")) {
					// Html.fromHtml removes markup and decodes entities, so "<b>A&amp;B</b>"
					// becomes "A&B".
					bean.Description = Html.fromHtml(jObject.getString("introduction")).toString();
				}
				if (jObject.has("ebooksize")) {
					// The size is kept as the text received; no unit conversion is done.
					bean.bookSize = jObject.getString("ebooksize");
				}
				if (jObject.has("filetype")) {
					// A non-numeric filetype throws JSONException, which ends the parse and drops
					// this bean and every later one.
					bean.fileType = jObject.getInt("filetype");
				}
				list.add(bean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
