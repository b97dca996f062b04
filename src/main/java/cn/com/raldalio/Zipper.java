/*
 * Reads a zip file entry by entry from one stream and writes each entry under a destination
 * folder. Directory entries become folders, and file entries overwrite what is already there.
 */
package cn.com.raldalio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

public class Zipper {
	/**
	 * 解压 zip 文件到目标目录，已有的文件被覆盖
	 */
	public static void unzip(String zipFile, String destDir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				// Entry names are resolved against destDir as given, so "js/app.js" lands at
				// destDir/js/app.js.
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// 自动创建上级目录，输入流保持打开
					FileUtils.copyToFile(in, target);
				}
			}
		} finally {
			// The stream is closed here even when an entry fails.
			in.close();
		}
	}
}
