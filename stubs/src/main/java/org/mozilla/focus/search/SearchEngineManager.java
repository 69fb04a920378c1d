// Stand-in for the Focus browser base's SearchEngineManager: the engines listed in engines.txt next to this class.
package org.mozilla.focus.search;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchEngineManager {
    private static final SearchEngineManager INSTANCE = new SearchEngineManager();
    private volatile List<SearchEngine> engines;

    public static SearchEngineManager getInstance() {
        return INSTANCE;
    }

    /** Reads the engines, one "Name=URL template" a line, in file order. */
    public void load(Context context) {
        List<SearchEngine> list = new ArrayList<>();
        // Reads a class-path resource at once on the calling thread, whereas the browser base's
        // manager loads per-locale engine definitions from app assets.
        try (InputStream in = SearchEngineManager.class.getResourceAsStream("engines.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    list.add(new SearchEngine(line.substring(0, eq).trim(), line.substring(eq + 1).trim()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("search engines unreadable", e);
        }
        engines = Collections.unmodifiableList(list);
    }

    public List<SearchEngine> getSearchEngines() {
        List<SearchEngine> list = engines;
        if (list == null) {
            throw new IllegalStateException("Search engines not loaded yet");
        }
        return list;
    }
}
