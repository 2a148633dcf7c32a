/*
 * Extracts a zip archive into a directory, writing each file entry through a buffered stream and
 * creating each directory entry. getInstance returns one shared instance that holds no state
 * between calls. An entry whose resolved path falls outside the target directory makes unzip throw
 * IOException.
 */
package archive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

	private static ZipExtractor instance;

	private ZipExtractor() {
	}

	public static ZipExtractor getInstance() {

		if (instance == null) {

			instance = new ZipExtractor();
		}

		return instance;

	}

	/**
	 * Copies only the current entry: the zip stream's read returns -1 at the end of that entry,
	 * not of the archive. The caller must therefore advance with getNextEntry afterwards.
	 */
	private void writeEntry(ZipInputStream zis, String name) throws IOException {

		BufferedOutputStream buff = new BufferedOutputStream(
				new FileOutputStream(name));
		byte b[] = new byte[4096];
		int n;

		try {
			while ((n = zis.read(b)) != -1) {
				buff.write(b, 0, n);
			}
		} finally {
			buff.close();
		}
	}

	public void unzip(String zippedFile, String targetDir) throws IOException {

		File dir = new File(targetDir);
		// mkdir creates only the last path level, so the parent of targetDir must already exist.
		if (!dir.exists()) {

			dir.mkdir();
		}
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zippedFile));
		try {
			ZipEntry entry = zis.getNextEntry();

			while (entry != null) {

				String name = targetDir + File.separator + entry.getName();

				// reject entries that would end up outside the target directory
				if (!new File(name).getCanonicalPath().startsWith(
						dir.getCanonicalPath() + File.separator)) {
					zis.close();
					throw new IOException("Zip entry outside of target directory: "
							+ entry.getName());
				}

				if (!entry.isDirectory()) {
					writeEntry(zis, name);
				} else {
					File newDir = new File(name);
					newDir.mkdir();

				}

				zis.closeEntry();

				entry = zis.getNextEntry();

			}
		} finally {
			// Also on a failed entry, so the archive's file handle is not left open.
			zis.close();
		}

	}
}
