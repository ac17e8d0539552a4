package sg.vallavio.audio.aac;

import sg.vallavio.app.common.RadioactiveApp;

/**
 * Encapsulates the JNI interface to the native AAC decoder
 * 
 */
public class AACDecoderJNIInterface {
	private static final String LIB_NAME = "libaacdecoder-jni";

	private long decoderHandler = 0;
	private int sampleRate = 0, channels = 0;

	public enum StatusString {
		/**
		 * The status codes mapped here come from the native decoder; only errADTSFrame is matched
		 * directly by the player.
		 */
		errSampleDecoding(-500, RadioactiveApp.StringRes.Audio__errDecoding),
		errADTSFrame(888, RadioactiveApp.StringRes.Audio__errDecoding),
		errInit(-2, RadioactiveApp.StringRes.App__errJNIInit);

		public final int code;
		public final RadioactiveApp.StringRes stringResId;

		StatusString(int _code, RadioactiveApp.StringRes _resId) {
			this.code = _code;
			this.stringResId = _resId;
		}

		/**
		 * Unknown codes, including zero, fall back to the generic decoding error.
		 */
		public static RadioactiveApp.StringRes GetStringResIdFromCode(int code) {
			for (StatusString s : values()) {
				if (s.code == code) {
					return s.stringResId;
				}
			}
			return RadioactiveApp.StringRes.Audio__errDecoding;
		}

	}

	/**
	 * Utility function to load the library
	 * 
	 * @return true if loading was successfull
	 */
	public static boolean LoadLibrary() {
		return RadioactiveApp.loadLibrary(LIB_NAME);
	}

	/**
	 * Initialize the decoder, and reads the stream sample rate and channels
	 * 
	 * @param first_chunk
	 *            the first chunk of the stream
	 * @param chunkSize
	 *            size of chunk, always GetMinBufferSize()
	 * @return number of consumed bytes
	 * @throws AACDecoderException
	 */
	public int initDecoder(byte[] first_chunk, int chunkSize)
			throws AACDecoderException {
		// A second init on a live handle is refused, so each instance owns at most one native
		// decoder.
		if (this.decoderHandler != 0) {
			throw new AACDecoderException(
					RadioactiveApp.StringRes.Audio_AAC__errSetup_codec);
		}
		AACDecoderInitData m_init = AACDecoderJNIInterface.InitDecoder(
				first_chunk, chunkSize);
		if (m_init == null) {
			throw new AACDecoderException(
					RadioactiveApp.StringRes.App__errJNIInit);
		}
		this.decoderHandler = m_init.decoderHandler;
		// Narrowed to int; the native side reports the rate as a long.
		this.sampleRate = (int) m_init.sampleRate;
		this.channels = m_init.channels;
		return m_init.bufferConsumed;
	}

	/**
	 * Decodes a chunk of data
	 * 
	 * @param chunk
	 *            stream chunk
	 * @param chunkSize
	 *            size to read, can be less than GetMinBufferSize()
	 * @param decodedSample
	 *            the buffer in which to put the decoded sample data
	 * @return an utility class containing the number of consumed bytes, the
	 *         size of the decoded sample in the decodedSample buffer and the
	 *         error status
	 */
	public AACDecodedSampleInfo decodeChunk(byte[] chunk, int chunkSize,
			byte[] decodedSample) {
		return AACDecoderJNIInterface.DecodeChunk(this.decoderHandler, chunk,
				chunkSize, decodedSample);
	}

	public boolean isInitDone() {
		return (this.decoderHandler != 0);
	}

	public int getSampleRate() {
		return this.sampleRate;
	}

	public int getChannels() {
		return this.channels;
	}

	/**
	 * Fixed 8192-byte output buffer passed to every decodeChunk call.
	 */
	public static byte[] CreateSampleBuffer() {
		return new byte[8192];
	}

	public static byte[] CreateStreamBuffer() {
		// Sized by the native minimum so initDecoder always receives a full chunk.
		return new byte[GetMinBufferSize()];
	}

	/**
	 * Explicitly deletes native resources used by the decoder
	 */
	public void releaseResources() {
		// The handle is not reset after release, so isInitDone stays true and a second call would
		// pass the same handle again.
		if (this.decoderHandler != 0) {
			ReleaseDecoder(this.decoderHandler);
		}
	}

	// **********************************//
	// NATIVE FUNCTIONS //
	// **********************************//

	private static native AACDecoderInitData InitDecoder(byte[] chunk,
			int chunkSize);

	private static native AACDecodedSampleInfo DecodeChunk(long handle,
			byte[] chunk, int chunkSize, byte[] decodedSample);

	private static native void ReleaseDecoder(long handle);

	public static native int GetMinBufferSize();

	public static native int aacDecodeFile(String aacFile, String pcmFile);

}
