package sg.vallavio.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Fixed-size ring buffer of bytes with a stream on each end, for one writer thread and one reader
 * thread. getAvailable() + getSpaceLeft() is always the size given, so the buffer is full when
 * getSpaceLeft() is 0.
 * Reads block until at least one byte is there (or the output is closed) and then return what
 * is there, up to the length asked. A write that doesn't fit waits for the reader when
 * blockingWrite is set, and otherwise throws an IOException without writing anything.
 */
public class CircularByteBuffer {

	private final byte[] buffer;
	private final boolean blockingWrite;
	private int readPosition = 0;
	private int available = 0;
	private boolean inputClosed = false;
	private boolean outputClosed = false;

	private final InputStream in = new CircularByteBufferInputStream();
	private final OutputStream out = new CircularByteBufferOutputStream();

	public CircularByteBuffer(int size, boolean blockingWrite) {
		this.buffer = new byte[size];
		this.blockingWrite = blockingWrite;
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public synchronized int getAvailable() {
		return available;
	}

	public synchronized int getSpaceLeft() {
		return buffer.length - available;
	}

	private synchronized int read(byte[] b, int off, int len) throws IOException {
		if (inputClosed)
			throw new IOException("InputStream has been closed");
		if (off < 0 || len < 0 || len > b.length - off)
			throw new IndexOutOfBoundsException();
		if (len == 0)
			return 0;
		while (available == 0) {
			if (outputClosed)
				return -1;
			try {
				wait();
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
			if (inputClosed)
				throw new IOException("InputStream has been closed");
		}
		final int toRead = Math.min(len, available);
		// at most two copies: up to the end of the array, then from its start
		final int first = Math.min(toRead, buffer.length - readPosition);
		System.arraycopy(buffer, readPosition, b, off, first);
		if (toRead > first)
			System.arraycopy(buffer, 0, b, off + first, toRead - first);
		readPosition = (readPosition + toRead) % buffer.length;
		available -= toRead;
		notifyAll();
		return toRead;
	}

	private synchronized void write(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || len > b.length - off)
			throw new IndexOutOfBoundsException();
		if (outputClosed)
			throw new IOException("OutputStream has been closed");
		if (!blockingWrite && len > buffer.length - available)
			throw new IOException("CircularByteBuffer is full");
		while (len > 0) {
			if (inputClosed)
				throw new IOException("InputStream has been closed, the data can't be read");
			while (available == buffer.length) {
				try {
					wait();
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
				if (inputClosed)
					throw new IOException("InputStream has been closed, the data can't be read");
			}
			final int toWrite = Math.min(len, buffer.length - available);
			final int writePosition = (readPosition + available) % buffer.length;
			final int first = Math.min(toWrite, buffer.length - writePosition);
			System.arraycopy(b, off, buffer, writePosition, first);
			if (toWrite > first)
				System.arraycopy(b, off + first, buffer, 0, toWrite - first);
			available += toWrite;
			off += toWrite;
			len -= toWrite;
			notifyAll();
		}
	}

	private synchronized void closeInput() {
		inputClosed = true;
		notifyAll();
	}

	private synchronized void closeOutput() {
		outputClosed = true;
		notifyAll();
	}

	private class CircularByteBufferInputStream extends InputStream {
		@Override
		public int read() throws IOException {
			final byte[] one = new byte[1];
			return (CircularByteBuffer.this.read(one, 0, 1) == -1) ? -1 : (one[0] & 0xFF);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return CircularByteBuffer.this.read(b, off, len);
		}

		@Override
		public int available() {
			return getAvailable();
		}

		@Override
		public void close() {
			closeInput();
		}
	}

	private class CircularByteBufferOutputStream extends OutputStream {
		@Override
		public void write(int b) throws IOException {
			CircularByteBuffer.this.write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			CircularByteBuffer.this.write(b, off, len);
		}

		@Override
		public void close() {
			closeOutput();
		}
	}
}
