package com.ixlerel.dev14664.app832671;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the tracks of a playlist in a screen's RecyclerView, one row layout per track with its
 * title and description, and marks the playlist's current track. Taps and long presses are handed
 * back to the screen with the row position.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.RowHolder> {

    /** A tap on a row. */
    public interface RowClickListener {
        void onRowClick(int position);
    }

    /**
     * A long press on a row: the screen fills the row's context menu. Its item selections reach the
     * screen's onContextItemSelected like any context menu of its window.
     */
    public interface RowContextMenuListener {
        void onCreateRowContextMenu(ContextMenu menu, int position);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        RowHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.title);
            description = (TextView) row.findViewById(R.id.description);
        }
    }

    private final LayoutInflater inflater;
    private final RowClickListener clickListener;
    private final RowContextMenuListener contextMenuListener;
    private final int rowLayoutRes;
    private Playlist playlist;

    public TrackAdapter(Context context, RowClickListener clickListener,
            RowContextMenuListener contextMenuListener, Playlist playlist, int rowLayoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    /** The screens swap in a loaded, expanded or service-held list; every row is redrawn. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /**
     * The AudioItem at a position, or null outside the list: the screens pass indexes from
     * launch extras and the playlist's current track (-1 when there is none) and test for null.
     */
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = inflater.inflate(rowLayoutRes, parent, false);
        final RowHolder holder = new RowHolder(row);
        // The position is read when the event happens, not when the row is bound, because rows are
        // reused; a row being removed reports NO_POSITION (-1), which the screens ignore.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onRowClick(holder.getAdapterPosition());
            }
        });
        // Setting this listener also makes the row long-clickable, and a long click opens its
        // context menu.
        row.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                contextMenuListener.onCreateRowContextMenu(menu, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        if (TextUtils.isEmpty(item.description)) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setText(item.description);
            holder.description.setVisibility(View.VISIBLE);
        }
        // Both flags, so a row layout can style the current track with either state.
        boolean current = playlist.getCurrentTrack() == position;
        holder.itemView.setActivated(current);
        holder.itemView.setSelected(current);
    }
}
