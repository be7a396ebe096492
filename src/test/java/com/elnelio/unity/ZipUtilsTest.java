/*
 * Writes a small zip and unpacks it with ZipUtils.upZipFile, then checks both files' contents. The
 * zip holds a directory entry, a file inside that directory, and a file two folders deep whose
 * folders have no entries of their own.
 */
package com.elnelio.unity;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unpacksNestedFolders() throws Exception {
		File zip = tmp.newFile("1001.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("xml/"));
			out.putNextEntry(new ZipEntry("xml/1_1_1.xml"));
			out.write("<article/>".getBytes(StandardCharsets.UTF_8));
			// There are no entries for pics or pics/sub, so upZipFile has to create those parent
			// folders itself.
			out.putNextEntry(new ZipEntry("pics/sub/a.png"));
			out.write(new byte[] { 1, 2, 3 });
		}
		// The target folder chain does not exist yet and is created by the unpacking.
		File dest = new File(tmp.getRoot(), "TEMP/10001/1001");
		ZipUtils.upZipFile(zip, dest.getPath());
		assertEquals("<article/>", new String(Files.readAllBytes(new File(dest, "xml/1_1_1.xml").toPath()), StandardCharsets.UTF_8));
		assertEquals(3, new File(dest, "pics/sub/a.png").length());
	}
}
