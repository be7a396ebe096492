/*
 * Unpacks a zip archive onto disk. Each entry's target path is first checked against the
 * destination folder, then folders are created or file bytes are copied through one shared 8 KB
 * buffer.
 */
package com.elnelio.unity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * Extracts every entry of the zip into destFolder, keeping its folders.
     */
    public static void upZipFile(File zipFile, String destFolder) throws Exception {
        File dest = new File(destFolder);
        dest.mkdirs();
        // The canonical path resolves ".." and links, so the containment check below compares real
        // locations rather than spellings.
        String destPath = dest.getCanonicalPath();
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                String outPath = out.getCanonicalPath();
                // An entry whose resolved path leaves destPath, such as "../x", aborts the whole
                // extraction with IOException, and files written before it stay on disk. The
                // separator suffix keeps a sibling folder like "dest2" from passing the prefix
                // test against "dest".
                if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry may come without an earlier entry for its folder, so parent folders
                // are created for each file.
                out.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    os.close();
                }
            }
        } finally {
            // The archive is closed even when an entry throws.
            zf.close();
        }
    }
}
