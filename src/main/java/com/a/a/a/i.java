package com.a.a.a;

import com.a.a.n;
import com.a.a.p;
import com.a.a.v;

import java.io.UnsupportedEncodingException;

/**
 * Base for requests that send a JSON string body; subclasses supply only the parsing in
 * a(com.a.a.j).
 */
public abstract class i<T> extends n<T> {
    private static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Built once when the class loads, giving "application/json; charset=utf-8".
     */
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s",
            PROTOCOL_CHARSET);

    /**
     * Not final because c() sets it to null.
     */
    private p.b_2<T> listener;

    private final String body;

    public i(int method, String url, String requestBody,
             p.b_2<T> listener, p.a_2 errorListener) {
        super(method, url, errorListener);

        this.listener = listener;
        this.body = requestBody;

    }

    // Drops the listener so no response is delivered afterwards.
    @Override
    protected void c() {
        super.c();
        listener = null;
    }

    @Override
    protected void a(T response) {
        // Without this check, a response reaching here after c() would call a null listener and
        // throw NullPointerException.
        if (listener != null) {
            listener.a(response);
        }
    }

    @Override
    public String l() {
        return p();
    }

    @Override
    public byte[] m() {
        return q();
    }

    // Content type of the JSON body.
    @Override
    public String p() {
        return CONTENT_TYPE;
    }

    // JSON body encoded as UTF-8, or null when there is no body.
    @Override
    public byte[] q() {
        byte[] bytes = null;

        try {
            bytes = body == null ? null : body.getBytes(PROTOCOL_CHARSET);
        }
        catch (UnsupportedEncodingException uee) {
            v.d("Unsupported Encoding while trying to get the bytes of %s using %s", body,
                    PROTOCOL_CHARSET);
        }

        return bytes;
    }


    @Override
    abstract protected p<T> a(com.a.a.j response);
}
