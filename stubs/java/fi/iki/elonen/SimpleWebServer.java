/*
 * Stand-in for the modified NanoHTTPD's SimpleWebServer (fi.iki.elonen), which no registry serves:
 * the file serving, with single byte ranges, that MediaWebServer calls.
 */
package fi.iki.elonen;

import java.io.File;
import java.util.Map;

public class SimpleWebServer extends NanoHTTPD {

    /** wwwroot and quiet are not used: the caller serves its own URIs through serveFile. */
    public SimpleWebServer(String host, int port, File wwwroot, boolean quiet) {
        super(host, port);
    }

    /**
     * The whole file (200), or the range "bytes=first-last", "bytes=first-" or "bytes=-suffix"
     * (206 with Content-Range; 416 when it starts past the end).
     */
    protected Response serveFile(File file, String mime, Map<String, String> header) {
        long fileLength = file.length();
        String range = header.get("range");
        Response response;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            long first = bounds[0].isEmpty() ? fileLength - Long.parseLong(bounds[1]) : Long.parseLong(bounds[0]);
            long last = (bounds[0].isEmpty() || bounds[1].isEmpty()) ? fileLength - 1
                    : Math.min(Long.parseLong(bounds[1]), fileLength - 1);
            if (first >= fileLength) {
                response = new Response(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                response.addHeader("Content-Range", "bytes */" + fileLength);
            } else {
                first = Math.max(first, 0);
                response = new Response(Response.Status.PARTIAL_CONTENT, mime, file, first, last - first + 1);
                response.addHeader("Content-Range", "bytes " + first + "-" + last + "/" + fileLength);
            }
        } else {
            response = new Response(Response.Status.OK, mime, file, 0, fileLength);
        }
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }
}
