/*
 * Lists songs with title, formatted time and album art, and tapping a row opens the magic-voice
 * screen for that song's URL. When a song has no album path, the art is looked up on a background
 * thread and stored on the song. It is then shown on the UI thread only if the holder still shows
 * that song. The Kotlin Intrinsics checks throw when a required parameter or view is null.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.glide.GlideView;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.TaskRunner;
import unnamed.SongInfo;
import unnamed.AudioFileUtils;
import unnamed.TimeUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SelectMediaAdapter extends RecyclerView.Adapter<SelectMediaAdapter.ViewHolder> {
    private static final String TAG = "SelectMediaAdapter";
    public static final SelectMediaAdapter.Companion companion = new SelectMediaAdapter.Companion((DefaultConstructorMarker)null);
    private final ArrayList<SongInfo> items;
    private final Context context;

    /**
     * This returns null for a null or empty list. Otherwise the position must be in range, or
     * ArrayList throws.
     */
    public final SongInfo getItem(int position) {
        return this.items != null && this.items.size() > 0 ? this.items.get(position) : null;
    }

    public SelectMediaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This throws at once if RecyclerView passes a null parent.
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_select_media_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return new SelectMediaAdapter.ViewHolder(view);
    }

    public void onBindViewHolder(final SelectMediaAdapter.ViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        final SongInfo song = this.getItem(position);
        if (song != null) {
            TextView textView = holder.itemView.findViewById(R.id.tv_name);
            Intrinsics.checkExpressionValueIsNotNull(textView, "holder.itemView.tv_name");
            textView.setText(song.getTitle());
            TextView tvDuration = holder.itemView.findViewById(R.id.tv_duration);
            Intrinsics.checkExpressionValueIsNotNull(tvDuration, "holder.itemView.tv_duration");
            tvDuration.setText(song.getSinger());

            tvDuration = holder.itemView.findViewById(R.id.tv_duration);
            Intrinsics.checkExpressionValueIsNotNull(tvDuration, "holder.itemView.tv_duration");
            tvDuration.setText(TimeUtils.stringForSec(song.getTime()));
            GlideView ivIcon = holder.itemView.findViewById(R.id.iv_icon);

            ivIcon.showImage( song.getAlbum_path());
            // The listener is set again on each bind, so a recycled row opens the URL of the song
            // it now shows, not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ActivityNavigator.toMagicVoiceActivity(context, song.getUrl());
                }
            });
            // Each bind of a song without art starts a new lookup. Once the path is stored on the
            // song, later binds take the else branch and show it directly.
            if (song.getAlbum_path() == null) {

                TaskRunner.run(new Runnable() {
                    public final void run() {
                        // items cannot be null here, because getItem only returned this song from
                        // a non-empty list.
                        ArrayList<SongInfo> songs = items;
                        if (songs == null) {
                            Intrinsics.throwNpe();
                        }

                        // The art is written into the bound song itself: a search may have
                        // shortened the list since this bind.
                        SongInfo item = song;
                        Intrinsics.checkExpressionValueIsNotNull(item, "mSaveMagicVoiceInfos!![position]");
                        // The path is written on the worker thread and read again on the UI thread
                        // in the callback below.
                        item.setAlbum_path(AudioFileUtils.getAlbumArt(context, song.getAlbum_id()));
                        TaskRunner.runOnUiThread(new Runnable() {
                            public final void run() {
                                // The holder may show another song by now.
                                if(holder !=null && holder.getAdapterPosition() != RecyclerView.NO_POSITION && getItem(holder.getAdapterPosition()) == song)
                                {
                                    // This reads the song's new path, so the holder gets the art
                                    // looked up above.
                                    GlideView ivIcon = holder.itemView.findViewById(R.id.iv_icon);

                                    ivIcon.showImage(song.getAlbum_path());
                                }

                            }
                        });

                    }

                });
            } else {
                GlideView albumIcon = holder.itemView.findViewById(R.id.iv_icon);

                albumIcon.showImage(song.getAlbum_path());
            }
        }
    }

    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * items may be null, which shows an empty list, but mContext must not be null.
     */
    public SelectMediaAdapter(Context mContext, ArrayList<SongInfo> items) {
        super();
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        this.context = mContext;
        this.items = items;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        }
    }
}
