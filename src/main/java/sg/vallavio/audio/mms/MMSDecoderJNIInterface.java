/*
 * Bridges a native MMS stream decoder to Java. initDecoder allocates the shared pcmBuffer, splits
 * the stream URL into path, host, query and protocol, and passes them with this object to the
 * native init. The caller then calls nextIteration repeatedly, which hands the same buffer to
 * native code, and finally calls releaseResources. The public SetPlayerStatus, PCMPlayerInit and
 * PCMPlayerWriteToAudioCache methods each forward to the Listener and do nothing if it is null.
 * initDecoder must run before nextIteration, because pcmBuffer is only allocated there.
 */
package sg.vallavio.audio.mms;

import java.net.MalformedURLException;
import java.net.URL;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveApp.StringRes;
import sg.vallavio.utils.RadioactiveInvalidURLProtocolHandler;
import sg.vallavio.utils.StringUtils;

public class MMSDecoderJNIInterface {

    /**
     * Loaded through LoadLibrary; the native methods below can only be called once this library is
     * loaded.
     */
    private static final String LIB_NAME = "libmmsdecoder-jni";

    public static boolean LoadLibrary() {
        return RadioactiveApp.loadLibrary(LIB_NAME);
    }

    /**
     * Receives the raw URL plus its parsed parts, with nulls replaced by empty strings;
     * initDecoder treats only a return of -1 as failure.
     */
    private static native int init(MMSDecoderJNIInterface callback,
            String originalUrl,
            String mms_name,
            String mms_host,
            String mms_query,
            String mms_protocol);

    private static native int getMinBufferSize();

    private static native void cleanup(MMSDecoderJNIInterface callback);

    /**
     * The result is returned unchanged by the public nextIteration; MMSStreamPlayer reads -1 as
     * stop, 0 as a timeout and anything else as progress.
     */
    private static native int nextIteration(MMSDecoderJNIInterface callback, byte[] audioBuffer);

    /**
     * One array serves both the native decode call and PCMPlayerWriteToAudioCache, so the listener
     * gets this same array, with its length argument giving how many leading bytes to use.
     */
    private byte[] pcmBuffer;
    private final Listener listener;

    public static interface Listener {

        public int MMS__PCMPlayerInit(float sampleRate, int channelCount);

        public void MMS__PCMPlayerWriteToAudioCache(byte[] data, int length);

        public void MMS__SetPlayerStatus(StringRes statusStringResId);

    }

    public MMSDecoderJNIInterface(Listener _listener) {
        this.listener = _listener;
    }

    public boolean initDecoder(String url) {
        // Allocation comes before URL parsing, so a rejected URL still replaces the buffer.
        pcmBuffer = new byte[getMinBufferSize()];
        URL mURL;
        try {
            // With a null context and an explicit handler, the given handler is used instead of
            // the JDK's lookup by scheme, so a scheme with no built-in handler does not by itself
            // raise MalformedURLException.
            mURL = new URL(null, url, new RadioactiveInvalidURLProtocolHandler());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A parse failure goes through the same status path as numeric codes: 9401 maps to
            // Audio__errInvalidStreamUrl.
            this.SetPlayerStatus(StatusString.invalidUrl.code);
            return false;
        }

        int streamUrlProctol = init(this,
                        StringUtils.EmptyIfNull(url),
                        StringUtils.EmptyIfNull(mURL.getPath()),
                        StringUtils.EmptyIfNull(mURL.getHost()),
                        StringUtils.EmptyIfNull(mURL.getQuery()),
                        StringUtils.EmptyIfNull(mURL.getProtocol())
                );

        return (streamUrlProctol != -1);
    }

    public void releaseResources() {
        cleanup(this);
    }

    public int nextIteration() {
        return nextIteration(this, pcmBuffer);
    }

    /**
     * Codes with no matching enum entry are ignored, as is a null listener; for example 1002
     * reaches the listener as Audio__StreamReady, while 5000 produces nothing.
     */
    public void SetPlayerStatus(int status) {
        if (listener != null) {
            StringRes statusStringResId = StatusString.GetStringResIdFromCode(status);
            if (statusStringResId != null) {
                listener.MMS__SetPlayerStatus(statusStringResId);
            }
        }
    }

    public int PCMPlayerInit(float sample_rate, int channels) {
        if (listener != null) {
            return listener.MMS__PCMPlayerInit(sample_rate, channels);
        }
        // Returns 0 when no listener is set.
        return 0;
    }

    public void PCMPlayerWriteToAudioCache(int bufSize) {
        if (listener != null) {
            listener.MMS__PCMPlayerWriteToAudioCache(pcmBuffer, bufSize);
        }
    }


    /**
     * Maps numeric status codes to string resources. Progress codes are in the 1000s. Error codes
     * are in the 9000s, grouped by hundreds: 91 setup, 92 connection, 93 decoding, 94 URL.
     */
    public static enum StatusString {
        checkingStream(1000, StringRes.Audio__CheckingStream),
        connected(1001, StringRes.Audio__PreparingStream),
        streamReady(1002, StringRes.Audio__StreamReady),

        initErrPacketizer(9101, StringRes.Audio_MMS__errSetup_packetizer),
        initErrCodec(9102, StringRes.Audio_MMS__errSetup_codec),
        initErrStream(9103, StringRes.Audio_MMS__errSetup_stream),

        connectionFailed(9201, StringRes.Audio__errConnFailed),
        connectionClosed(9202, StringRes.Audio__errConnLost),

        decodingErr(9301, StringRes.Audio__errDecoding),

        invalidUrl(9401, StringRes.Audio__errInvalidStreamUrl)

        ;

        public final int code;
        public final StringRes stringResId;

        private StatusString(int _code, StringRes _resId) {
            code = _code;
            stringResId = _resId;
        }

        /**
         * Linear search over all entries that returns the first match, or null when no entry has
         * the code.
         */
        public static StringRes GetStringResIdFromCode(int code) {
            for (StatusString value : values()) {
                if (value.code == code) {
                    return value.stringResId;
                }
            }
            return null;
        }

    }

}
