/*
 * Static file helpers: copying a file through a 32 KB buffer, deleting a directory tree depth
 * first, reading a file or stream into a string line by line, and testing whether a path exists.
 * Each method catches its own failures and reports them through the return value (false, null or
 * an empty string) instead of throwing, so callers must check what comes back.
 */
package sg.vallavio.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

	public static boolean copyFile(File source, File dest) {
		boolean Ret = false;

		BufferedInputStream In = null;
		BufferedOutputStream Out = null;

		// An existing destination is removed first so that createNewFile below can succeed; if
		// this delete fails, createNewFile returns false and the copy aborts through the catch.
		if (dest.exists()) dest.delete();

		try {
			if (!dest.createNewFile()) throw new IOException("Cannot create new file");

			Out = new BufferedOutputStream(new FileOutputStream(dest));
			In = new BufferedInputStream(new FileInputStream(source));

			byte[] Buff = new byte[32768];
			int Len;

			while ((Len = In.read(Buff)) > 0) Out.write(Buff, 0, Len);

			Out.flush();
			// Set only after every buffer has been written and flushed, so any exception leaves
			// the result false.
			Ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written destination is removed so a failed copy does not leave a truncated
			// file behind.
			if (dest.exists()) dest.delete();
		} finally {
			if (Out != null) {
				try {
					Out.flush();
					Out.close();
				} catch (Exception e) {
				}
			}

			if (In != null) {
				try {
					In.close();
				} catch (Exception e) {
				}
			}
		}

		return Ret;
	}

	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();

			// list() yields null when the directory cannot be read
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					// Children are deleted depth first and the walk stops at the first failure;
					// children already deleted before that point stay deleted.
					boolean success = deleteDir(new File(dir, children[i]));

					if (!success) {
						return false;
					}
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Returns null when the file cannot be opened; a read error inside toString(InputStream)
	 * yields an empty string instead.
	 */
	public static String toString(File file) {
		FileInputStream fis = null;
		String s = null;
		try {
			fis = new FileInputStream(file);
			s = toString(fis);
		} catch (Exception ex) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex) {
				}
			}
		}
		return s;
	}

	/**
	 * Every line gets a trailing "\n", including the last, so "a\r\nb" becomes "a\nb\n". The
	 * reader uses the platform default charset, and closing it also closes the stream passed in.
	 */
	public static String toString(InputStream is) {
		StringBuffer stringBuf = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is));

			String line = null;
			while ((line = reader.readLine()) != null) {
				stringBuf.append(line).append("\n");
			}
			try {
				reader.close();
			} catch (Exception ex) {
			}
			// Clearing the reader keeps the finally block from closing it a second time.
			reader = null;
			return stringBuf.toString();

		} catch (Exception ex) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {
				}
			}
		}
		// Reached only when reading threw.
		return "";
	}

	public static boolean checkFileExists (String filePath) {
		boolean b = false;
    	// A null or empty path gives false without touching the file system.
    	if (!StringUtils.IsNullOrEmpty(filePath)) {
    		try {
	    		File f = new File(filePath);
	    		b = f.exists();
    		} catch (Throwable ignored) {}
    	}
    	return b;
	}
}
