package com.ixlerel.dev14664.app832671;

import java.util.Locale;

/**
 * A live stream's status as its SHOUTcast v1 server reports it on /7.html: listeners, server
 * status, bitrate and the song now playing.
 */
public class StreamMetadata {

    private static final StreamMetadata EMPTY = new StreamMetadata();

    /** The whole status page the values were read from. */
    public String html;
    public int currentListeners;
    /** 1 while the server has a source, 0 when it is offline. */
    public int serverStatus;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    /** In kbit/s. */
    public int bitrate;
    private String song;

    /**
     * The song now playing, the rest of the status line.
     */
    public String getStreamTitle() {
        return song;
    }

    /**
     * The one instance that stands for "no metadata"; the screens compare against it by identity.
     */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    /**
     * Reads a /7.html page. Its body holds one line
     * {@code current,status,peak,max,unique,bitrate,song}, e.g.
     * {@code <html><body>3,1,10,100,2,128,Artist - Song, Live</body></html>}; the song is the
     * rest of the line and may itself contain commas. Null when the body or a number is missing.
     */
    static StreamMetadata parse(String html) {
        // Servers differ in the case of their tags, so the tags are looked for in a lower-case
        // copy of the same length.
        String lowerHtml = html.toLowerCase(Locale.US);
        int start = lowerHtml.indexOf("<body>");
        int end = lowerHtml.indexOf("</body>");
        if (start < 0 || end < start) {
            return null;
        }
        String[] values = html.substring(start + "<body>".length(), end).trim().split(",", 7);
        if (values.length < 7) {
            return null;
        }
        StreamMetadata metadata = new StreamMetadata();
        metadata.html = html;
        try {
            metadata.currentListeners = Integer.parseInt(values[0].trim());
            metadata.serverStatus = Integer.parseInt(values[1].trim());
            metadata.peakListeners = Integer.parseInt(values[2].trim());
            metadata.maxListeners = Integer.parseInt(values[3].trim());
            metadata.uniqueListeners = Integer.parseInt(values[4].trim());
            metadata.bitrate = Integer.parseInt(values[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        metadata.song = values[6];
        return metadata;
    }
}
