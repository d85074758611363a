package com.ixlerel.dev14664.app832671;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

/**
 * One track of a playlist. Parcelable because the screens keep the item whose info dialog is
 * open in their saved instance state and send an item to SetRingtoneService.
 */
public class AudioItem implements Parcelable {

    /**
     * Where a track comes from, as written in the screens' {@code _track_types} resource arrays:
     * "asset" (a file under the playlist's asset folder), "remote" (an http(s) file), "stream"
     * (a live stream) or "feed" (a podcast RSS feed the playlist manager expands into its
     * episodes).
     */
    public enum SourceType {
        ASSET, REMOTE, STREAM, FEED;

        /** A live stream has no file: no download, no ringtone, stream metadata instead of tags. */
        public boolean isStream() {
            return this == STREAM;
        }

        /** Parses a track type string of the resource arrays ("asset", "remote", ...). */
        static SourceType parse(String value) {
            return valueOf(value.toUpperCase(Locale.US));
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", null);

    public String title;
    public String description;
    /** For an asset, the file name relative to the playlist's audioFolder; otherwise a URL. */
    public String uri;
    public String artist;
    public String album;
    public String year;
    public SourceType type;

    public AudioItem() {
    }

    public AudioItem(String title, String description, String uri, SourceType type) {
        this.title = title;
        this.description = description;
        this.uri = uri;
        this.type = type;
    }

    protected AudioItem(Parcel in) {
        title = in.readString();
        description = in.readString();
        uri = in.readString();
        artist = in.readString();
        album = in.readString();
        year = in.readString();
        String typeName = in.readString();
        type = typeName != null ? SourceType.valueOf(typeName) : null;
    }

    /**
     * The shared item with empty strings and no type; it matches no real track, which is what
     * the screens need when the service plays another playlist.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return type == SourceType.ASSET;
    }

    /** A remote file or a stream whose http(s) uri makes sense to others in a share text. */
    public boolean hasShareableUri() {
        if (type != SourceType.REMOTE && type != SourceType.STREAM) return false;
        String u = uri.toLowerCase(Locale.US);
        return u.startsWith("http://") || u.startsWith("https://");
    }

    /** Only remote files can be downloaded to the cache; a stream never ends. */
    public boolean isDownloadable() {
        return type == SourceType.REMOTE;
    }

    /** The same track: same uri and same type. False for null. */
    public boolean matches(AudioItem other) {
        return other != null && TextUtils.equals(uri, other.uri) && type == other.type;
    }

    /** Like {@link #matches} but two nulls are the same and one null is not. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        if (a == null || b == null) return a == b;
        return a.matches(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(uri);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
        dest.writeString(type != null ? type.name() : null);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
