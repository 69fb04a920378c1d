// Stand-in for the Focus browser base's Session: one browsing session (an id and the URL it was opened with).
package org.mozilla.focus.session;

import java.util.UUID;

public class Session {
    private final String id = UUID.randomUUID().toString();
    private final String url;

    Session(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSameAs(Session other) {
        return other != null && id.equals(other.id);
    }
}
