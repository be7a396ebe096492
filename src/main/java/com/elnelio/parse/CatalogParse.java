/*
 * Reads a catalog XML stream into a flat list of CatalogBean entries, one for each item element,
 * using the same pull-parser loop as the article parser. Section tags set a local type that each
 * new item records. Child tags of an item fill its fields from the text event that follows them.
 * List order follows document order, and nesting depth is kept only in the parsed layer value.
 */
package com.elnelio.parse;

import android.text.TextUtils;

import com.elnelio.reader.catalog.CatalogBean;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用于解析目录xml
 */
public class CatalogParse {
    public static CatalogParse instance ;
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static CatalogParse getInstance() {
        if(null == instance){
            instance = new CatalogParse();
        }
        return instance;
    }
    public ArrayList<CatalogBean> readFromXml(InputStream inStream) {
        ArrayList<CatalogBean> list = null;
        CatalogBean currentBean = null;
        XmlPullParser parser = android.util.Xml.newPullParser();
        try {
            parser.setInput(inStream, "UTF-8");
            int event = parser.getEventType();
            // Kept local, so the section state lasts for one call only. It is never reset at a
            // section end, so items after a section keep that section's code.
            int type = -1;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<CatalogBean>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if(name.equalsIgnoreCase("front_of_catalog")){
                            type = 0;
                        }else if(name.equals("body_of_catalog")){
                            type = 1;
                        }else if(name.equals("back_of_catalog")){
                            type = 2;
                        }
                        if (name.equalsIgnoreCase("item")) {
                            currentBean = new CatalogBean();
                            currentBean.type = type;
                        } else if(name.equalsIgnoreCase("id")){
                            // _id keeps the raw text, while id gets the CHP prefix with
                            // underscores turned into hyphens, e.g. 3_1 gives _id 3_1 and id
                            // CHP3-1.
                            parser.next();
                            currentBean._id = parser.getText();
                            currentBean.id ="CHP"+parser.getText();

                            if(!TextUtils.isEmpty(currentBean.id) && currentBean.id.contains("_")){
                                currentBean.id = currentBean.id.replace("_","-");
                            }

                        } else if(name.equalsIgnoreCase("str")){
                            parser.next();
                            currentBean.content = parser.getText();
                        }else if(name.equalsIgnoreCase("layer")){
                            parser.next();
                            // A layer or is_preview text that is not an integer throws
                            // NumberFormatException; the catch ends the parse and the items
                            // finished so far are returned.
                            currentBean.layer = Integer.valueOf(parser.getText());
                        }else if(name.equals("is_preview")){
                            parser.next();
                            currentBean.isPreview = Integer.valueOf(parser.getText());
                        }else if(name.equals("file_name")){
                            parser.next();
                            currentBean.fileName = parser.getText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The bean is added only at its own end tag, so an item cut off by a parse
                        // error is dropped.
                        if (parser.getName().equalsIgnoreCase("item") && currentBean != null) {
                            list.add(currentBean);
                            currentBean = null;
                        }
                        break;
                }
                event = parser.next();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return list;
    }
}
