package com.lanlaro.model;

import org.json.JSONObject;

/**
 * The HTTP status of a call and its body parsed as a JSON object. The object is the top-level
 * body, not unwrapped; it is null when the status is not 200.
 */
public class ServerResponse {
    private int status;
    private JSONObject jObj;

    /**
     * Stored as given; nothing here ties a null jObj to a non-200 status.
     */
    public ServerResponse(int status, JSONObject jObj) {
        super();
        this.status = status;
        this.jObj = jObj;
    }

    public int getStatus() {
        return status;
    }
    public JSONObject getjObj() {
        return jObj;
    }
}
