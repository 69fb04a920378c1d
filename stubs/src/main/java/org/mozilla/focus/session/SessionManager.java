// Stand-in for the Focus browser base's SessionManager: the open sessions in LiveData and the current one.
package org.mozilla.focus.session;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import org.mozilla.focus.utils.SafeIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private List<Session> sessions = Collections.emptyList();
    private Session currentSession;
    /** Its value is always the current list (never null); observers hear of changes on the main thread. */
    private final MutableLiveData<List<Session>> liveSessions = new MutableLiveData<List<Session>>() {
        @Override
        public List<Session> getValue() {
            return sessions;
        }
    };

    private SessionManager() {
        publish(sessions);
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public LiveData<List<Session>> getSessions() {
        return liveSessions;
    }

    /** Null when there is no session. */
    public Session getCurrentSession() {
        return currentSession;
    }

    /** A new session for the URL, made current. */
    public synchronized Session createSession(String url) {
        Session session = new Session(url);
        List<Session> list = new ArrayList<>(sessions);
        list.add(session);
        currentSession = session;
        publish(list);
        return session;
    }

    /** The current session is dropped; the last one left (if any) becomes current. */
    public synchronized void removeCurrentSession() {
        if (currentSession == null) {
            return;
        }
        List<Session> list = new ArrayList<>(sessions);
        list.remove(currentSession);
        currentSession = list.isEmpty() ? null : list.get(list.size() - 1);
        publish(list);
    }

    public synchronized void removeAllSessions() {
        currentSession = null;
        publish(new ArrayList<Session>());
    }

    /** A VIEW intent with a URL opens a session, unless the activity is being restored. */
    public void handleIntent(Context context, SafeIntent intent, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            handleNewIntent(context, intent);
        }
    }

    public void handleNewIntent(Context context, SafeIntent intent) {
        String url = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && !TextUtils.isEmpty(url)) {
            createSession(url);
        }
    }

    private void publish(List<Session> list) {
        sessions = Collections.unmodifiableList(list);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveSessions.setValue(sessions);
        } else {
            liveSessions.postValue(sessions);
        }
    }
}
