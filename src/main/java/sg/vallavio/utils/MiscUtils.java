/*
 * Assorted static helpers: sleeping, reading required values from Properties, Java serialisation
 * of objects to and from byte arrays, the time zone offset, byte-count formatting, dip and pixel
 * conversion, loading properties files, lenient enum lookup and capturing a stack trace as text.
 * The serialisation and enum helpers catch their errors and return a fallback (an empty array or
 * null), while the property helpers throw.
 */
package sg.vallavio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Properties;

public class MiscUtils {

	public static void Sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt is swallowed here, and because Thread.sleep clears the interrupted
			// flag when it throws, the caller sees only a shortened sleep.
			Thread.yield();
		}
	}

	public static String getMandatoryStringProperty(String key, Properties props) throws Exception {
		String value = props.getProperty(key);
		// An empty value counts as missing, the same as an absent key.
		if (StringUtils.IsNullOrEmpty(value))
			throw new Exception("Invalid/Missing Property : " + key);
		return value;
	}
	public static int getMandatoryIntProperty(String key, Properties props) throws Exception {
		String value = getMandatoryStringProperty(key, props);
		// A non-numeric value such as "12a" makes parseInt throw NumberFormatException.
		return Integer.parseInt(value);
	}

	public static byte[] objectToBytes(Object obj) {
		byte[] result = null;
		if (obj==null) {
			// Null becomes a zero-length array, which bytesToObject turns back into null, so null
			// survives the round trip.
			result = new byte[0];
		} else {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(obj);
				oos.flush();
				oos.close();
				bos.close();
				// Read after close, since ByteArrayOutputStream keeps its buffer once closed.
				result = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
				result = new byte[0];
			}
		}
		return result;
	}



	public static Object bytesToObject (byte [] buff) {
		Object obj = null;
		// An empty buffer returns null without opening a stream.
		if (buff.length!=0) {
			try {
				obj = new ObjectInputStream(new ByteArrayInputStream(buff)).readObject();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	public static int getUTCOffsetInMinutes() {
		// The raw offset ignores daylight saving; for UTC+8 it is 28800000 ms, and dividing by
		// 1000 and then 60 gives 480.
		return Calendar.getInstance().getTimeZone().getRawOffset() /1000/60;
	}

	public static String HumanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    // exp is the largest power of the unit not above the count: 1536 bytes with si false gives
	    // log(1536)/log(1024) ≈ 1.06, so exp is 1, the prefix is "Ki" and the result "1.5 KiB".
	    // The decimal separator follows the default locale.
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = ((si ? "kMGTPE" : "KMGTPE").charAt(exp-1)) + (si ? "" : "i");
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	public static int DipToPixels(float dip, Context c) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, c.getResources().getDisplayMetrics());
	}

    public static int PixelsToDip(int px, Context c) {
    	int r = px;
    	Resources resources = c.getResources();
    	DisplayMetrics metrics = resources.getDisplayMetrics();
    	if (metrics!=null) {
    		if (metrics.densityDpi!=0) {
		    	// The density divided by 160 is the scale against the baseline; at 320 dpi the
		    	// factor is 2, so 100 px becomes 50 dp.
		    	final float Factor = metrics.densityDpi/160f;
		    	float dp = px / Factor;
		    	if (dp==0) dp=px;
		    	r = (int) dp;
    		}
    	}
    	return r;
    }


	public static Properties loadProperties(String fileName) throws IOException {
		return loadProperties(new File(fileName));
	}

	public static Properties loadProperties(File file) throws IOException {
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			Properties props = new Properties();
			props.load(is);
			return props;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns null instead of throwing when the name matches no constant or is null.
	 */
	public static <T extends Enum<T>> T valueOf(Class<T> cls, String val) {
		T result = null;
		try {
			result = Enum.valueOf (cls, val);
		} catch (Throwable ex) {}
		return result;
	}

	public static String getStackTrace(Throwable e) {
		final StringWriter writerStr = new StringWriter();
		final PrintWriter myPrinter = new PrintWriter( writerStr);
		e.printStackTrace(myPrinter);
		return writerStr.toString();
	}
}
