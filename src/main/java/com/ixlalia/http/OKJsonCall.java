package com.ixlalia.http;

import org.json.JSONObject;

/**
 * Receives the response body parsed as JSON, or null when it does not parse.
 */
public interface OKJsonCall {
    /**
     * json may be null, so check it before reading fields.
     */
    void onResult(JSONObject json);
}
