package com.ixlerel.dev14664.app832671;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one screen, the current track and the play modes. The list order is the order
 * the screen's rows show and every index the screens pass in is a list index; shuffling only
 * changes the order in which next() and previous() walk the list.
 * Built by {@link PlaylistExpander} and saved and read by {@link PlaylistLoader}.
 */
public class Playlist {

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum PlaylistMode { SEQUENTIAL, SHUFFLE }

    public enum PlaybackMode { AUTOMATIC }

    /** Who asks for the next track: the user (MANUAL) or the end of the current track (AUTOMATIC). */
    public enum PlaylistTrigger { MANUAL, AUTOMATIC }

    private static final Random RANDOM = new Random();

    /** The folder path the playlist was built for, e.g. "Audioplayer_1594723282_94f407ba64/playlist_3". */
    public String id;
    public String name;
    /** Asset uris are relative to this folder. */
    public String audioFolder;
    public String description;
    public String author;
    public String artwork;
    public String attributes;
    /** Class name of the screen that built the list. */
    public String clientId;
    /** Never null: the screens store its name. */
    public AudioService.PlayerState playerState = AudioService.PlayerState.Stopped;
    public PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;

    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private int currentTrack = -1;
    /** List indexes in shuffled play order; null until shuffle() runs. */
    private int[] order;

    public int size() {
        return items.size();
    }

    /** Null for an index outside the list. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** Null when there is no current track. */
    public AudioItem getCurrentItem() {
        return getItem(currentTrack);
    }

    /** -1 when there is no current track. */
    public int getCurrentTrack() {
        return currentTrack;
    }

    public void setCurrentTrack(int index) {
        currentTrack = index;
    }

