// Stand-in for the Focus browser base's SearchEngine: a name and a search URL template.
package org.mozilla.focus.search;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchEngine {
    static final String TERMS = "{searchTerms}";
    private final String name;
    private final String template;

    SearchEngine(String name, String template) {
        this.name = name;
        this.template = template;
    }

    public String getName() {
        return name;
    }

    /** The template with the URL-encoded query in place of {searchTerms}. */
    public String buildSearchUrl(String query) {
        try {
            return template.replace(TERMS, URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
