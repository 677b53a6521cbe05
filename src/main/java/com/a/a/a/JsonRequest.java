/*
 * Supplies the sending side of a JSON request: the body string is encoded as UTF-8 and sent with a
 * matching Content-Type. The success listener is held until a response arrives. cancel() and
 * deliverResponse() share that listener field, so a cancelled request delivers nothing, and
 * subclasses only turn the raw response into T.
 */
package com.a.a.a;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;

/**
 * Base for requests that send a JSON string body; subclasses supply only the parsing in
 * parseNetworkResponse(NetworkResponse).
 */
public abstract class JsonRequest<T> extends Request<T> {
    private static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Built once when the class loads, giving "application/json; charset=utf-8".
     */
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s",
            PROTOCOL_CHARSET);

    /**
     * Not final because cancel() sets it to null.
     */
    private Response.Listener<T> listener;

    private final String body;

    /**
     * requestBody may be null, and then getBody() returns null so the request carries no body.
     */
    public JsonRequest(int method, String url, String requestBody,
             Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.listener = listener;
        this.body = requestBody;

    }

    // Drops the listener so no response is delivered afterwards.
    @Override
    public void cancel() {
        super.cancel();
        listener = null;
    }

    @Override
    protected void deliverResponse(T response) {
        // Without this check, a response reaching here after cancel() would call a null listener
        // and throw NullPointerException.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * Older Volley accessors for the POST body, which return the same values as getBodyContentType
     * and getBody.
     */
    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }

    // Content type of the JSON body.
    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    // JSON body encoded as UTF-8, or null when there is no body.
    @Override
    public byte[] getBody() {
        byte[] bytes = null;

        try {
            // For example {"a":1} becomes its seven UTF-8 bytes; a character outside ASCII takes
            // two to four bytes.
            bytes = body == null ? null : body.getBytes(PROTOCOL_CHARSET);
        }
        catch (UnsupportedEncodingException uee) {
            // On failure the error is only logged, and bytes stays null, so the request goes out
            // without a body.
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body,
                    PROTOCOL_CHARSET);
        }

        return bytes;
    }


    @Override
    abstract protected Response<T> parseNetworkResponse(NetworkResponse response);
}
