/*
 * Builds a downloaded book folder by hand, with a catalogue file and one encrypted article under
 * xml, and checks that ReaderUtil reads both back. getCatalogListByBookId1 turns the catalogue
 * items into CatalogBean entries. getArticleListById decrypts each article file and parses it into
 * an ArticleBean. Both find the folder under ReaderUtil.rootPath by the book id alone.
 */
package com.elnelio.reader;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.elnelio.AppTest;
import com.elnelio.reader.catalog.CatalogBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ReaderUtilTest {

	@Test
	public void downloadedBookFolderIsReadIntoArticlesAndCatalogue() throws Exception {
		// A user is logged in before any ReaderUtil call.
		AppTest.login("zhangsan", "10001");
		File book = new File(ReaderUtil.rootPath, "2001");
		new File(book, "xml").mkdirs();
		Files.write(new File(book, "book_catalog.xml").toPath(), ("<catalog><body_of_catalog>"
				+ "<item><id>1</id><str>第一章 绪论</str><layer>1</layer><is_preview>1</is_preview>"
				+ "<file_name>1_1_1.xml</file_name></item>"
				+ "<item><id>1_1</id><str>第一节 概述</str><layer>2</layer><is_preview>0</is_preview>"
				+ "<file_name>1_1_1.xml</file_name></item>"
				+ "</body_of_catalog></catalog>").getBytes(StandardCharsets.UTF_8));
		String article = "<article><Sequence_Number>1</Sequence_Number><title>第一章 绪论</title>"
				+ "<Identifier>9787000000001(1)</Identifier><Page_Number2>1</Page_Number2>"
				+ "<unit_content><![CDATA[<p>正文</p>]]></unit_content></article>";
		// each article is encrypted with the file's own name, padded with '0' to 16 characters
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// These settings must match ReaderUtil's decryption: AES in CBC mode with PKCS5 padding
		// and a sixteen-byte IV.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("1_1_1.xml0000000".getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(new byte[16]));
		Files.write(new File(book, "xml/1_1_1.xml").toPath(), cipher.doFinal(article.getBytes(StandardCharsets.UTF_8)));

		ArrayList<CatalogBean> catalogue = ReaderUtil.getCatalogListByBookId1("2001");
		assertEquals(2, catalogue.size());
		assertEquals("第一节 概述", catalogue.get(1).content);
		// The item id 1_1 comes back as CHP1-1, with a CHP prefix and the underscore turned into a
		// dash.
		assertEquals("CHP1-1", catalogue.get(1).id);

		ArrayList<ArticleBean> articles = ReaderUtil.getArticleListById("2001", new Handler(Looper.getMainLooper()));
		assertEquals(1, articles.size());
		assertEquals("第一章 绪论", articles.get(0).title);
		assertEquals("CHP1", articles.get(0).id);
		// The CDATA body comes back as the raw HTML inside it.
		assertEquals("<p>正文</p>", articles.get(0).content);
	}
}
