/*
 * Holds the status, content type and body built by the static factories; QdsServer.exchange sends
 * them unchanged, and every text answer is encoded as UTF-8.
 */
package de.evvenix.qds.server;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the company's server: one answer. Text answers carry their charset (the app decodes
 * answers without one as ISO-8859-1) and exactly the text, without a trailing line break, because
 * the app compares many answers as they are ("1", "-1", "[]").
 */
final class Reply {

    final int status;
    final String contentType;
    final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(String json) {
        return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static Reply xml(String xml) {
        return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static Reply zip(byte[] zip) {
        return new Reply(200, "application/zip", zip);
    }

    /** 200 without a body: the app's "nothing found". */
    static Reply empty() {
        return new Reply(200, "text/plain; charset=utf-8", new byte[0]);
    }

    /** A refusal (unknown session, user or company); the app treats it as a failed request. */
    static Reply refused() {
        return new Reply(403, "text/plain; charset=utf-8", "invalid".getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
