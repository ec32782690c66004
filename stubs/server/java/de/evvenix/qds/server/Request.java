/*
 * Parses a request in a fixed order: repeated slashes in the path are collapsed and the path is
 * URL-decoded, the whole body is read, query parameters come next, and multipart parts are parsed
 * last. Because of this order, a text part overwrites a query parameter of the same name.
 * URLDecoder turns '+' into a space. Multipart parsing scans the body bytes for the boundary
 * delimiter. Each part's headers end at the first blank line, and its content ends before the line
 * break that precedes the next delimiter. Parts with a filename go to files; the others are
 * decoded in their declared charset, UTF-8 by default, and added to the parameters. A part without
 * a header end or a following delimiter stops parsing, and the parts already read are kept.
 */
package de.evvenix.qds.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the company's server: one request as the app sends it. The query string is decoded
 * form-style, a multipart body (the app's upload tasks) is split into text parts, which join the
 * parameters, and file parts.
 */
final class Request {

    /** A file part of a multipart body. */
    static final class Part {
        final String filename;
        final byte[] content;

        Part(String filename, byte[] content) {
            this.filename = filename;
            this.content = content;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?:^|;)\\s*filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^;\"\\s]+)");

    final String method;
    /** The path with repeated slashes collapsed: "/ws/client//object/qid_valid" is "/ws/client/object/qid_valid". */
    final String path;
    final byte[] body;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Part> files = new HashMap<>();

    private Request(String method, String path, byte[] body) {
        this.method = method;
        this.path = path;
        this.body = body;
    }

    static Request read(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        String path = rawPath == null ? "/" : rawPath.replaceAll("/{2,}", "/");
        Request request = new Request(exchange.getRequestMethod(), decode(path), readAll(exchange.getRequestBody()));
        request.readQuery(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            request.readMultipart(contentType);
        }
        return request;
    }

    /**
     * The value of a parameter, or null when it is missing, empty or the text "null" (the app can
     * put a Java null into a parameter, which some helpers send as "null").
     */
    String get(String name) {
        String value = params.get(name);
        if (value == null) {
            return null;
        }
        value = value.trim();
        if (value.isEmpty() || "null".equalsIgnoreCase(value)) {
            return null;
        }
        return value;
    }

    Part file(String name) {
        return files.get(name);
    }

    private void readQuery(String rawQuery) {
        if (rawQuery == null || rawQuery.isEmpty()) {
            return;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            // a stray '%' is taken as it is
            return text;
        }
    }

    private void readMultipart(String contentType) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) {
            return;
        }
        byte[] delimiter = ("--" + (m.group(1) != null ? m.group(1) : m.group(2))).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" after the delimiter closes the body
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return;
            }
            start = skipLineBreak(start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                return;
            }
            int next = indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) {
                return;
            }
            // the part's content ends before the line break that precedes the next delimiter
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, end - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            addPart(headers, content);
            pos = next;
        }
    }

    private void addPart(String headers, byte[] content) {
        String disposition = null;
        String partType = null;
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String header = line.substring(0, colon).trim();
            if (header.equalsIgnoreCase("Content-Disposition")) {
                disposition = line.substring(colon + 1).trim();
            } else if (header.equalsIgnoreCase("Content-Type")) {
                partType = line.substring(colon + 1).trim();
            }
        }
        if (disposition == null) {
            return;
        }
        Matcher name = NAME.matcher(disposition);
        if (!name.find()) {
            return;
        }
        Matcher filename = FILENAME.matcher(disposition);
        if (filename.find()) {
            files.put(name.group(1), new Part(filename.group(1), content));
        } else {
            Charset charset = StandardCharsets.UTF_8;
            Matcher cs = partType == null ? null : CHARSET.matcher(partType);
            if (cs != null && cs.find()) {
                try {
                    charset = Charset.forName(cs.group(1));
                } catch (IllegalArgumentException e) {
                    // unknown charset: UTF-8
                }
            }
            params.put(name.group(1), new String(content, charset));
        }
    }

    private int skipLineBreak(int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        if (i < body.length && body[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
