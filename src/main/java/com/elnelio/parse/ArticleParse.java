/*
 * Turns an article XML stream into a list of ArticleBean objects with a pull parser, one bean per
 * article element. Both readFromXml variants walk the events in one loop. START_DOCUMENT creates
 * the list, and START_TAG either opens a new bean on article or copies the text of the next event
 * into a field of the open bean. END_TAG on article appends that bean and clears it. The instance
 * field type carries the current section between events, so the shared instance from getInstance
 * holds parse state while a call runs, and any exception ends the walk with the list built so far.
 */
package com.elnelio.parse;

import com.elnelio.reader.ArticleBean;
import com.taltevel.common.util.Logg;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class ArticleParse {


    /**
     * Shared instance, created lazily by getInstance.
     */
    public static ArticleParse instance ;
    //0 front_of_book，1 body_of_book，2 back_of_book，-1 不在其中
    private int type = -1;
    /**
     * Creates the instance on the first call and hands back that same object on later calls.
     */
    public static ArticleParse getInstance() {
        if(null==instance){
            instance = new ArticleParse();
        }
        return instance;
    }
    /**
     * Parses a whole book, tagging each article with the section that encloses it; returns null if
     * an exception comes before START_DOCUMENT is handled.
     */
    public ArrayList<ArticleBean> readFromXml(InputStream inStream) {
        ArrayList<ArticleBean> list = null;
        ArticleBean currentBean = null;
        XmlPullParser parser = android.util.Xml.newPullParser();
        try {
            parser.setInput(inStream, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list exists only once START_DOCUMENT is seen, so a failure in
                        // setInput leaves the result null.
                        list = new ArrayList<ArticleBean>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Only the three section tags change type; every other tag leaves it
                        // alone, so field tags inside a section see that section's code.
                        if(name.equalsIgnoreCase("front_of_book")){
                            this.type = 0;
                        }else if(name.equals("body_of_book")){
                            this.type = 1;
                        }else if(name.equals("back_of_book")){
                            this.type = 2;
                        }

                        // Front and back matter also read belong_titles; the body block below does
                        // not.
                        if(type==0|| type ==2){
                            if (name.equalsIgnoreCase("article")) {
                                currentBean = new ArticleBean();
                                currentBean.type = this.type;
                            } else if (true&&name.equalsIgnoreCase("unit_content")) {
                                // next() moves onto the element's text event and getText returns
                                // it; for an empty element it lands on END_TAG, where getText
                                // gives null. The outer loop's next() then moves past this
                                // consumed text.
                                parser.next();
                                // Needs an article tag to have opened a bean first; otherwise
                                // currentBean is null, the exception is caught, and the articles
                                // already finished are returned.
                                currentBean.content = parser.getText();
                            }else if(name.equalsIgnoreCase("title")){
                                parser.next();
                                currentBean.title = parser.getText();
                            }else if(name.equalsIgnoreCase("belong_titles")){
                                parser.next();
                                currentBean.belongTitle = parser.getText();
                            }else if(name.equalsIgnoreCase("Sequence_Number")){
                                parser.next();
                                // The sequence text gets a CHP prefix, e.g. 12 becomes CHP12.
                                currentBean.id = "CHP"+parser.getText();
                                Logg.d("readerlog", "type="+currentBean.type+" id=" +currentBean.id);
                            }
                        }

                        // Body articles take the same fields except belong_titles.
                        if(type==1) {
                            if (name.equalsIgnoreCase("article")) {
                                currentBean = new ArticleBean();
                                currentBean.type = this.type;
                            } else if (true && name.equalsIgnoreCase("unit_content")) {
                                parser.next();
                                currentBean.content = parser.getText();
                            } else if (name.equalsIgnoreCase("title")) {
                                parser.next();
                                currentBean.title = parser.getText();
                            } else if (name.equalsIgnoreCase("Sequence_Number")) {
                                parser.next();
                                currentBean.id = "CHP" + parser.getText();
                                Logg.d("readerlog", "type=" + currentBean.type + " id=" + currentBean.id);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Leaving any section sets type back to -1, so articles outside a section
                        // match neither block and are never created.
                        if(parser.getName().equalsIgnoreCase("front_of_book") || parser.getName().equalsIgnoreCase("body_of_book") || parser.getName().equals("back_of_book")){
                            type = -1;
                        }
                        // Only a bean opened by an article tag is appended; clearing it means
                        // field tags after the end tag have no bean until the next article opens.
                        if (parser.getName().equalsIgnoreCase("article") && currentBean != null) {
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
    /**
     * Parses a file holding a single section: the caller's type is given to every article, and
     * Identifier and Page_Number2 are read as well.
     */
    public ArrayList<ArticleBean> readFromXml(InputStream inStream,int type) {
        ArrayList<ArticleBean> list = null;
        ArticleBean currentBean = null;
        XmlPullParser parser = android.util.Xml.newPullParser();
        try {
            parser.setInput(inStream, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<ArticleBean>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Set on every start tag, so the reset to -1 by a section end tag lasts
                        // only until the next tag.
                        this.type = type;
                                if (name.equalsIgnoreCase("article")) {
                                currentBean = new ArticleBean();
                                currentBean.type = this.type;
                            } else if (true&&name.equalsIgnoreCase("unit_content")) {
                                parser.next();
                                currentBean.content = parser.getText();
                            }else if(name.equalsIgnoreCase("title")){
                                parser.next();
                                currentBean.title = parser.getText();
                            }else if(name.equalsIgnoreCase("Sequence_Number")){
                                parser.next();
                                String idString = parser.getText();
                                // An id containing an underscore loses its first character and has
                                // its underscores turned into hyphens, e.g. 012_3 becomes 12-3 and
                                // then CHP12-3, while 45 stays as CHP45.
                                if(idString.contains("_")){
                                    idString = idString.substring(1, idString.length()).replace("_", "-");
                                }
                                currentBean.id = "CHP"+idString;
                                Logg.d("readerlog", "article="+currentBean.id + " type=" +currentBean.type);
                            }else if(name.equalsIgnoreCase("Identifier")){
                                parser.next();
                                currentBean.identifier = parser.getText();
                            }else if(name.equalsIgnoreCase("Page_Number2")){
                                parser.next();
                                currentBean.pageNum2 = parser.getText();
                            }
                        break;
                    case XmlPullParser.END_TAG:
                        if(parser.getName().equalsIgnoreCase("front_of_book") || parser.getName().equalsIgnoreCase("body_of_book") || parser.getName().equals("back_of_book")){
                            this.type = -1;
                        }
                        if (parser.getName().equalsIgnoreCase("article") && currentBean != null) {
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

    //解析id
    private String getId( String content){

        // Group 1 takes an h tag with a digit and the whitespace after it; the greedy group 2 runs
        // to the last "> on the same line, because . does not cross line breaks.
        String patternString ="(<h[0-9]\\s)id=\"(.*)\">";

        Pattern p = Pattern.compile(patternString);
        Matcher m = p.matcher(content);
        String id = null;

        // Each match overwrites id, so the last match wins. The whole matched text is returned,
        // not a group, and the result is null when nothing matches.
        while (m.find())
        {
            id = m.group();
        }
        Logg.d("readerlog","id="+id);
        return id;
    }
}