    public boolean isCurrentTrack(int index) {
        return currentTrack == index;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** Null for an index outside the list. */
    public String getTrackUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /** The first track that {@link AudioItem#matches} the item, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).matches(item)) return i;
        }
        return -1;
    }

    /** The first track with this uri, or -1. */
    public int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).uri, uri)) return i;
        }
        return -1;
    }

    /**
     * The same playlist, though perhaps another instance or another version of its tracks: same
     * id (folder) and same owning screen. The screens use it to adopt the service's instance and
     * to carry the playing track over to a reloaded or re-expanded list. False for null.
     */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && TextUtils.equals(id, other.id) && TextUtils.equals(clientId, other.clientId);
    }

    /**
     * The same instance, or the same tracks in the same list order with the same current track,
     * so nothing needs carrying over. False for null.
     */
    public boolean isIdentical(Playlist other) {
        if (this == other) return true;
        if (other == null || other.items.size() != items.size() || other.currentTrack != currentTrack) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).matches(other.items.get(i))) return false;
        }
        return true;
    }

    /**
     * The same tracks in the same play order (the shuffled order where a list has been
     * shuffled, else the list order). The screens shuffle the service's list only when this is
     * false, so a list shared with the screen is not shuffled twice.
     */
    public boolean hasSameOrder(Playlist other) {
        if (other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(playIndex(i)).matches(other.items.get(other.playIndex(i)))) return false;
        }
        return true;
    }

    /**
     * Draws a new random play order. The current track comes first in it, so it stays current
     * and next() goes on to the rest in random order. The list order (the rows) is unchanged.
     */
    public void shuffle() {
        int count = items.size();
        int[] shuffled = new int[count];
        for (int i = 0; i < count; i++) shuffled[i] = i;
        for (int i = count - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            int t = shuffled[i];
            shuffled[i] = shuffled[j];
            shuffled[j] = t;
        }
        for (int i = 0; i < count; i++) {
            if (shuffled[i] == currentTrack) {
                shuffled[i] = shuffled[0];
                shuffled[0] = currentTrack;
                break;
            }
        }
        order = shuffled;
    }

    /**
     * Moves to the next track in play order (shuffled in SHUFFLE mode, a list whose mode was set
     * without shuffle() is shuffled here first). With ONE_TRACK an AUTOMATIC trigger stays on the
     * same track; a MANUAL one always moves on. Past the last track ALL_TRACKS and ONE_TRACK
     * wrap to the first, OFF sets the current track to -1, which means playback ends. With no
     * current track it goes to the first.
     */
    public void next(PlaylistTrigger trigger) {
        int count = items.size();
        if (count == 0) return;
        if (currentTrack != -1 && repeatMode == RepeatMode.ONE_TRACK && trigger == PlaylistTrigger.AUTOMATIC) return;
        int[] sequence = playOrder();
        int position = positionOf(sequence, currentTrack) + 1;
        if (position >= count) {
            if (repeatMode == RepeatMode.OFF) {
                currentTrack = -1;
                return;
            }
            position = 0;
        }
        currentTrack = sequence != null ? sequence[position] : position;
    }

    /**
     * Moves to the previous track in play order. Before the first track ALL_TRACKS wraps to the
     * last; otherwise it stays on the first, which is also where it goes with no current track.
     */
    public void previous() {
        int count = items.size();
        if (count == 0) return;
        int[] sequence = playOrder();
        int position = positionOf(sequence, currentTrack);
        if (position > 0) {
            position--;
        } else if (position == 0 && repeatMode == RepeatMode.ALL_TRACKS) {
            position = count - 1;
        } else {
            position = 0;
        }
        currentTrack = sequence != null ? sequence[position] : position;
    }

    /** The shuffled order in SHUFFLE mode, null (list order) otherwise. */
    private int[] playOrder() {
        if (playlistMode != PlaylistMode.SHUFFLE) return null;
        if (order == null) shuffle();
        return order;
    }

    /** Where a list index stands in the play order; -1 for no track or one not in the order. */
    private static int positionOf(int[] sequence, int index) {
        if (index == -1 || sequence == null) return index;
        for (int i = 0; i < sequence.length; i++) {
            if (sequence[i] == index) return i;
        }
        return -1;
    }

    /** The list index played at the given position of the last drawn order. */
    private int playIndex(int position) {
        return order != null ? order[position] : position;
    }

    /**
     * Whether the resource arrays hold a track the playlist manager has to expand (a feed).
     * Only types that have a file count.
     */
    public static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesArrayRes);
        String[] files = res.getStringArray(filesArrayRes);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.SourceType.parse(types[i]) == AudioItem.SourceType.FEED) return true;
        }
        return false;
    }

    /**
     * Called by the screens before they carry the service's track over to a new list. Playlist
     * keeps no static state that would need setting up for that, so nothing fits here and the
     * body is empty on purpose.
     */
    public static void noTrackIndex() {
    }

    /**
     * Builds a playlist. The screen side (Context constructor) adds the tracks of its resource
     * arrays as they are, with no network. The manager side ((id, name) constructor, worker
     * thread) expands: each feed track is downloaded and replaced by the episodes of the feed.
     */
    public static class PlaylistExpander {

        public String audioFolder;
        /** Set by the screens; the playlist does not keep it. */
        public PlaybackMode playbackMode;
        public PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String clientId;
        public String name;
        public String description;
        public String author;
        public String artwork;
        public String attributes;

        private final List<AudioItem> items = new ArrayList<AudioItem>();
        /** Written by cancel() on the main thread while expand() runs on the manager's worker. */
        private volatile PlaylistLoader.LoadState state = PlaylistLoader.LoadState.PENDING;

        /** The context is not kept: addTracks gets its own, and a builder must not hold a screen. */
        public PlaylistExpander(Context context) {
        }

        /** The id is the playlist's folder path, so it is the audio folder too. */
        public PlaylistExpander(String id, String name) {
            this.audioFolder = id;
            this.name = name;
        }

        /** Adds the tracks of the four parallel resource arrays; feeds are not expanded here. */
        public PlaylistExpander addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources res = context.getResources();
            String[] files = res.getStringArray(filesRes);
            String[] titles = res.getStringArray(titlesRes);
            String[] descriptions = res.getStringArray(descriptionsRes);
            String[] types = res.getStringArray(typesRes);
            for (int i = 0; i < files.length; i++) {
                items.add(new AudioItem(titles[i], descriptions[i], files[i], AudioItem.SourceType.parse(types[i])));
            }
            return this;
        }

        /**
         * Adds the tracks of the four parallel arrays, replacing each feed by its episodes (a
         * blocking download; call it on a worker thread). It stops between tracks and between
         * episodes once cancelled. A feed that cannot be read ends the expansion and build()
         * then returns null.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            if (!begin()) return this;
            try {
                for (int i = 0; i < files.length && !isCancelled(); i++) {
                    AudioItem.SourceType type = AudioItem.SourceType.parse(types[i]);
                    if (type == AudioItem.SourceType.FEED) {
                        readFeed(files[i]);
                    } else {
                        items.add(new AudioItem(titles[i], descriptions[i], files[i], type));
                    }
                }
                finish(PlaylistLoader.LoadState.DONE);
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
                finish(PlaylistLoader.LoadState.FAILED);
            }
            return this;
        }

        private void readFeed(String url) throws IOException, XmlPullParserException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Feed " + url + " answered HTTP " + code);
                }
                InputStream in = connection.getInputStream();
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, null);
                    readRss(parser, url);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        }

        /**
         * RSS 2.0: every channel/item with an enclosure becomes a remote track with the item's
         * title and description. An item without an enclosure has nothing to play and is left
         * out. A document whose root is not rss is not a feed and counts as unreadable.
         */
        private void readRss(XmlPullParser parser, String url) throws IOException, XmlPullParserException {
            AudioItem episode = null;
            boolean root = true;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT && !isCancelled()) {
                // RSS 2.0 elements have no namespace; Android's parser processes namespaces, so
                // the local name of an extension such as itunes:title would read as "title".
                boolean rss = "".equals(parser.getNamespace());
                if (event == XmlPullParser.START_TAG && (rss || root)) {
                    String tag = parser.getName();
                    if (root) {
                        if (!"rss".equals(tag)) throw new XmlPullParserException("Not an RSS feed: " + url);
                        root = false;
                    } else if ("item".equals(tag)) {
                        episode = new AudioItem();
                        episode.type = AudioItem.SourceType.REMOTE;
                    } else if (episode != null) {
                        if ("title".equals(tag)) {
                            episode.title = parser.nextText();
                        } else if ("description".equals(tag)) {
                            episode.description = parser.nextText();
                        } else if ("enclosure".equals(tag)) {
                            episode.uri = parser.getAttributeValue(null, "url");
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && rss && "item".equals(parser.getName())) {
                    if (episode != null && episode.uri != null) items.add(episode);
                    episode = null;
                }
                event = parser.next();
            }
        }

        /** Null when a feed could not be read or the expansion was cancelled. */
        public Playlist build() {
            if (state == PlaylistLoader.LoadState.FAILED || state == PlaylistLoader.LoadState.CANCELLED) return null;
            Playlist playlist = new Playlist();
            playlist.id = audioFolder;
            playlist.audioFolder = audioFolder;
            playlist.name = name;
            playlist.description = description;
            playlist.author = author;
            playlist.artwork = artwork;
            playlist.attributes = attributes;
            playlist.clientId = clientId;
            playlist.playlistMode = playlistMode;
            playlist.repeatMode = repeatMode;
            playlist.items.addAll(items);
            return playlist;
        }

        public synchronized void cancel() {
            state = PlaylistLoader.LoadState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoadState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoadState.RUNNING;
        }

        /** False when cancelled before it started. */
        private synchronized boolean begin() {
            if (state == PlaylistLoader.LoadState.CANCELLED) return false;
            state = PlaylistLoader.LoadState.RUNNING;
            return true;
        }

        /** A cancel that came in while running is kept. */
        private synchronized void finish(PlaylistLoader.LoadState end) {
            if (state != PlaylistLoader.LoadState.CANCELLED) state = end;
        }
    }

    /**
     * Saves a playlist to, and reads it from, a JSON file in the app's files directory, with the
     * save time. The managers cancel it by setting state to CANCELLED from the main thread; load
     * and save check it between steps.
     */
    public static class PlaylistLoader {

        public enum LoadState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        public volatile LoadState state = LoadState.PENDING;
        /** When the file was saved, in ms since the epoch. */
        public long timestamp;

        private Playlist playlist;

        public PlaylistLoader() {
        }

        /** A loader that saves this playlist. */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file. FileNotFoundException when there is none; IOException for a corrupt
         * file; both leave the state FAILED. Returns early, state CANCELLED, once cancelled.
         */
        public void load(Context context, String filename) throws IOException {
            if (isCancelled()) return;
            state = LoadState.RUNNING;
            try {
                String text = readText(context.openFileInput(filename));
                if (isCancelled()) return;
                JSONObject json = new JSONObject(text);
                Playlist loaded = fromJson(json);
                timestamp = json.getLong("timestamp");
                playlist = loaded;
                finish(LoadState.DONE);
            } catch (JSONException | IllegalArgumentException e) {
                // IllegalArgumentException: an enum name that is not a constant.
                finish(LoadState.FAILED);
                throw new IOException("Corrupt playlist file " + filename, e);
            } catch (IOException e) {
                finish(LoadState.FAILED);
                throw e;
            }
        }

        /** The playlist the last load read (the context is not needed: load parsed it all). */
        public Playlist createPlaylist(Context context) {
            return playlist;
        }

        /**
         * Writes the playlist with the current time as its timestamp. A cancel before the file
         * is opened throws InterruptedIOException and leaves the old file as it was, so a
         * cancelled save is never reported as saved.
         */
        public void save(Context context, String filename) throws IOException {
            if (isCancelled()) throw new InterruptedIOException("Saving " + filename + " was cancelled");
            state = LoadState.RUNNING;
            try {
                long now = System.currentTimeMillis();
                byte[] data = toJson(playlist, now).toString().getBytes("UTF-8");
                if (isCancelled()) throw new InterruptedIOException("Saving " + filename + " was cancelled");
                OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                timestamp = now;
                finish(LoadState.DONE);
            } catch (JSONException e) {
                finish(LoadState.FAILED);
                throw new IOException("Cannot write playlist " + filename, e);
            } catch (IOException e) {
                finish(LoadState.FAILED);
                throw e;
            }
        }

        public boolean isPending() {
            return state == LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == LoadState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean isFailed() {
            return state == LoadState.FAILED;
        }

        /** A cancel that came in while running is kept. */
        private void finish(LoadState end) {
            if (state != LoadState.CANCELLED) state = end;
        }

        /** Reads the whole stream as UTF-8, stopping early once cancelled. */
        private String readText(InputStream in) throws IOException {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while (!isCancelled() && (n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        }

        private static JSONObject toJson(Playlist p, long time) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("timestamp", time);
            // put() drops a null value; fromJson reads a missing key back as null.
            json.put("id", p.id);
            json.put("name", p.name);
            json.put("audioFolder", p.audioFolder);
            json.put("clientId", p.clientId);
            json.put("description", p.description);
            json.put("author", p.author);
            json.put("artwork", p.artwork);
            json.put("attributes", p.attributes);
            json.put("playlistMode", p.playlistMode.name());
            json.put("repeatMode", p.repeatMode.name());
            JSONArray tracks = new JSONArray();
            for (AudioItem item : p.items) {
                JSONObject track = new JSONObject();
                track.put("title", item.title);
                track.put("description", item.description);
                track.put("uri", item.uri);
                track.put("type", item.type.name());
                tracks.put(track);
            }
            json.put("items", tracks);
            return json;
        }

        private static Playlist fromJson(JSONObject json) throws JSONException {
            Playlist p = new Playlist();
            p.id = text(json, "id");
            p.name = text(json, "name");
            p.audioFolder = text(json, "audioFolder");
            p.clientId = text(json, "clientId");
            p.description = text(json, "description");
            p.author = text(json, "author");
            p.artwork = text(json, "artwork");
            p.attributes = text(json, "attributes");
            p.playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
            p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            JSONArray tracks = json.getJSONArray("items");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                AudioItem item = new AudioItem();
                item.title = text(track, "title");
                item.description = text(track, "description");
                item.uri = text(track, "uri");
                item.type = AudioItem.SourceType.valueOf(track.getString("type"));
                p.items.add(item);
            }
            return p;
        }

        private static String text(JSONObject json, String key) throws JSONException {
            return json.isNull(key) ? null : json.getString(key);
        }
    }
}
