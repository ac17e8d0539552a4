/*
 * Relays a remote HTTP audio stream through a server socket on the loopback address, so a local
 * player can read it. The constructor starts run() on its own thread. run() binds the first free
 * port counting up from 6742, opens the remote stream, and reports SERVER_READY to the Listener.
 * It then accepts one client at a time: a HEAD request gets only the response header, and a GET
 * gets the header followed by remote bytes copied until shutdown. die() only sets the shutdown
 * flag; run() checks it, closes both streams and calls setShutdownDone at the end.
 */
package sg.vallavio.audio.nativeplayers;

import android.os.Process;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.MiscUtils;
import sg.vallavio.utils.ShutdownUtils;
import sg.vallavio.utils.StringUtils;

public final class HTTPStreamRouter implements Runnable {

    private static final int DEFAULT_PORT = 6742;

    interface Listener {

        /**
         * Status codes passed to HTTPStreamRouter__onStatusUpdate: positive means ready, negative
         * values mark the different ways the relay ends or a client leaves.
         */
        public static final int httpsrv__SERVER_READY = 1, httpsrv__SERVER_DISCONNECTED = -1, httpsrv__CLIENT_DISCONNECTED = -2,
                httpsrv__DIED_STREAM_DISCONNECTED = -3, httpsrv__INVALID_STREAM = -4;

        public void HTTPStreamRouter__onStatusUpdate(int status);
    }
    /**
     * The bound port, written once after binding succeeds; it reads 0 before then.
     */
    public int serverPort;
    /**
     * Candidate port, raised by one after each failed bind.
     */
    private int _serverPort = DEFAULT_PORT;
    private final int AUDIO_BUFFER_SIZE;

    protected final ShutdownUtils shutdownUtils = new ShutdownUtils();

    protected final Listener listener;

    protected final String streamUrl;
    /**
     * Taken from the remote connection and echoed in the local response header.
     */
    protected String contentType;

