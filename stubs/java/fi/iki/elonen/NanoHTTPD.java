/*
 * Stand-in for the modified NanoHTTPD (fi.iki.elonen) the media web server was written on, which no
 * registry serves: a small HTTP server, one thread per connection, with the members its callers use.
 */
package fi.iki.elonen;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class NanoHTTPD {

    /**
     * Only GET and HEAD exist here, so a request with any other method makes Method.valueOf throw
     * in run and the connection closes with no response, while NanoHTTPD's Method also has POST,
     * PUT, DELETE and others.
     */
    public enum Method { GET, HEAD }

    private final String hostname;
    private final int port;
    private ServerSocket serverSocket;

    public NanoHTTPD(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(hostname != null ? new InetSocketAddress(hostname, port) : new InetSocketAddress(port));
        final ServerSocket listening = serverSocket;
        Thread acceptThread = new Thread(() -> {
            try {
                while (true) {
                    Thread session = new Thread(new HTTPSession(listening.accept()));
                    session.setDaemon(true);
                    session.start();
                }
            } catch (IOException e) {
                // closed by stop()
            }
        });
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void stop() {
        try {
            // Closes only the listening socket, which ends the accept loop; sessions already
            // running carry on, unlike NanoHTTPD's stop, which also closes open connections and
            // waits for its listening thread.
            serverSocket.close();
        } catch (Exception e) {
        }
    }

    protected Response serve(HTTPSession session) {
        // The parms and files maps are always empty here, and run drops the query string, unlike
        // NanoHTTPD, which fills parms from the query.
        return serve(session.uri, session.method, session.headers, new HashMap<String, String>(),
                new HashMap<String, String>());
    }

    public Response serve(String uri, Method method, Map<String, String> header, Map<String, String> parms,
            Map<String, String> files) {
        return new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
    }

    /** Called on the session's thread right before the response goes out. */
    protected void willSendResponse(HTTPSession session, Response response) {
    }

    /** Called on the session's thread once the response is sent (or sending failed). */
    protected void didSendResponse(HTTPSession session, Response response) {
    }

    /** One request on one connection; the connection closes after the response. */
    public class HTTPSession implements Runnable {
        private final Socket socket;
        private Method method;
        private String uri;
        private final Map<String, String> headers = new HashMap<String, String>();

        HTTPSession(Socket socket) {
            this.socket = socket;
        }

        public Socket getSocket() {
            return socket;
        }

        @Override
        public void run() {
            Response response = null;
            try {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String[] request = in.readLine().split(" ");
                method = Method.valueOf(request[0]);
                uri = request[1].split("\\?")[0]; // left encoded: MediaWebServer decodes the IDs in it
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    int colon = line.indexOf(':');
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
                response = serve(this);
                willSendResponse(this, response);
                response.send(socket.getOutputStream(), method != Method.HEAD);
            } catch (Exception e) {
                // bad request or client gone: the connection just closes
            } finally {
                if (response != null) {
                    didSendResponse(this, response);
                }
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static class Response {

        public enum Status {
            /**
             * Only six statuses are here, fewer than NanoHTTPD's Response.Status, which also has
             * BAD_REQUEST among others.
             */
            OK(200, "OK"), PARTIAL_CONTENT(206, "Partial Content"), NO_CONTENT(204, "No Content"),
            NOT_FOUND(404, "Not Found"), RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"),
            INTERNAL_ERROR(500, "Internal Server Error");

            private final int code;
            private final String description;

            Status(int code, String description) {
                this.code = code;
                this.description = description;
            }
        }

        private final Status status;
        private final String mimeType;
        private final byte[] text;
        private final File file;
        private final long offset;
        private final long length;
        private final Map<String, String> header = new LinkedHashMap<String, String>();

        public Response(Status status, String mimeType, String txt) {
            this.status = status;
            this.mimeType = mimeType;
            this.text = txt.getBytes(StandardCharsets.UTF_8);
            this.file = null;
            this.offset = 0;
            this.length = text.length;
        }

        /** A response with length bytes of file from offset on. */
        Response(Status status, String mimeType, File file, long offset, long length) {
            this.status = status;
            this.mimeType = mimeType;
            this.text = null;
            this.file = file;
            this.offset = offset;
            this.length = length;
        }

        public void addHeader(String name, String value) {
            header.put(name, value);
        }

        /** The path of the file this response sends, or null for a text response. */
        public String getDataFilePath() {
            return file != null ? file.getAbsolutePath() : null;
        }

        void send(OutputStream out, boolean withBody) throws IOException {
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status.code).append(' ')
                    .append(status.description).append("\r\n");
            head.append("Content-Type: ").append(mimeType).append("\r\n");
            head.append("Content-Length: ").append(length).append("\r\n");
            // Every response closes its connection, with none of the keep-alive that NanoHTTPD
            // has.
            head.append("Connection: close\r\n");
            for (Map.Entry<String, String> entry : header.entrySet()) {
                head.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (withBody) {
                try (InputStream data = (file != null ? new FileInputStream(file) : new ByteArrayInputStream(text))) {
                    data.skip(offset);
                    byte[] buffer = new byte[16 * 1024];
                    for (long left = length; left > 0; ) {
                        int read = data.read(buffer, 0, (int) Math.min(buffer.length, left));
                        if (read < 0) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        left -= read;
                    }
                }
            }
            out.flush();
        }
    }
}
