package sg.vallavio.audio.aac;

/**
 * Utility class to hold the result of a decoder setup
 * 
 */
public class AACDecoderInitData {
	/**
	 * Non-zero handle marks the decoder as initialised; zero means no native decoder exists.
	 */
	public final long decoderHandler;
	public final long sampleRate;
	public final int channels;
	public final int bufferConsumed;

	public AACDecoderInitData(long pDecoderHandler, long pSampleRate,
			int pChannels, int pBufferConsumed) {
		this.decoderHandler = pDecoderHandler;
		this.sampleRate = pSampleRate;
		this.channels = pChannels;
		this.bufferConsumed = pBufferConsumed;
	}
}
