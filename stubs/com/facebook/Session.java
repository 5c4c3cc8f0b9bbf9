/*
 * Stand-in for the Facebook Android SDK 3.x (sign-in and sharing service): a plain stand-in.
 * Nobody is ever signed in on its own; a session opens only when a test calls
 * Session.openForTest(String). Nothing is sent anywhere.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A sign-in session. A login asked for with {@link #openForRead} or {@link #openForPublish} is
 * recorded and moves the session to {@link SessionState#OPENING}; it stays there until a test
 * calls {@link #openForTest(String)}. Every state change is passed to the added callbacks, at
 * once, on the calling thread.
 */
public class Session {

    private static final String KEY_STATE = "com.facebook.Session.state";
    private static final String KEY_TOKEN = "com.facebook.Session.token";
    private static final String KEY_PERMISSIONS = "com.facebook.Session.permissions";

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private List<String> permissions = Collections.emptyList();
    private OpenRequest pendingRequest;

    /**
     * A new session starts {@link SessionState#CREATED}: the stand-in keeps no token cache.
     */
    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Makes a new active session and, when allowLoginUI is true, asks it for a read login with
     * the given callback.
     *
     * @return the new session, or null when no login was asked for
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        // Unlike the SDK, which leaves the active session unchanged when it returns null, this
        // stub makes the new session active even then.
        Session session = new Session(activity);
        setActiveSession(session);
        if (!allowLoginUI) {
            return null;
        }
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    /**
     * Keeps the session's state, token and permissions in the bundle. A pending login request is
     * not kept.
     */
    public static void saveSession(Session session, Bundle bundle) {
        bundle.putString(KEY_STATE, session.state.name());
        bundle.putString(KEY_TOKEN, session.accessToken);
        bundle.putStringArrayList(KEY_PERMISSIONS, new ArrayList<String>(session.permissions));
    }

    /**
     * Rebuilds a session kept by {@link #saveSession}, with the callback added.
     *
     * @param tokenCachingStrategy unused: the stand-in keeps no token cache (the app passes null)
     * @return the session, or null when the bundle holds none
     */
    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback,
            Bundle bundle) {
        String savedState = bundle.getString(KEY_STATE);
        if (savedState == null) {
            return null;
        }
        Session session = new Session(context);
        session.state = SessionState.valueOf(savedState);
        session.accessToken = bundle.getString(KEY_TOKEN);
        session.permissions = Collections.unmodifiableList(bundle.getStringArrayList(KEY_PERMISSIONS));
        if (callback != null) {
            session.addCallback(callback);
        }
        return session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    /**
     * The token of an opened session, or null.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The permissions granted when the session opened.
     */
    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * The login request that is waiting, or null.
     */
    public OpenRequest getPendingRequest() {
        return pendingRequest;
    }

    /**
     * Asks for a login with read permissions; see {@link #openForTest(String)}.
     */
    public void openForRead(OpenRequest request) {
        open(request);
    }

    /**
     * Asks for a login with publish permissions; see {@link #openForTest(String)}.
     */
    public void openForPublish(OpenRequest request) {
        open(request);
    }

    /**
     * This stub has no state check and reopens from any state. The SDK throws
     * UnsupportedOperationException when open is called on a session that is already opening or
     * opened.
     */
    private void open(OpenRequest request) {
        pendingRequest = request;
        if (request.callback != null) {
            addCallback(request.callback);
        }
        setState(SessionState.OPENING, null);
    }

    /**
     * Test hook, the only way a session opens: signs in with the given token, granting the
     * permissions of the pending request (none if there is none), and tells the callbacks.
     */
    public void openForTest(String accessToken) {
        this.accessToken = accessToken;
        if (pendingRequest != null) {
            permissions = Collections.unmodifiableList(new ArrayList<String>(pendingRequest.permissions));
        }
        pendingRequest = null;
        setState(SessionState.OPENED, null);
    }

    /**
     * Adds a callback for state changes; a callback already added is not added twice.
     */
    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * The stand-in never starts a login activity, so no result is ever its own.
     *
     * @return always false
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        // A callback may add or remove callbacks while it runs.
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }

    /**
     * Told of every state change of a session it was added to.
     */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * A login request; the setters return this request so calls can be chained.
     */
    public static class OpenRequest {

        private StatusCallback callback;
        private List<String> permissions = Collections.emptyList();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The behaviour is ignored here; the SDK keeps it for the login.
         */
        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }

        public OpenRequest setPermissions(String... permissions) {
            this.permissions = Arrays.asList(permissions);
            return this;
        }

        public List<String> getPermissions() {
            return permissions;
        }
    }
}
