package sg.vallavio.audio.aac;

/**
 * Utility class to hold the result of a decoded sample
 * 
 */
public class AACDecodedSampleInfo {
	/**
	 * Read by the player to advance the stream buffer; zero consumed with no error is still
	 * treated as a decode failure.
	 */
	public final int bufferConsumed;
	public final int sampleBufferSize;
	public final int error;

	public AACDecodedSampleInfo(int pBufferConsumed, int pSampleBufferSize,
			int pError) {
		this.bufferConsumed = pBufferConsumed;
		this.sampleBufferSize = pSampleBufferSize;
		this.error = pError;
	}
}
