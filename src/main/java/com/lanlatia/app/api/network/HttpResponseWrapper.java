/*
 * Record of one HTTP exchange that also tries to parse the body as a JSON object when it is built.
 */
package com.lanlatia.app.api.network;

import org.json.JSONObject;

public class HttpResponseWrapper {

    private final String HTTPResponse;
    private final int HTTPCode;
    private final boolean HTTPRequestSuccess;
    private JSONObject JSONResponse;
    private boolean APIResponseSuccess;

    public HttpResponseWrapper(boolean HTTPRequestSuccess, int HTTPCode, String HTTPResponse) {
        this.HTTPCode = HTTPCode;
        this.HTTPResponse = HTTPResponse;
        this.HTTPRequestSuccess = HTTPRequestSuccess;
        // APIResponseSuccess depends only on parsing, not on HTTPRequestSuccess or HTTPCode: a 500
        // reply with a JSON object body still counts as success, and a failed parse leaves
        // JSONResponse null.
        try {
            this.JSONResponse = new JSONObject(HTTPResponse);
            this.APIResponseSuccess = true;
        } catch (Exception e){
            this.APIResponseSuccess = false;
        }
    }

    public String getHTTPResponse() {
        return HTTPResponse;
    }

    public int getHTTPCode() {
        return HTTPCode;
    }

    public boolean isHTTPRequestSuccess() {
        return HTTPRequestSuccess;
    }

    public JSONObject getJSONResponse() {
        return JSONResponse;
    }

    public boolean isAPIResponseSuccess() {
        return APIResponseSuccess;
    }
}
