/*
 * Wraps a PrintWriter so that output calls chain by returning this. While buffering is on, text
 * collects in a StringBuilder and reaches the writer only on flush.
 */
package sg.vallavio.utils;

import java.io.PrintWriter;

public class ChainedWriter {
	public final PrintWriter out;

	private StringBuilder buffer = null;

	public ChainedWriter(PrintWriter out) {
		this.out = out;
	}

	public ChainedWriter p(String out) {
		if (this.buffer != null) {
			this.buffer.append(out);
		} else {
			this.out.print(out);
		}

		return this;
	}

	public ChainedWriter ln(String out) {
		if (this.buffer != null) {
			this.buffer.append(out).append("\n");
		} else {
			this.out.println(out);
		}

		return this;
	}

	public ChainedWriter p(Object obj) {
		return p(obj.toString());
	}

	public ChainedWriter ln(Object obj) {
		return ln(obj.toString());
	}

	/**
	 * Flushes pending text first so toggling never loses it; enabling starts an empty buffer.
	 */
	public void setBufferize(boolean enable) {
		flush();
		this.buffer = enable ? new StringBuilder() : null;
	}

	public String getBufferContent() {
		return this.buffer != null ? this.buffer.toString() : null;
	}

	public void clearBufferContent() {
		if (this.buffer != null) {
			this.buffer.delete(0,this.buffer.length());
		}
	}

	/**
	 * Writes and empties the buffer but leaves buffering on; the PrintWriter itself is not
	 * flushed.
	 */
	public void flush() {
		if (this.buffer != null) {
			String content = this.buffer.toString();

			if ((content!=null) && (content.length() > 0)) {
				out.print(content);
			}

			clearBufferContent();
		}
	}
}
