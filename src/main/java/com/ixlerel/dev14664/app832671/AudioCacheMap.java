package com.ixlerel.dev14664.app832671;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache entries, keyed by track uri, and their file in app storage.
 * <p>
 * File format: UTF-8 text, one entry per line, each line a JSON object
 * {"key":uri, "fileName":path, "cached":bool, "state":CacheState name, "persistent":bool, "size":int}
 * ("fileName" left out while there is none). One object per line lets load and save check for
 * cancellation between entries.
 * <p>
 * The methods are synchronized: the cache service changes the map on its worker thread while the
 * screens read it from theirs.
 */
public class AudioCacheMap {

    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();

    /**
     * Adds the entries of the named file to this map; an entry of the file replaces one with the
     * same key. A cancelled load returns early and leaves the map as it was.
     *
     * @throws java.io.FileNotFoundException when the file does not exist yet
     */
    public void load(Context context, String filename, CancelableTask task) throws IOException {
        Map<String, CacheItem> loaded = new LinkedHashMap<String, CacheItem>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (task.isCancelled()) return;
                JSONObject o = new JSONObject(line);
                CacheItem item = new CacheItem();
                item.fileName = o.optString("fileName", null);
                item.cached = o.getBoolean("cached");
                item.state = CacheItem.CacheState.valueOf(o.getString("state"));
                item.persistent = o.getBoolean("persistent");
                item.size = o.getInt("size");
                loaded.put(o.getString("key"), item);
            }
        } catch (JSONException | IllegalArgumentException e) {
            // a line that is not an entry, or an unknown state name
            throw new IOException("Malformed cache file " + filename, e);
        } finally {
            reader.close();
        }
        synchronized (this) {
            items.putAll(loaded);
        }
    }

    /**
     * Writes all entries to the named file, replacing it. The text is built first and the file is
     * opened only when that was not cancelled, so a cancelled save leaves the old file whole.
     */
    public void save(Context context, String filename, CancelableTask task) throws IOException {
        StringBuilder text = new StringBuilder();
        try {
            synchronized (this) {
                for (Map.Entry<String, CacheItem> e : items.entrySet()) {
                    if (task.isCancelled()) return;
                    CacheItem item = e.getValue();
                    JSONObject o = new JSONObject();
                    o.put("key", e.getKey());
                    o.put("fileName", item.fileName);
                    o.put("cached", item.cached);
                    o.put("state", item.state.name());
                    o.put("persistent", item.persistent);
                    o.put("size", item.size);
                    text.append(o.toString()).append('\n');
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (task.isCancelled()) return;
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(text.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    /** The live entry for key, or null. */
    public synchronized CacheItem get(String key) {
        return items.get(key);
    }

    public synchronized void remove(String key) {
        items.remove(key);
    }

    // The setters create the entry on first use, so an entry can be built up field by field.

    public synchronized void setPath(String key, String path) {
        entry(key).fileName = path;
    }

    public synchronized void setCached(String key, boolean cached) {
        entry(key).cached = cached;
    }

    public synchronized void setState(String key, CacheItem.CacheState state) {
        entry(key).state = state;
    }

    public synchronized void setPersistent(String key, boolean persistent) {
        entry(key).persistent = persistent;
    }

    public synchronized void setSize(String key, int size) {
        entry(key).size = size;
    }

    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }
}
