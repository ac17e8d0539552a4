package sg.vallavio.audio.pcm;

/**
 * PCM output used by the decoding players: decoded 16-bit samples are written in, and die()
 * stops the output.
 */
public interface IPCMPlayer {
	public void writeToPCMBuffer(byte[] buffer, int offset, int length);

	public void die();
}
