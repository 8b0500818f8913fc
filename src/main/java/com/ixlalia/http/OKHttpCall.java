package com.ixlalia.http;

/**
 * Receives the response body as text, or {"result":false,"msg":"to text error!"} on a failure.
 */
public interface OKHttpCall {
    /**
     * Failures arrive as JSON text too, so check "result" before using the body.
     */
    void onResult(String text);
}
