package com.a.a.a;

import com.a.a.l;
import com.a.a.p;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the whole response body as one JSON object; decoding and parsing failures both come back
 * as results instead of exceptions.
 */
public class h extends i<JSONObject> {

    public h(int method, String url, String requestBody,
             p.b_2<JSONObject> listener, p.a_2 errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    // Decodes the body with the charset from the response headers and parses it as a JSON object.
    @Override
    protected p<JSONObject> a(com.a.a.j response) {
        // Both checked exceptions are caught here, so neither leaves this method; each is wrapped
        // in l instead.
        try {
            String jsonString = new String(response.b,
                    e.a(response.c, "utf-8"));
            // JSONObject needs a top-level object; a body holding a JSON array throws
            // JSONException.
            return p.a(new JSONObject(jsonString),
                    e.a(response));
        } catch (UnsupportedEncodingException e) {
            return p.a(new l(e));
        } catch (JSONException je) {
            return p.a(new l(je));
        }
    }
}
