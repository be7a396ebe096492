/*
 * Builds a list of QuestionBean objects from a quiz XML stream, reading every value from
 * attributes rather than element text. A questions element supplies a group id that is stamped on
 * the questions after it. Each question element opens a bean and a fresh answer list, each answer
 * element adds a QuestionItemBean to that list, and the question end tag attaches the list and
 * appends the bean. Attribute names are compared case-insensitively, values exactly.
 */
package com.elnelio.parse;

import com.elnelio.reader.question.QuestionBean;
import com.elnelio.reader.question.QuestionItemBean;
import com.taltevel.common.util.Logg;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class QuestionParse {

    public static QuestionParse instance ;
    public static QuestionParse getInstance() {
        if(null==instance){
            instance = new QuestionParse();
        }
        return instance;
    }
    public ArrayList<QuestionBean> readFromXml(InputStream inStream) {
        ArrayList<QuestionBean> list = null;
        QuestionBean currentBean = null;
        ArrayList<QuestionItemBean> itemList = null;
        XmlPullParser parser = android.util.Xml.newPullParser();
        // Stays -1 when no questions element with an id attribute comes before a question.
        String questionId = "-1";
        try {
            parser.setInput(inStream, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // A later questions element replaces the id for every question that
                        // follows it.
                        if (name.equalsIgnoreCase("questions")) {
                            int attributeCount = parser.getAttributeCount();
                            for (int i = 0; i < attributeCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                if(attributeName.toLowerCase().equals("id")){
                                    questionId =attributeValue;
                                }
                            }
                        } else if (name.equalsIgnoreCase("question")) {
                            // Each attribute is checked against every name, so attribute order
                            // does not matter.
                            currentBean = new QuestionBean();
                            int attributeCount = parser.getAttributeCount();
                            for (int i = 0; i < attributeCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                if(attributeName.toLowerCase().equals("desc")){
                                    currentBean.question =attributeValue;
                                }
                                if(attributeName.toLowerCase().equals("rightanswerid")){
                                    currentBean.rightAnswerId = attributeValue;
                                }
                                // image gives 1, audio 2 and any other value 0; with no type
                                // attribute the bean keeps its default.
                                if(attributeName.toLowerCase().equals("type")){
                                    if(attributeValue.equals("image")){
                                        currentBean.type = 1;
                                    }
                                    else if(attributeValue.equals("audio")){
                                        currentBean.type = 2;
                                    }
                                    else {
                                        currentBean.type = 0;
                                    }

                                }
                                // Only the value multi_choice sets isMultiple; any other class
                                // leaves it unchanged.
                                if(attributeName.toLowerCase().equals("class")){
                                    if(attributeValue.equals("multi_choice")){
                                        currentBean.isMultiple = true;
                                        Logg.d("readerlog","多选题："+currentBean.question);
                                    }

                                }
                            }
                            // A new list for each question keeps answers from one question out of
                            // the next.
                            itemList = new ArrayList<QuestionItemBean>();
                        }else if(name.equalsIgnoreCase("answer")){
                            // An answer outside a question finds itemList null; the exception is
                            // caught and the questions finished so far are returned.
                            QuestionItemBean item = new QuestionItemBean();
                            int attributeCount = parser.getAttributeCount();
                            for (int i = 0; i < attributeCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                if(attributeName.toLowerCase().equals("id")){
                                    item.id =attributeValue;
                                }
                                if(attributeName.toLowerCase().equals("desc")){
                                    item.desc =attributeValue;
                                }
                                if(attributeName.toLowerCase().equals("file")){
                                    item.file =attributeValue;
                                }
                            }
                            itemList.add(item);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // questionId is read at the end tag, so it is the id of the last questions
                        // element seen.
                        if (parser.getName().equalsIgnoreCase("question") && currentBean != null) {
                            currentBean.items = itemList;
                            currentBean.questionId = questionId;
                            list.add(currentBean);
                            currentBean = null;
                            // Clearing both means answers after this end tag have no list until
                            // the next question opens.
                            itemList = null;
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