    HTTPStreamRouter(Listener listener, String streamUrl, int bufferSize) {
        this.listener = listener;
        // The URL is passed through prepareUrl before the thread starts, so run() only sees the
        // prepared form.
        this.streamUrl = RadioactiveApp.shared.prepareUrl(streamUrl);
        this.AUDIO_BUFFER_SIZE = bufferSize;
        new Thread(this).start();
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        ServerSocket localhost = null;
        while (localhost == null) {
            try {
                // Binds to the loopback address, since a null host name resolves to loopback; a
                // backlog of 0 means the default. Any bind exception moves to the next port: with
                // 6742 and 6743 taken, the server binds 6744.
                localhost = new ServerSocket(_serverPort, 0, InetAddress.getByName(null));
            } catch (Exception ex) {
                _serverPort++;
                Thread.yield();
            }
        }

        serverPort = _serverPort;

        String responseHeader;
        InputStream musicStreamIn = null;
        try {
            URL url = new URL(streamUrl);
            URLConnection cn = url.openConnection();
            cn.connect();
            musicStreamIn = new BufferedInputStream(cn.getInputStream(), AUDIO_BUFFER_SIZE);
            contentType = cn.getContentType();
            Log.i(RadioactiveApp.LOG_TAG, "Stream content type : " + contentType);
            // Built once and sent to every client. The Content-Length is Long.MAX_VALUE, so the
            // length the client sees is never reached by a live stream.
            responseHeader = "HTTP/1.1 200 OK\r\nConnection: close\r\nServer: RADIOActive/1.0.0\r\nAccept-Ranges: bytes\r\n"
                    + "Content-Type: " + contentType + "\r\n"
                    + "Content-Length: " + Long.MAX_VALUE + "\r\n\r\n";
        } catch (Exception musicError) {
            // Could not get the stream
            musicError.printStackTrace();
            // If the remote stream fails to open, resources are closed, INVALID_STREAM is reported
            // and shutdown is marked done, so the accept loop never runs.
            if (musicStreamIn != null) {
                try {
                    musicStreamIn.close();
                } catch (Exception e) {
                }
            }
            listener.HTTPStreamRouter__onStatusUpdate(Listener.httpsrv__INVALID_STREAM);
            try {
                localhost.close();
            } catch (IOException e) {
            }
            shutdownUtils.setShutdownDone();
            return;
        }

        try {
            // The 250 ms accept timeout lets the loop recheck the shutdown flag at least that
            // often while no client connects.
            localhost.setSoTimeout(250);
        } catch (SocketException e) {
        }
        Log.i(RadioactiveApp.LOG_TAG, "Set up on port " + _serverPort);

        listener.HTTPStreamRouter__onStatusUpdate(Listener.httpsrv__SERVER_READY);

        // Server is set up. Now listen to commands
        while (!shutdownUtils.isShutdownRequested()) {
            Log.i(RadioactiveApp.LOG_TAG, "Ready, Waiting for requests...");
            Socket client = null;
            boolean HEADRequest = false;
            try {
                client = localhost.accept();
                // A client accepted after shutdown was requested gets no reply and is just closed
                // in the finally block.
                if (!shutdownUtils.isShutdownRequested()) {
                    BufferedReader clientIn = new BufferedReader(new InputStreamReader(
                            client.getInputStream()), 128);
                    DataOutputStream clientOut = new DataOutputStream(client.getOutputStream());

                    // Only the request line is read, and it is uppercased; the remaining headers
                    // are ignored. If the client closes before sending a line, readLine returns
                    // null and the exception goes to the generic handler.
                    String request = clientIn.readLine().toUpperCase();

                    if (request.startsWith("GET")) {
                        HEADRequest = false;
                    } else if (request.startsWith("HEAD")) {
                        HEADRequest = true;
                    } else {
                        throw new IOException("Unhandled request : " + request);
                    }

                    /*
                     * We need to reply to the position request to allow seeking Of course we can't support seeking, so we fake it
                     */
                    clientOut.writeBytes(responseHeader);

                    if (HEADRequest) {
                        // The finally block still runs, closing the client; because HEADRequest is
                        // true, CLIENT_DISCONNECTED is not reported.
                        continue;
                    }

                    int len;
                    // All clients read from the same remote stream, so each new GET picks up where
                    // the previous client stopped.
                    byte[] remoteStreamBuffer = new byte[1024];

                    while (!shutdownUtils.isShutdownRequested()) {
                        try {
                            len = musicStreamIn.read(remoteStreamBuffer);
                            if (len == -1) {
                                // End of the remote stream is turned into an exception so it takes
                                // the same path as a read error.
                                throw new IOException("End of stream");
                            } else if (len == 0) {
                                MiscUtils.Sleep(1);
                                continue;
                            }

                        } catch (Exception e) {
                            // A read failure requests shutdown and reports
                            // DIED_STREAM_DISCONNECTED; the continue then rechecks the loop
                            // condition, which is now false, so both loops exit.
                            shutdownUtils.requestShutdown(false);
                            listener.HTTPStreamRouter__onStatusUpdate(Listener.httpsrv__DIED_STREAM_DISCONNECTED);
                            continue;
                        }
                        // If the client has gone, this write throws. The outer handler logs it,
                        // the finally block reports CLIENT_DISCONNECTED (unless shutdown was
                        // requested), and the server waits for the next client.
                        clientOut.write(remoteStreamBuffer, 0, len);
                    }
                }
            } catch (SocketTimeoutException timeout) {
                // nothing to do.
            } catch (Exception ioError) {
                ioError.printStackTrace();
                Log.i(RadioactiveApp.LOG_TAG, "Error : " + StringUtils.EmptyIfNull(ioError.getMessage()));
                Thread.yield();
            } finally {
                if (client != null) {
                    if (!HEADRequest && !shutdownUtils.isShutdownRequested()) {
                        listener.HTTPStreamRouter__onStatusUpdate(Listener.httpsrv__CLIENT_DISCONNECTED);
                    }
                    try {
                        client.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        try {
            musicStreamIn.close();
        } catch (Exception e) {
        }
        try {
            localhost.close();
        } catch (IOException e) {
        }

        if (!shutdownUtils.isShutdownRequested()) {
            shutdownUtils.requestShutdown(false);
            listener.HTTPStreamRouter__onStatusUpdate(Listener.httpsrv__SERVER_DISCONNECTED);
        }

        // Called only after both the remote stream and the server socket are closed.
        shutdownUtils.setShutdownDone();
    }

    void die() {
        // Only sets the flag. The thread notices it within 250 ms while idle, or after the current
        // read returns while copying.
        shutdownUtils.requestShutdown(false);
    }
}
