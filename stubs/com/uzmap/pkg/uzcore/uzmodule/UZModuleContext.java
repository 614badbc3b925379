package com.uzmap.pkg.uzcore.uzmodule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the APICloud engine's call context: it holds the JavaScript call's parameters and keeps
 * every answer (a copy, as sent), so the host's side can read them. An answer with delete true (the
 * one-argument form) ends the call.
 */
public class UZModuleContext {
    private final JSONObject params;
    public final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    public volatile boolean finished;

    public UZModuleContext(JSONObject params) {
        this.params = params;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public boolean optBoolean(String name) {
        return params.optBoolean(name);
    }

    /** A file:// URL becomes its path; a web URL or a plain path stays as it is. */
    public String makeRealPath(String path) {
        return path.startsWith("file://") ? path.substring("file://".length()) : path;
    }

    public void success(JSONObject json) {
        success(json, true);
    }

    public void success(JSONObject json, boolean delete) {
        try {
            answers.add(new JSONObject(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (delete) {
            finished = true;
        }
    }
}
