/*
 * Stand-in for the BASS audio library (un4seen; native libbass with its Java wrapper), which is
 * not available to this build. It holds only the members the app calls. It plays no sound and
 * decodes nothing, but it does the network part for real: a *_StreamCreateURL opens the URL
 * (HttpURLConnection, request header "Icy-MetaData: 1"), a thread per stream reads the body,
 * hands the audio bytes to the DOWNLOADPROC, and reads the ICY metadata blocks (every
 * icy-metaint bytes). The last metadata block, as sent (e.g. "StreamTitle='...';StreamUrl='...';"),
 * is what BASS_ChannelGetTags(handle, BASS_TAG_META) returns, and each change of it fires the
 * BASS_SYNC_META syncs set on the stream. Constant values are this stand-in's own.
 */
package com.un4seen.bass;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BASS {

	// error codes (BASS_ErrorGetCode)
	public static final int BASS_ERROR_MEM = 1;
	public static final int BASS_ERROR_DRIVER = 2;
	public static final int BASS_ERROR_BUFLOST = 3;
	public static final int BASS_ERROR_HANDLE = 4;
	public static final int BASS_ERROR_FORMAT = 5;
	public static final int BASS_ERROR_INIT = 6;
	public static final int BASS_ERROR_START = 7;
	public static final int BASS_ERROR_ALREADY = 8;
	public static final int BASS_ERROR_NO3D = 9;
	public static final int BASS_ERROR_DEVICE = 10;
	public static final int BASS_ERROR_NOHW = 11;
	public static final int BASS_ERROR_DECODE = 12;
	public static final int BASS_ERROR_DX = 13;
	public static final int BASS_ERROR_SPEAKER = 14;
	// codes this stand-in also sets; the app has no name for them
	private static final int ERROR_OK = 0;
	private static final int ERROR_FILEOPEN = 15;	// connection failed or not a 2xx answer
	private static final int ERROR_NOTAVAIL = 16;	// not available for this stream
	private static final int ERROR_ILLTYPE = 17;	// unknown config option, tag or sync type
	private static final int ERROR_NOPLAY = 18;		// channel is not playing

	// config options (BASS_SetConfig / BASS_SetConfigPtr)
	public static final int BASS_CONFIG_BUFFER = 0;
	public static final int BASS_CONFIG_UPDATEPERIOD = 1;
	public static final int BASS_CONFIG_NET_PREBUF = 2;
	public static final int BASS_CONFIG_NET_AGENT = 3;

	// BASS_StreamCreateURL flag: pass the server's answer (status line and headers) to the
	// DOWNLOADPROC, with length 0, when connecting
	public static final int BASS_STREAM_STATUS = 0x800000;

	// sync type: metadata received (a new ICY metadata block)
	public static final int BASS_SYNC_META = 4;

	// tag types (BASS_ChannelGetTags)
	public static final int BASS_TAG_ICY = 1;	// String[] of the icy-* headers
	public static final int BASS_TAG_META = 3;	// String, the last ICY metadata block

	// BASS_StreamGetFilePosition modes
	public static final int BASS_FILEPOS_END = 2;		// bytes of the stream downloaded so far
	public static final int BASS_FILEPOS_BUFFER = 5;	// bytes held (nothing is played, so all of them)

	private static final int NET_CONNECT_TIMEOUT_MS = 5000;
	private static final int READ_SIZE = 8192;
	private static final Charset META_CHARSET = Charset.forName("UTF-8");

	public static class BASS_INFO {
	}

	public interface DOWNLOADPROC {
		void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
	}

	public interface SYNCPROC {
		void SYNCPROC(int handle, int channel, int data, Object user);
	}

	public interface STREAMPROC {
		int STREAMPROC(int handle, ByteBuffer buffer, int length, Object user);
	}

	private static final ThreadLocal<Integer> lastError = new ThreadLocal<Integer>() {
		@Override
		protected Integer initialValue() {
			return Integer.valueOf(ERROR_OK);
		}
	};

	private static volatile boolean initialised = false;
	private static final Map<Integer, Integer> configs = new ConcurrentHashMap<Integer, Integer>();
	private static volatile String netAgent = null;

	private static final AtomicInteger nextHandle = new AtomicInteger(1);
	private static final Map<Integer, URLStream> streams = new ConcurrentHashMap<Integer, URLStream>();

	private static boolean error(int code) {
		lastError.set(Integer.valueOf(code));
		return code == ERROR_OK;
	}

	public static int BASS_ErrorGetCode() {
		return lastError.get().intValue();
	}

	/**
	 * No output device is opened. Fails with BASS_ERROR_ALREADY when already initialised.
	 */
	public static boolean BASS_Init(int device, int freq, int flags) {
		if (initialised)
			return error(BASS_ERROR_ALREADY);
		initialised = true;
		return error(ERROR_OK);
	}

	/**
	 * Frees every stream (closing its connection); streams can only be created again after
	 * another BASS_Init.
	 */
	public static boolean BASS_Free() {
		if (!initialised)
			return error(BASS_ERROR_INIT);
		for (Integer handle : new ArrayList<Integer>(streams.keySet()))
			BASS_StreamFree(handle.intValue());
		initialised = false;
		return error(ERROR_OK);
	}

	public static boolean BASS_GetInfo(BASS_INFO info) {
		if (!initialised)
			return error(BASS_ERROR_INIT);
		return error(ERROR_OK);
	}

	public static boolean BASS_SetConfig(int option, int value) {
		switch (option) {
		case BASS_CONFIG_BUFFER:
		case BASS_CONFIG_UPDATEPERIOD:
		case BASS_CONFIG_NET_PREBUF:
			configs.put(Integer.valueOf(option), Integer.valueOf(value));
			return error(ERROR_OK);
		default:
			return error(ERROR_ILLTYPE);
		}
	}

	/**
	 * BASS_CONFIG_NET_AGENT: the User-Agent sent by the streams created afterwards (null: none).
	 */
	public static boolean BASS_SetConfigPtr(int option, Object value) {
		if (option != BASS_CONFIG_NET_AGENT)
			return error(ERROR_ILLTYPE);
		netAgent = value == null ? null : value.toString();
		return error(ERROR_OK);
	}

	/**
	 * Connects before returning (the call blocks like the library's); 0 on failure, with
	 * BASS_ErrorGetCode telling why.
	 */
	public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
		return createURLStream(url, offset, flags, proc, user);
	}

	/**
	 * Shared by BASS_StreamCreateURL and the add-ons' creators (BASS_AAC, BASSOPUS): no decoder
	 * runs, so the format makes no difference here.
	 */
	static int createURLStream(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
		if (!initialised) {
			error(BASS_ERROR_INIT);
			return 0;
		}
		URLStream stream = new URLStream(proc, user);
		if (!stream.connect(url, offset, (flags & BASS_STREAM_STATUS) != 0)) {
			error(ERROR_FILEOPEN);
			return 0;
		}
		int handle = nextHandle.getAndIncrement();
		stream.handle = handle;
		streams.put(Integer.valueOf(handle), stream);
		Thread reader = new Thread(stream, "BASS stream " + handle);
		reader.setDaemon(true);
		reader.start();
		error(ERROR_OK);
		return handle;
	}

	public static boolean BASS_StreamFree(int handle) {
		URLStream stream = streams.remove(Integer.valueOf(handle));
		if (stream == null)
			return error(BASS_ERROR_HANDLE);
		stream.free();
		return error(ERROR_OK);
	}

	/**
	 * Only BASS_SYNC_META is supported. Returns the sync's handle, 0 on failure.
	 */
	public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
		URLStream stream = streams.get(Integer.valueOf(handle));
		if (stream == null) {
			error(BASS_ERROR_HANDLE);
			return 0;
		}
		if (type != BASS_SYNC_META) {
			error(ERROR_ILLTYPE);
			return 0;
		}
		int sync = nextHandle.getAndIncrement();
		stream.syncs.add(new Sync(sync, proc, user));
		error(ERROR_OK);
		return sync;
	}

	public static boolean BASS_ChannelPlay(int handle, boolean restart) {
		URLStream stream = streams.get(Integer.valueOf(handle));
		if (stream == null)
			return error(BASS_ERROR_HANDLE);
		stream.playing = true;
		return error(ERROR_OK);
	}

	public static boolean BASS_ChannelPause(int handle) {
		URLStream stream = streams.get(Integer.valueOf(handle));
		if (stream == null)
			return error(BASS_ERROR_HANDLE);
		if (!stream.playing)
			return error(ERROR_NOPLAY);
		stream.playing = false;
		return error(ERROR_OK);
	}

	/**
	 * Stops playing; the download goes on until BASS_StreamFree.
	 */
	public static boolean BASS_ChannelStop(int handle) {
		URLStream stream = streams.get(Integer.valueOf(handle));
		if (stream == null)
			return error(BASS_ERROR_HANDLE);
		stream.playing = false;
		return error(ERROR_OK);
	}

	/**
	 * BASS_TAG_META: the last ICY metadata block as the server sent it, trailing NUL padding
	 * removed (null before the first one). BASS_TAG_ICY: the icy-* headers as "name:value"
	 * strings (null when the server sent none).
	 */
	public static Object BASS_ChannelGetTags(int handle, int tags) {
		URLStream stream = streams.get(Integer.valueOf(handle));
		if (stream == null) {
			error(BASS_ERROR_HANDLE);
			return null;
		}
		Object result = null;
		if (tags == BASS_TAG_META)
			result = stream.meta;
		else if (tags == BASS_TAG_ICY)
			result = stream.icyTags;
		else {
			error(ERROR_ILLTYPE);
			return null;
		}
		error(result == null ? ERROR_NOTAVAIL : ERROR_OK);
		return result;
	}

	/**
	 * -1 on failure. Nothing is played, so every byte downloaded counts as buffered.
	 */
	public static long BASS_StreamGetFilePosition(int handle, int mode) {
		URLStream stream = streams.get(Integer.valueOf(handle));
		if (stream == null) {
			error(BASS_ERROR_HANDLE);
			return -1;
		}
		if (mode != BASS_FILEPOS_END && mode != BASS_FILEPOS_BUFFER) {
			error(ERROR_NOTAVAIL);
			return -1;
		}
		error(ERROR_OK);
		return stream.downloaded;
	}

	/**
	 * Streams made from a URL take no pushed data: always -1 (BASS_ERROR_HANDLE for an unknown
	 * handle, else not available).
	 */
	public static int BASS_StreamPutData(int handle, ByteBuffer buffer, int length) {
		error(streams.containsKey(Integer.valueOf(handle)) ? ERROR_NOTAVAIL : BASS_ERROR_HANDLE);
		return -1;
	}

	private static class Sync {
		final int handle;
		final SYNCPROC proc;
		final Object user;

		Sync(int _handle, SYNCPROC _proc, Object _user) {
			this.handle = _handle;
			this.proc = _proc;
			this.user = _user;
		}
	}

	/**
	 * One stream: the connection, and the reader thread that pulls the body apart into audio
	 * bytes and ICY metadata blocks.
	 */
	private static class URLStream implements Runnable {
		final DOWNLOADPROC proc;
		final Object user;
		final List<Sync> syncs = new CopyOnWriteArrayList<Sync>();
		volatile int handle = 0;
		volatile boolean playing = false;
		volatile boolean freed = false;
		volatile long downloaded = 0;
		volatile String meta = null;
		volatile String[] icyTags = null;

		private HttpURLConnection connection = null;
		private InputStream in = null;
		private int metaInt = 0;
		private final Object closeLock = new Object();
		private boolean closed = false;

		URLStream(DOWNLOADPROC _proc, Object _user) {
			this.proc = _proc;
			this.user = _user;
		}

		boolean connect(String url, int offset, boolean bPassStatus) {
			try {
				URLConnection c = new URL(url).openConnection();
				if (!(c instanceof HttpURLConnection))
					return false;
				connection = (HttpURLConnection) c;
				connection.setConnectTimeout(NET_CONNECT_TIMEOUT_MS);
				connection.setRequestProperty("Icy-MetaData", "1");
				if (netAgent != null)
					connection.setRequestProperty("User-Agent", netAgent);
				if (offset > 0)
					connection.setRequestProperty("Range", "bytes=" + offset + "-");
				int code = connection.getResponseCode();
				if (bPassStatus && proc != null) {
					byte[] status = statusText().getBytes(META_CHARSET);
					proc.DOWNLOADPROC(ByteBuffer.wrap(status), 0, user);
				}
				if (code < 200 || code > 299) {
					closeConnection();
					return false;
				}
				String sMetaInt = connection.getHeaderField("icy-metaint");
				if (sMetaInt != null) {
					try {
						metaInt = Integer.parseInt(sMetaInt.trim());
					} catch (NumberFormatException e) {
						metaInt = 0;
					}
				}
				List<String> icy = new ArrayList<String>();
				for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
					String name = header.getKey();
					if (name != null && name.toLowerCase().startsWith("icy-")) {
						for (String value : header.getValue())
							icy.add(name + ":" + value);
					}
				}
				icyTags = icy.isEmpty() ? null : icy.toArray(new String[icy.size()]);
				in = connection.getInputStream();
				return true;
			} catch (IOException e) {
				closeConnection();
				return false;
			} catch (IllegalArgumentException e) {
				closeConnection();
				return false;
			}
		}

		private String statusText() {
			StringBuilder sb = new StringBuilder();
			String statusLine = connection.getHeaderField(0);
			if (statusLine != null)
				sb.append(statusLine).append("\r\n");
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				if (header.getKey() != null) {
					for (String value : header.getValue())
						sb.append(header.getKey()).append(": ").append(value).append("\r\n");
				}
			}
			return sb.toString();
		}

		/**
		 * Returns at once: the connection is closed on another thread, since closing it may wait
		 * for a read in progress on the reader thread. No callback runs after this.
		 */
		void free() {
			freed = true;
			playing = false;
			Thread closer = new Thread(new Runnable() {
				@Override
				public void run() {
					closeConnection();
				}
			}, "BASS stream close " + handle);
			closer.setDaemon(true);
			closer.start();
		}

		private void closeConnection() {
			synchronized (closeLock) {
				if (closed || connection == null)
					return;
				closed = true;
			}
			connection.disconnect();
		}

		@Override
		public void run() {
			byte[] buffer = new byte[READ_SIZE];
			int audioSinceMeta = 0;
			try {
				while (!freed) {
					int want = buffer.length;
					if (metaInt > 0 && metaInt - audioSinceMeta < want)
						want = metaInt - audioSinceMeta;
					int n = in.read(buffer, 0, want);
					if (n < 0)
						break;
					downloaded += n;
					audioSinceMeta += n;
					if (!freed && proc != null)
						proc.DOWNLOADPROC(ByteBuffer.wrap(buffer, 0, n), n, user);
					if (metaInt > 0 && audioSinceMeta == metaInt) {
						audioSinceMeta = 0;
						if (!readMetaBlock())
							break;
					}
				}
			} catch (IOException e) {
				// connection lost or closed by BASS_StreamFree: the download ends
			} finally {
				closeConnection();
				// end of the download
				if (!freed && proc != null)
					proc.DOWNLOADPROC(null, 0, user);
			}
		}

		/**
		 * A block is one length byte (times 16) then the text, padded with NULs; length 0 means
		 * no new metadata. Returns false at the end of the stream.
		 */
		private boolean readMetaBlock() throws IOException {
			int len = in.read();
			if (len < 0)
				return false;
			if (len == 0)
				return true;
			byte[] block = new byte[len * 16];
			int got = 0;
			while (got < block.length) {
				int n = in.read(block, got, block.length - got);
				if (n < 0)
					return false;
				got += n;
			}
			int end = block.length;
			while (end > 0 && block[end - 1] == 0)
				end--;
			String text = new String(block, 0, end, META_CHARSET);
			if (!text.equals(meta)) {
				meta = text;
				for (Sync sync : syncs) {
					if (freed)
						break;
					sync.proc.SYNCPROC(sync.handle, handle, 0, sync.user);
				}
			}
			return true;
		}
	}
}
