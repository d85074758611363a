package com.ixlerel.dev14664.app832671;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's SHOUTcast v1 status page, /7.html on the stream's server, into a
 * StreamMetadata. Execute it with the stream's url; the result is null when the page cannot be
 * read or parsed, and the listener is called then too, so the progress dialog always closes.
 */
public class StreamInfoTask extends LoadTask<StreamMetadata> {

    private static final int TIMEOUT_MS = 10000;

    public StreamInfoTask(AsyncTaskCompleteListener<StreamMetadata> listener) {
        super(listener);
    }

    @Override
    protected StreamMetadata doInBackground(Object... params) {
        HttpURLConnection connection = null;
        try {
            URL streamUrl = new URL((String) params[0]);
            URL statusUrl = new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(), "/7.html");
            connection = (HttpURLConnection) statusUrl.openConnection();
            // SHOUTcast v1 servers answer /7.html with the status page only to browsers; any
            // other client gets the audio stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                page.write(buffer, 0, count);
            }
            in.close();
            return StreamMetadata.parse(page.toString("UTF-8"));
        } catch (Exception e) {
            // A bad url, no answer, an error status or a timeout all mean no metadata.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
