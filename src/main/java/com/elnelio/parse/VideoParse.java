/*
 * Turns a book's catalog XML into one flat list of VideoBean records: catalog nodes (catalogType
 * 1) and video nodes (catalogType 2). readFromXml reads the book's name and isbn and walks the
 * front, body and back sections. It calls parseCatalog for each top-level catalog and each of its
 * direct sub-catalogs, and parseCatalog calls parseVideo for every video inside. The helpers read
 * bookName, isbn, bookId and vcBeanList, which only readFromXml sets, so they depend on it running
 * first.
 */
package com.elnelio.parse;

import com.elnelio.downloadvideo.VideoBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class VideoParse {
	
	private VideoBean vbBean;
	private VideoBean vcBean;
	private String bookName;
	private String bookId;
	private String isbn;
	private List<VideoBean> vcBeanList;
	/**
	 * Shared by every caller of getInstance, so the fields above keep the last parse's values.
	 */
	private static VideoParse instance;
	/**
	 * The array index becomes each video's articleType: 0 for front, 1 for body, 2 for back.
	 */
	private String[] articleTypeArr = new String[]{"front_of_book","body_of_book","back_of_book"};

	public static VideoParse getInstance(){
		if(instance == null){
			instance = new VideoParse();
		}
		return instance;
	}
	public List<VideoBean> readFromXml(InputStream inStream,String bookId) {
    	try {
			SAXReader reader = new SAXReader();
			// These three features turn off external entities and external DTD loading, so the
			// parser does not fetch outside resources while reading the stream.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = reader.read(inStream);
            Element root = document.getRootElement();
            // If the root has no name or isbn child, element returns null and getText throws, so
            // the method returns null.
            bookName = root.element("name").getText();
            isbn = root.element("isbn").getText();
            this.bookId = bookId;
            //videoBean应该设置isbn,bookId,以及bookName
            vcBeanList = new ArrayList<VideoBean>();
            for(int i=0;i<articleTypeArr.length;i++) {
            	List catalogsNode = root.elements(articleTypeArr[i]);
                if(catalogsNode != null && catalogsNode.size()>0) {
                	int articleType = i;
                	for(Iterator iterater = catalogsNode.iterator();iterater.hasNext();){
    	   	        	Element catalogsElement = (Element) iterater.next();
    	   	        	List catalogNode = catalogsElement.elements("catalog");
    	   	        	if(catalogNode != null && catalogNode.size()>0) {
    	   	        		// Positions are 1-based and restart for every section element, so a
    	   	        		// top-level _id is unique only within one section element.
    	   	        		int catalogPos = 1;
    	   	        		for(Iterator iter = catalogNode.iterator();iter.hasNext();){
    		   	   	        	Element element = (Element) iter.next();
    		   	   	        	// The parent is parsed first so its _id exists when the children
    		   	   	        	// are built; for example, the second sub-catalog of the third
    		   	   	        	// catalog gets "3_2".
    		   	   	        	VideoBean vcBeanParent = parseCatalog(element,catalogPos,articleType,null);
    		   	   	        	List videoCatalogList = element.elements("catalog");
    		   	   	        	if(videoCatalogList != null && videoCatalogList.size()>0) {
    		   	   	        		int chapterPos = 1;
    		   	   	        		for(Iterator iterCh = videoCatalogList.iterator();iterCh.hasNext();){
    	    	   	   	        		Element ch = (Element) iterCh.next();
    	    	   	   	        		//两级目录
    	    	   	   	        		parseCatalog(ch,chapterPos,articleType,vcBeanParent);
    	    	   	   	        		chapterPos++;
    	    	   	   	        	}
    		   	   	        	}
    		   	   	        	catalogPos++;
    	   	        		}
    	   	        	}
                	}
                }
            }
            // List order is: a catalog, then its videos, then its sub-catalogs, each followed by
            // their own videos.
            return vcBeanList;
        } catch (Exception e) {
            // Any parse failure is only printed, and the caller receives null instead of a partial
            // list.
            e.printStackTrace();
        }
        return null;
	}
	
	private VideoBean parseCatalog(Element catalogElement,int catalogPosition,int articleType,VideoBean vcBeanParent ) throws Exception {
		// Catalog beans get a name, ids and a parent link, but not the isbn, bookName or
		// articleType fields that videos carry.
		vcBean = new VideoBean();
		vcBean.name = catalogElement.element("name").getText();
		if(vcBeanParent != null) {
			vcBean._id = vcBeanParent._id + "_" +catalogPosition;
			vcBean.parentId = vcBeanParent._id;
			vcBean.parent = vcBeanParent;
		} else {
			vcBean._id = String.valueOf(catalogPosition);
		}
		vcBean.catalogType = 1;
		// Added before the videos are parsed, so the catalog comes ahead of its own videos in
		// vcBeanList.
		vcBeanList.add(vcBean);
		if(vcBeanParent != null) {
			vcBeanParent.childrenNodes.add(vcBean);
		}
		List videoElementList = catalogElement.elements("video");
		if(videoElementList != null && videoElementList.size()>0) {
			int videoPosition = 1;
    		for(Iterator iterv = videoElementList.iterator();iterv.hasNext();){
    			Element videoElement = (Element) iterv.next();
    			VideoBean vbBean = parseVideo(videoElement,videoPosition,articleType,vcBean.name,vcBean);
    			vcBeanList.add(vbBean);
    			vcBean.childrenNodes.add(vbBean);
    			videoPosition++;
    		}
		}
		
    	return vcBean;
	}
	
	
	private VideoBean parseVideo(Element videoElement,int videoPosition,int articleType,String catalogName,VideoBean vcBeanParent) throws Exception {
		vbBean = new VideoBean();
		vbBean.id = videoElement.element("id") == null ? null : videoElement.element("id").getText();
		// A missing or empty name falls back to the default label "视频".
		vbBean.name =  videoElement.element("name") == null || "".equals(videoElement.element("name").getText()) ? "视频" :  videoElement.element("name").getText();
		vbBean.sn =  videoElement.element("sn") == null ? null : videoElement.element("sn").getText();
		vbBean.path = videoElement.element("path") == null ? null : videoElement.element("path").getText();
		vbBean.poster = videoElement.element("poster") == null ? null : videoElement.element("poster").getText();
		vbBean.videoType = videoElement.attribute("type") == null ? null : videoElement.attribute("type").getText();
		vbBean.catalogType = 2;	
		// Video ids extend the catalog's id; for example, the second video under catalog "3_2"
		// becomes "3_2_2".
		vbBean._id = vcBeanParent._id + "_" +videoPosition;
		vbBean.isbn = isbn;
		// The book name is wrapped in 《》 title marks for display.
		vbBean.bookName = "《" + bookName + "》";
		vbBean.parentId = vcBeanParent._id;
		vbBean.articleType = articleType;
		vbBean.serviceBookId = bookId;
		vbBean.catalogName = catalogName;
		vbBean.parent = vcBeanParent;
    	return vbBean;
	}

}
