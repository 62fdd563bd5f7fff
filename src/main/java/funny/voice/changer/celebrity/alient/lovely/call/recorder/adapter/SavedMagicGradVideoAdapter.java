/*
 * Shows saved videos as a grid of half-screen cells, each with a screenshot, title and menu, and
 * plays a tapped video in place on that cell's SurfaceView. One MediaPlayer is shared by all
 * cells; playingPosition names the playing cell, or -2 when none plays, and selectedInfo names the
 * video to play. A tap records selectedInfo, swaps the thumbnail for the surface and registers
 * surfaceCallback, whose surfaceCreated builds a player and starts playback. A second tap,
 * completion, stopPlayer or the cell detaching stops it and restores the thumbnail.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SavedVideoInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.LogUtils;
import unnamed.AudioFileUtils;
import unnamed.MagicOptionDialog;
import unnamed.PermissionUtils;
import unnamed.ToastUtils;
import unnamed.VideoFileUtils;
import unnamed.ScreenUtils;

public class SavedMagicGradVideoAdapter extends RecyclerView.Adapter<SavedMagicGradVideoAdapter.ViewHolder> {
    private ArrayList<SavedVideoInfo> videoList;
    private Context context;
    /**
     * Set on every cell tap; surfaceCreated and onViewDetachedFromWindow read its path, so it must
     * be set before a surface for playback is created.
     */
    private SavedVideoInfo selectedInfo;
    private int selectedPosition;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Shared by all cells; released and set to null when playback ends or is stopped, and rebuilt
     * in surfaceCreated.
     */
    private MediaPlayer mediaPlayer;
    private boolean playingFlag = false;
    /**
     * -2 means no cell is playing; every check for a real cell uses >= 0.
     */
    private int playingPosition = -2;
    /**
     * Holds the cell that was playing just before a change, so it can be rebound with its
     * thumbnail.
     */
    private int previousPosition = -1;

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        ImageView backgroundView;
        ImageView playView;
        TextView nameView;
        ImageView menuView;
        SurfaceView surfaceView;

        public ViewHolder(View view) {
            super(view);

            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            menuView = (ImageView) view.findViewById(R.id.iv_menu);
            backgroundView = (ImageView) view.findViewById(R.id.iv_bg);
            playView = (ImageView) view.findViewById(R.id.iv_play);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            surfaceView = (SurfaceView) view.findViewById(R.id.surface);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the cell's current position, which can differ from
                    // its bound position after rows are removed.
                    int position = getAdapterPosition();
                    selectedPosition = position;
                    selectedInfo = getItem(position);
                    // A tap on the playing cell stops playback and returns the cell to its
                    // thumbnail; a tap on any other cell starts playback there.
                    if (selectedPosition == playingPosition) {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }

                        playingPosition = -2;
                        iconView.setVisibility(View.VISIBLE);
                        backgroundView.setVisibility(View.VISIBLE);
                        menuView.setVisibility(View.VISIBLE);
                        playView.setVisibility(View.VISIBLE);
                        surfaceView.setVisibility(View.GONE);
                        // With the callback removed, this surface no longer triggers
                        // surfaceCreated.
                        surfaceView.getHolder().removeCallback(surfaceCallback);

                        nameView.requestFocus();

                        // The 10L argument matches the one used wherever the thumbnail is
                        // restored.
                        VideoFileUtils.loadVideoScreenshot(context, selectedInfo.path, iconView, 10L);

                    } else {
                        try {
                            // The old player is only stopped here; surfaceCreated releases it
                            // before building a new one.
                            if (playingPosition >= 0 && mediaPlayer != null) {
                                mediaPlayer.stop();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        previousPosition = playingPosition;
                        playingPosition = position;

                        // The previous cell no longer equals playingPosition, so rebinding it
                        // makes onBindViewHolder restore its thumbnail and menu.
                        if (previousPosition >= 0) {
                            notifyItemChanged(previousPosition);
                        }

                        iconView.setVisibility(View.GONE);
                        backgroundView.setVisibility(View.GONE);
                        menuView.setVisibility(View.GONE);
                        playView.setVisibility(View.GONE);
                        // The callback is registered before the surface is shown, so the surface
                        // creation that showing triggers reaches surfaceCreated and starts
                        // playback.
                        surfaceView.getHolder().addCallback(surfaceCallback);
                        surfaceView.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

    public SavedMagicGradVideoAdapter(Context ctx, ArrayList<SavedVideoInfo> items) {
        context = ctx;
        videoList = items;
        // Screen size is read once here and used to size every cell in onCreateViewHolder.
        screenWidth = ScreenUtils.getScreenWidth(ctx);
        screenHeight = ScreenUtils.getScreenHeight(ctx);

        // A player exists from the start, though surfaceCreated replaces it before any playback.
        initPlayer();
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the player in the field is released and nulled, and a failing
                // release is ignored.
                try {
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception e) {
                }
                previousPosition = playingPosition;
                playingPosition = -2;
                // The finished cell is rebound, which shows its thumbnail again, as
                // playingPosition no longer matches it.
                if (previousPosition >= 0) {
                    notifyItemChanged(previousPosition);
                }
            }
        });
    }


    /**
     * Only acts while something is playing. It stops and releases the player, clears
     * playingPosition and refreshes the row that played.
     */
    public void stopPlayer() {
        // Errors from the player are printed and not passed on to the caller.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                previousPosition = playingPosition;
                playingPosition = -2;
                if (previousPosition >= 0) {
                    notifyItemChanged(previousPosition);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_saved_magic_gradvideo_item, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Each cell takes half the screen in each direction; on a 1080 by 1920 screen a cell is
        // 540 by 960 pixels.
        layoutParams.width = screenWidth / 2;
        layoutParams.height = screenHeight / 2;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final SavedVideoInfo info = getItem(position);
        if (info == null) {
            return;
        }
        holder.itemView.setTag(holder);
        holder.nameView.setText(info.title);

        // The playing cell is left untouched so its surface and playback go on. Every other cell
        // is reset to its thumbnail, loses the surface callback and gets a menu handler for the
        // item bound now.
        if (position != playingPosition) {
            holder.playView.setVisibility(View.VISIBLE);
            holder.backgroundView.setVisibility(View.VISIBLE);
            holder.menuView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.surfaceView.setVisibility(View.GONE);

            holder.surfaceView.getHolder().removeCallback(surfaceCallback);
            VideoFileUtils.loadVideoScreenshot(context, info.path, holder.iconView, 10L);

            holder.menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(info);
                }
            });
        }

    }

    private void showMenu(final SavedVideoInfo info) {
        // The dialog's handler uses this file and info as captured when the menu opened.
        final File file = info.file;

        final MagicOptionDialog dialog = new MagicOptionDialog(context, true);
        dialog.show();
        dialog.setOnMagicOptionClickListener(new MagicOptionDialog.OptionClickListener() {
            @Override
            public void onOptionClick(int option) {
                switch (option) {
                    // share
                    case 101:
                        if (file.exists()) {
                            AudioFileUtils.shareFile(context, file);
                        }
                        break;
                    // delete
                    case 103: {
                        // indexOf matches by equals. The file is deleted even when the item is no
                        // longer in the list, and only a found item is removed and animated out.
                        int removedIndex = videoList.indexOf(info);
                        file.delete();
                        if (removedIndex >= 0) {
                            videoList.remove(removedIndex);
                            // The playing row moves up with the rows after the removed one.
                            if (removedIndex < playingPosition) {
                                playingPosition--;
                            }
                            notifyItemRemoved(removedIndex);
                        }
                        break;
                    }
                    // rework in PlayActivity, the effect screen, limited to files of at most 50 MB
                    case 104:
                        if (file.exists()) {
                            // 52428800 is 50 × 1024 × 1024, so a file of exactly that size is
                            // accepted and one byte more shows the size toast.
                            if (file.length() > 52428800L) {
                                ToastUtils.showToast(context, R.string.file_out_of_length);
                                break;
                            }
                            ActivityNavigator.toPlayActivity(context, file.getPath());
                        } else {
                            ToastUtils.showToast(context, R.string.file_not_exists);
                        }
                        break;
                    // set as ringtone
                    case 105:
                        if (file.exists()) {
                            // The cast requires the adapter's context to be an Activity; when the
                            // permission check fails, no toast is shown here.
                            if (PermissionUtils.canWriteAndSet((Activity) context)) {
                                if (AudioFileUtils.setAudioRingtone(context, file, RingtoneManager.TYPE_RINGTONE)) {
                                    ToastUtils.showToast(context, R.string.ringtone_set_success);
                                } else {
                                    ToastUtils.showToast(context, R.string.ringtone_set_fail);
                                }
                            }
                        } else {
                            ToastUtils.showToast(context, R.string.file_not_exists);
                        }


                        break;
                    // set as alarm sound
                    case 106:
                        if (file.exists()) {
                            if (PermissionUtils.canWriteAndSet((Activity) context)) {

                                // Differs from the ringtone case only in the sound type passed.
                                if (AudioFileUtils.setAudioRingtone(context, file, RingtoneManager.TYPE_ALARM)) {
                                    ToastUtils.showToast(context, R.string.ringtone_set_success);
                                } else {
                                    ToastUtils.showToast(context, R.string.ringtone_set_fail);
                                }
                            }
                        } else {
                            ToastUtils.showToast(context, R.string.file_not_exists);
                        }

                        break;
                    // set as notification sound
                    case 107:
                        if (file.exists()) {
                            if (PermissionUtils.canWriteAndSet((Activity) context)) {

                                // Differs from the ringtone case only in the sound type passed.
                                if (AudioFileUtils.setAudioRingtone(context, file, RingtoneManager.TYPE_NOTIFICATION)) {
                                    ToastUtils.showToast(context, R.string.ringtone_set_success);
                                } else {
                                    ToastUtils.showToast(context, R.string.ringtone_set_fail);
                                }
                            }
                        } else {
                            ToastUtils.showToast(context, R.string.file_not_exists);
                        }
                        break;
                    default:
                        break;
                }

            }
        });
    }

    public SavedVideoInfo getItem(int position) {
        // Returns null only for a null or empty list; any other position indexes the list
        // directly.
        if (videoList != null && videoList.size() > 0) {
            return videoList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (videoList != null) {
            return videoList.size();
        }
        return 0;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        // When the playing cell leaves the window, playback stops and the cell is restored, so no
        // video plays off screen.
        if (holder.getPosition() == playingPosition) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            playingPosition = -2;
            holder.iconView.setVisibility(View.VISIBLE);
            holder.backgroundView.setVisibility(View.VISIBLE);
            holder.menuView.setVisibility(View.VISIBLE);
            holder.playView.setVisibility(View.VISIBLE);
            holder.surfaceView.setVisibility(View.GONE);
            holder.surfaceView.getHolder().removeCallback(surfaceCallback);

            // selectedInfo was set by the tap that started this playback, so it still names the
            // video of this cell.
            VideoFileUtils.loadVideoScreenshot(context, selectedInfo.path, holder.iconView, 10L);
        }

        super.onViewDetachedFromWindow(holder);

    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtils.e("surface", "surfaceCreated");
            // Builds a fresh player, since earlier playback may have released and nulled the
            // previous one; one still held is released first.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            initPlayer();
            // reset puts the fresh player in its idle state before the display and data source are
            // set.
            mediaPlayer.reset();
            mediaPlayer.setDisplay(holder);
            try {
                mediaPlayer.setDataSource(selectedInfo.path);
                // prepare blocks until the file is ready. An IOException is only printed, leaving
                // the surface shown and playingPosition unchanged.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Size changes and destruction of the surface are only logged; playback is stopped by
            // the tap, completion, stopPlayer and detach paths.
            LogUtils.e("surface", "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtils.e("surface", "surfaceDestroyed");
        }
    };

}
