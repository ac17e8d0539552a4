/*
 * Reads a stream or file as text, decoding with the given charset or the platform default, and
 * returns that text re-encoded as bytes in the platform default charset. A read failure or a
 * missing file yields null.
 */
package sg.vallavio.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class UnicodeUtils {

	public static byte[] ReadUnicodeDataFromStream(InputStream is) {
		return ReadUnicodeDataFromStream(is, null);
	}
	
	public static byte[] ReadUnicodeDataFromStream(InputStream is, Charset charset_or_null) {
        StringBuffer s = new StringBuffer();
		Reader in = null;
		byte[] data = null;
		try {
	        if (charset_or_null != null) {
	        	in = new InputStreamReader(is, charset_or_null);
	        } else {
	        	in = new InputStreamReader(is);	
	        }
			// Reads one UTF-16 unit at a time until read returns -1 at the end of the stream.
			while (true) {
				int ch = in.read();
				if (ch == -1) {
					break;
				}
				s.appendCodePoint(ch);
			}
			data = s.toString().getBytes();
		} catch (IOException e) {
			e.printStackTrace();
		} finally { 
			// Closing the reader also closes the caller's stream, including the FileInputStream
			// opened by ReadUnicodeDataFromFile.
			if (in != null) {
				try { 
					in.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
		return data;
	}
	
	public static byte[] ReadUnicodeDataFromFile(String filename) {
		return ReadUnicodeDataFromFile(filename, null);
	}

	public static byte[] ReadUnicodeDataFromFile(String filename, Charset charset_or_null) {
		byte[] data = null;
		try {
			FileInputStream fis = new FileInputStream(filename);
			data = ReadUnicodeDataFromStream(fis, charset_or_null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return data;
	}	
}
