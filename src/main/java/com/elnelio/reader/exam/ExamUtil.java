/*
 * Loads an encrypted exam XML file from a book folder into an ExamEntity tree, and rewrites exam
 * HTML so that embedded media and links work in the reader. getExam builds a 16-character AES key
 * from the file name, decrypts the bytes and hands them to parseExam. parseExam walks the XML down
 * through parseQuestions, parseQuestion and parseOption, and examToQuestion then flattens the
 * groups into one list. The instance methods need setUtil to run first, because they resolve book
 * folders through the shared ReaderUtil. Each content rewriter scans tag matches with a regex and
 * returns the updated string.
 */
package com.elnelio.reader.exam;

import com.elnelio.BaseApplication;
import com.elnelio.db.DBAdapter;
import com.elnelio.downloadvideo.VideoBean;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.AESCryptArticle;
import com.elnelio.unity.ImageDecryptUtil;
import com.elnelio.unity.MediaDecryptUtil;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.util.DirectoryUtil;
import com.taltevel.common.util.Logg;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ExamUtil {
	/**
	 * Maps a book id to its folder path. It stays null until setUtil runs, and every instance
	 * method dereferences it.
	 */
	private ReaderUtil util;

	public void setUtil(ReaderUtil util) {
		this.util = util;
	}

	/**
	 * Returns null on any failure, such as a missing file, a wrong key or bad XML, because every
	 * exception is caught and printed here.
	 */
	public ExamEntity getExam(String path, String bookId) {
		try {
			File file = DirectoryUtil.getInstance().getFileByPath(util.getBookPathByBookId(bookId), path);
			// The key is the file name forced to exactly 16 characters. A name like q1.xml (6
			// characters) gets ten zeros appended, and a longer name is cut to its first 16
			// characters.
			String key = file.getName();
			while (key.length() < 16) {
				key += "0";
			}
			// This loop runs at most once, since the cut leaves exactly 16 characters.
			while (key.length() > 16) {
				key = key.subSequence(0, 16).toString();
			}

			Logg.d("exam_dev", "key prepared");
			AESCryptArticle encrypt = new AESCryptArticle(key);

			byte[] fileBytes = Utils2_1.getFileBytes(file);
			String decryptString = encrypt.decrypt(fileBytes);
			// getBytes uses the platform default charset, so the parser reads the decrypted text
			// in that encoding.
			InputStream input = new ByteArrayInputStream(decryptString.getBytes());
			return parseExam(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs the same decrypt-and-parse steps as the instance overload, but on a fixed local file.
	 * It does not touch util, so it works from a static context.
	 */
	public static ExamEntity getExam() {
		try {
			File file = new File("/Users/exam_dev/Downloads/questions.xml");
			String key = file.getName();
			while (key.length() < 16) {
				key += "0";
			}
			while (key.length() > 16) {
				key = key.subSequence(0, 16).toString();
			}

			Logg.d("exam_dev", "key prepared");
			AESCryptArticle encrypt = new AESCryptArticle(key);

			byte[] fileBytes = Utils2_1.getFileBytes(file);
			String decryptString = encrypt.decrypt(fileBytes);
			InputStream input = new ByteArrayInputStream(decryptString.getBytes());
			return parseExam(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The root must have an id child, or getText on null throws and the method returns null.
	 * questionsList stays null when the root has no questions children.
	 */
	public static ExamEntity parseExam(InputStream input) {
		try {
			SAXReader sax = new SAXReader();// 创建一个SAXReader对象
			// 不解析外部实体
			sax.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Each external entity resolves to empty text, so a DOCTYPE reference never
					// pulls in outside content.
					return new InputSource(new StringReader(""));
				}
			});
			Document document = sax.read(input);
			Element root = document.getRootElement();// 获取根节点
			ExamEntity exam = new ExamEntity();
			Element id = root.element("id");
			exam.id = id.getText();
			System.out.println("exam.id:" + exam.id);
			List<Element> examList = root.elements("questions");
			if (examList != null && examList.size() > 0) {
				exam.questionsList = new ArrayList<QuestionsEntity>();
				for (Element questions : examList) {
					exam.questionsList.add(parseQuestions(questions));
				}
			}
			return exam;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Requires an instructions child; without one, a NullPointerException propagates up to
	 * parseExam. questionList stays null when the group has no question children.
	 */
	public static QuestionsEntity parseQuestions(Element questions) throws Exception {
		QuestionsEntity entity = new QuestionsEntity();
		Element instructions = questions.element("instructions");
		entity.instructions = instructions.getText();
		System.out.println("questionsEntity.instructions:" + entity.instructions);
		List<Element> questionList = questions.elements("question");
		if (questionList != null && questionList.size() > 0) {
			entity.questionList = new ArrayList<Question>();
			for (Element e : questionList) {
				Question question = parseQuestion(e);
				entity.questionList.add(question);
			}
		}
		System.out.println("===================================================");
		return entity;
	}

	/**
	 * Every child element is optional, and a missing one leaves that field at the Question
	 * default. Nested children questions recurse through this method, so nesting of any depth is
	 * parsed.
	 */
	public static Question parseQuestion(Element question) throws Exception {
		Question entity = new Question();
		if (isExistNode(question.element("type"))) {
			Element type = question.element("type");
			entity.type = type.getText();
			System.out.println("question.type:" + entity.type);
		}
		if (isExistNode(question.element("desc"))) {
			Element desc = question.element("desc");
			entity.desc = desc.getText();
			System.out.println("question.desc:" + entity.desc);
		}
		if (isExistNode(question.element("format"))) {
			Element format = question.element("format");
			entity.format = format.getText();
			System.out.println("question.format:" + entity.format);
		}

		if (isExistNode(question.element("answers"))) {
			Element answers = question.element("answers");
			entity.answers = answers.getText();
			System.out.println("question.answers:" + entity.answers);
		}
		if (isExistNode(question.element("keypoints"))) {
			Element keypoints = question.element("keypoints");
			entity.keyPoint = keypoints.getText();
			System.out.println("question.keypoints:" + entity.keyPoint);
		}

		// An options element without option children leaves optionList null, the same as having no
		// options element at all.
		if (isExistNode(question.element("options"))) {
			Element options = question.element("options");
			List<Element> optionsList = options.elements("option");
			if (optionsList != null && optionsList.size() > 0) {
				entity.optionList = new ArrayList<Option>();
				for (Element e : optionsList) {
					Option option = parseOption(e);
					entity.optionList.add(option);
				}
			}

		}

		if (isExistNode(question.element("children"))) {
			Element children = question.element("children");
			List<Element> childrenList = children.elements("question");
			if (childrenList != null && childrenList.size() > 0) {
				entity.childrenList = new ArrayList<Question>();
				for (Element e : childrenList) {
					Question subQuestion = parseQuestion(e);
					entity.childrenList.add(subQuestion);
				}
			}

		}
		return entity;
	}

	/**
	 * Fields with no matching element keep their defaults, so type stays text when the option has
	 * no type child.
	 */
	public static Option parseOption(Element option) throws Exception {
		Option entity = new Option();
		if (isExistNode(option.element("id"))) {
			Element id = option.element("id");
			entity.id = id.getText();
			System.out.println("option.id:" + entity.id);
		}
		if (isExistNode(option.element("type"))) {
			Element type = option.element("type");
			entity.type = type.getText();
			System.out.println("option.type:" + entity.type);
		}
		if (isExistNode(option.element("desc"))) {
			Element desc = option.element("desc");
			entity.desc = desc.getText();
			System.out.println("option.desc:" + entity.desc);
		}
		if (isExistNode(option.element("path"))) {
			Element path = option.element("path");
			entity.path = path.getText();
			System.out.println("option.path:" + entity.path);
		}
		return entity;
	}

	/**
	 * A plain null test; it declares Exception but never throws one.
	 */
	public static boolean isExistNode(Element e) throws Exception {
		if (e != null) {
			return true;
		}
		return false;
	}

	/**
	 * Flattens the groups in order and puts each group's instructions on its first question only.
	 * For example, groups of 3 and 2 questions yield 5 entries, with instructions on entries 0 and
	 * 3. Returns null for a null exam or when there are no groups.
	 */
	public static ArrayList<Question> examToQuestion(ExamEntity exam) {
		if (exam == null || exam.questionsList == null) {
			return null;
		}
		ArrayList<Question> questionList = new ArrayList<>();
		for (QuestionsEntity entity : exam.questionsList) {
			for (int i = 0; i < entity.questionList.size(); i++) {
				Question q = entity.questionList.get(i);
				if (i == 0) {
					// This writes into the Question objects the exam already holds, so the exam's
					// own entries change as well.
					q.instructions = entity.instructions;
				}
				questionList.add(q);
			}
		}
		return questionList;
	}

	/***
	 * 将视频的相对路径加入到视频标签的id中，用于点击下载按钮后，能够直接获取视频的原始路径信息。
	 */
	public String changeVideoIdToName(String content, String bookId) {
		// Matches video tags lazily up to the first />, across lines and ignoring case. The
		// matcher keeps scanning the original text while content is rebuilt. replace swaps every
		// identical copy of a tag at once.
		Pattern p = Pattern.compile("(?is)<" + "video" + ".*?/" + ">");
		Matcher m = p.matcher(content);
		while (m.find()) {
			String matcherStr = m.group(0);
			String regPath = "(?is)" + "src=\"(.*?)\"";
			String path = ReaderUtil.getMatchesStr(matcherStr, regPath);

			try {
				Logg.d("exam_dev", "ExamUtil->video->" + ReaderUtil.rootPath + "/" + bookId + "/" + path);
				// A decryption failure is only printed, so the tag is still wrapped. The call
				// passes 1 here, while the audio method passes 2.
				MediaDecryptUtil.decryptMedia(util.getBookPathByBookId(bookId) + path, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The download record picks the wrapper. With no record, a download button carrying
			// the path and bookId is added. A record whose status is not 4 gets a disabled
			// in-progress button, and status 4 leaves the tag as it is.
			VideoBean bean = DBAdapter.getInstance(BaseApplication.getInstance()).getVideoBeanData(bookId, path);
			if (bean == null) {
				matcherStr = String.format("<div class=\"jy_question_video_div\" id='%s'>" + "<button  type=\"button\" style=\"position:absolute;z-index:2;\" videoPath=\"%s\" bookId=\"%s\" onClick=\"downloadVideo(event);\">下载</button>%s</div>", path, path, bookId, matcherStr);
			} else if (bean.downLoadStatus != 4) {
				matcherStr = String.format("<div class=\"jy_question_video_div\" id='%s'>" + "<button type=\"button\" style=\"position:absolute;z-index:2;\" disabled＝\"disabled\">下载中</div>%s</div>", path, matcherStr);
			}
			Logg.d("exam->video", matcherStr);
			content = content.replace(m.group(0), matcherStr);
			Logg.d("exam->content", content);
		}
		return content;
	}

	/***
	 * 将题目内容中的图片资源加密内容读出来，构成base64格式字符串，填充到对应的图片标签中
	 */
	public String changeImageIdToName(String content, String bookId) {
		// Matches only img tags whose first attribute is src and that close with />.
		Pattern p = Pattern.compile("(?is)<" + "img" + "\\s+src=\"(.*?)\".*?/" + ">");
		Matcher m = p.matcher(content);
		while (m.find()) {
			String matcherStr = m.group(0);
			String regPath = "(?is)" + "src=\"(.*?)\"";
			String path = ReaderUtil.getMatchesStr(matcherStr, regPath);
			Logg.d("changeImageIdToName", "path:" + path);
			File file = new File(util.getBookPathByBookId(bookId) + path);
			// When the file is absent the tag is left unchanged.
			if (file != null && file.exists()) {
				try {
					String imgBase64Content = ImageDecryptUtil.decryptImage(file.getAbsolutePath());
					// Only the src value is swapped for a base64 data URI. If decryption throws,
					// matcherStr is unchanged and the replace below does nothing.
					matcherStr = matcherStr.replace(String.format("src=\"%s\"", path), String.format("src=\"data:img/png;base64,%s\"", imgBase64Content));
				} catch (Exception e) {
					e.printStackTrace();
				}
				content = content.replace(m.group(0), matcherStr);
			}
		}
		return content;
	}

	/***
	 * 解密题目内容中引用的音频文件，内容本身不做修改。
	 */
	public String changeAudioIdToName(String content, String bookId) {
		// Each matched tag triggers decryption of its file under the book folder. A failure for
		// one file is printed and the loop moves on to the next.
		Pattern p = Pattern.compile("(?is)<" + "audio" + ".*?/" + ">");
		Matcher m = p.matcher(content);
		while (m.find()) {
			String matcherStr = m.group(0);
			String regPath = "(?is)" + "src=\"(.*?)\"";
			String path = ReaderUtil.getMatchesStr(matcherStr, regPath);

			try {
				Logg.d("exam_dev", "ExamUtil->audio->" + ReaderUtil.rootPath + "/" + bookId + "/" + path);
				MediaDecryptUtil.decryptMedia(util.getBookPathByBookId(bookId) + path, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * Rewrites each self-closing link tag into a clickable span that calls the page's openLink,
	 * with arguments chosen by the type attribute. Tags of any other type keep their original
	 * markup.
	 */
	public String parseLinks(String content, String bookId) {
		String regString = "(?is)<" + "link" + ".*?/" + ">";
		Pattern p = Pattern.compile(regString); // 正则表达式
		Matcher m = p.matcher(content);
		while (m.find()) {
			String matcherStr = m.group(0);
			// Carriage returns are removed before the attributes are read, but the replacement
			// still targets the original match text.
			matcherStr = matcherStr.replace("\r", "");
			String regType = "(?is)" + "type=\"(.*?)\"";
			String type = ReaderUtil.getMatchesStr(matcherStr, regType);
			String regSrc = "(?is)" + "src=\"(.*?)\"";
			String src = ReaderUtil.getMatchesStr(matcherStr, regSrc);
			String regName = "(?is)" + "name=\"(.*?)\"";
			String name = ReaderUtil.getMatchesStr(matcherStr, regName);
			String regDesc = "(?is)" + "desc=\"(.*?)\"";
			String desc = ReaderUtil.getMatchesStr(matcherStr, regDesc);
			String regText = "(?is)" + "text=\"(.*?)\"";
			String text = ReaderUtil.getMatchesStr(matcherStr, regText);
			String regShowPlayer = "(?is)" + "showPlayer=\"(.*?)\"";
			String showPlayer = ReaderUtil.getMatchesStr(matcherStr, regShowPlayer);
			// Web links pass src as written, while the other types pass this absolute path under
			// the book folder.
			String path = util.getBookPathByBookId(bookId) + src;
			String replaceStr = null;
			// The type is lowercased before comparing, so Web and WEB take the same branch as web.
			if (type.toLowerCase().equals("web")) {
				replaceStr = String.format("<span class='jr_link_text_span' onClick=\"openLink(event, 'web', '%s', null, null, null)\">%s" + "<img class='jr_bz_image' src='jr_source/jr_link.png'/></span>", src, text);
				Logg.d("exam_dev", "link->web");
			} else if (type.toLowerCase().equals("audio")) {
				replaceStr = String.format("<span class='jr_link_text_span' onClick=\"openLink(event, 'audio','%s', null, null, '%s')\">%s" + "<img class='jr_bz_image' src=\"jr_source/jr_audio.png\"/></span>", path, showPlayer, text);
				Logg.d("exam_dev", "link->audio");
			} else if (type.toLowerCase().equals("video")) {
				// The video and image branches pass name and desc, sending a missing desc as an
				// empty string. The audio branch instead passes showPlayer in its last slot.
				replaceStr = String.format("<span class='jr_link_text_span' onClick=\"openLink(event, 'video','%s', '%s', '%s')\">%s" + "<img class='jr_bz_image' src=\"jr_source/jr_video.png\"/></span>", path, name, desc == null ? "" : desc, text);
				Logg.d("exam_dev", "link->video");
			} else if (type.toLowerCase().equals("text")) {
				replaceStr = String.format("<span class='jr_link_text_span' onClick=\"openLink(event, 'text','%s')\">%s" + "<img class='jr_bz_image' src=\"jr_source/jr_info.png\"/></span>", path, text);
				Logg.d("exam_dev", "link->text");
			} else if (type.toLowerCase().equals("image")) {
				replaceStr = String.format("<span class='jr_link_text_span' onClick=\"openLink(event, 'image','%s', '%s', '%s')\">%s" + "<img class='jr_bz_image' src=\"jr_source/jr_image.png\"/></span>", path, name, desc == null ? "" : desc, text);
				Logg.d("exam_dev", "link->image");
			}
			if (replaceStr != null) {
				content = content.replace(m.group(0), replaceStr);
			}
		}
		return content;
	}
}
