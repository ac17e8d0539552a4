/*
 * URL stream handler that refuses every connection: openConnection always throws IOException, so
 * URLs bound to it can be created but never opened.
 */
package sg.vallavio.utils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class RadioactiveInvalidURLProtocolHandler extends URLStreamHandler {
	@Override
	protected URLConnection openConnection(final URL url) throws IOException {
		throw new IOException ("Protocol not implemented");
	}
}
