/*
 * Shows saved videos as rows with a frame thumbnail, a title, a play button and an option button.
 * A single click listener serves both buttons of every row, and the holder is stored as each
 * button's tag so the listener can find the row's current position and video. Play, and the
 * dialog's rework option, open the file only when it exists and is no larger than 52428800 bytes.
 * The option dialog can also share the file, set it as a system sound after a permission check, or
 * delete it. Deletion goes through deleteVideo, which edits the shared items list on the UI thread
 * and then posts an event.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SavedVideoInfo;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.TaskRunner;
import unnamed.MessageHolder;
import unnamed.MagicOptionDialog;
import unnamed.AudioFileUtils;
import unnamed.PermissionUtils;
import unnamed.ToastUtils;
import unnamed.VideoFileUtils;
import org.greenrobot.eventbus.EventBus;

public class SavedMagicVideoAdapter extends RecyclerView.Adapter<SavedMagicVideoAdapter.ViewHolder> {
    /**
     * This is the caller's own list, not a copy, so removals in deleteVideo also change the list
     * the caller holds. A null list shows as empty through getItemCount.
     */
    private ArrayList<SavedVideoInfo> items;
    private Context context;
    private boolean fromShortCut = false;
    /**
     * One field is shared by all rows and overwritten on every click, so it only holds the
     * position of the latest click.
     */
    private int position;
    private SavedVideoInfo selectedVideo;

    /**
     * ViewHolder attaches this one instance to the option and play buttons of each holder, and
     * v.getId() picks which branch runs.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            // The row's adapter position at this click; deleteVideo looks its row up again when it
            // removes it.
            position = holder.getAdapterPosition();
            // A row that is being removed has no position any more.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The dialog callback below uses the file and video captured here, not the position
            // field, so a later click on another row does not change which file an option acts on.
            final SavedVideoInfo video = getItem(position);
            selectedVideo = video;
            final File file = video.file;
            switch (v.getId()) {
                case R.id.iv_option:
                    if (v.getTag() == null || context == null) {
                        break;
                    }
                    // The dialog is shown first and its listener attached afterwards, so the
                    // chosen option arrives later through onOptionClick.
                    final MagicOptionDialog dialog = new MagicOptionDialog(context, true);
                    dialog.show();
                    dialog.setOnMagicOptionClickListener(new MagicOptionDialog.OptionClickListener() {
                        @Override
                        public void onOptionClick(int option) {
                            // Option codes handled here: 101 share, 103 delete, 104 rework. 105, 106
                            // and 107 set the file as ringtone, alarm or notification sound.
                            switch (option) {
                                // share
                                case 101:
                                    if (file.exists()) {
                                        AudioFileUtils.shareFile(context, file);
                                    }
                                    break;

                                case 105:
                                    if (file.exists()) {
                                        // The cast needs the adapter to be built with an Activity
                                        // context, or it throws ClassCastException. Cases 106 and
                                        // 107 follow the same steps with the alarm and
                                        // notification sound types.
                                        if (!PermissionUtils.canWriteAndSet((Activity) context)) {
                                        } else if (AudioFileUtils.setAudioRingtone(context, file, RingtoneManager.TYPE_RINGTONE)) {
                                            ToastUtils.showToast(context, R.string.ringtone_set_success);
                                        } else {
                                            ToastUtils.showToast(context, R.string.ringtone_set_fail);
                                        }
                                    } else {
                                        ToastUtils.showToast(context, R.string.file_not_exists);
                                    }
                                    break;
                                case 106:
                                    if (file.exists()) {
                                        if (!PermissionUtils.canWriteAndSet((Activity) context)) {
                                        } else if (AudioFileUtils.setAudioRingtone(context, file, RingtoneManager.TYPE_ALARM)) {
                                            ToastUtils.showToast(context, R.string.ringtone_set_success);
                                        } else {
                                            ToastUtils.showToast(context, R.string.ringtone_set_fail);
                                        }
                                    } else {
                                        ToastUtils.showToast(context, R.string.file_not_exists);
                                    }
                                    break;
                                case 107:
                                    if (file.exists()) {
                                        if (!PermissionUtils.canWriteAndSet((Activity) context)) {
                                        } else if (AudioFileUtils.setAudioRingtone(context, file, RingtoneManager.TYPE_NOTIFICATION)) {
                                            ToastUtils.showToast(context, R.string.ringtone_set_success);
                                        } else {
                                            ToastUtils.showToast(context, R.string.ringtone_set_fail);
                                        }
                                    } else {
                                        ToastUtils.showToast(context, R.string.file_not_exists);
                                    }
                                    break;

                                // delete
                                case 103:
                                    // The file and its row are removed without asking the user
                                    // first.
                                    deleteVideo(file, video);
                                    break;
                                // rework: the video opens in PlayActivity, its effect screen
                                case 104:
                                    if (file.exists()) {
                                        long len = file.length();
                                        // 52428800 is 50 × 1024 × 1024 bytes. A file of exactly
                                        // that size still opens, and only a larger one shows the
                                        // toast.
                                        if (len > 52428800L) {
                                            ToastUtils.showToast(context, R.string.file_out_of_length);
                                            return;
                                        } else {
                                            ActivityNavigator.toPlayActivity(context, file.getPath());
                                        }
                                    } else {
                                        ToastUtils.showToast(context, R.string.file_not_exists);
                                    }
                                    break;
                            }
                        }
                    });
                    break;

                case R.id.iv_play:
                    if (file.exists()) {
                        long len = file.length();
                        // This is the same 50 MiB limit as the dialog's rework option. Keep the two
                        // in step.
                        if (len > 52428800L) {
                            ToastUtils.showToast(context, R.string.file_out_of_length);
                            return;
                        } else {
                            ActivityNavigator.toPlayActivity(context, file.getPath());
                        }
                    } else {
                        ToastUtils.showToast(context, R.string.file_not_exists);
                    }
                    break;
            }
        }
    };

    /**
     * The context inflates rows, builds dialogs and shows toasts, and the set-sound options also
     * cast it to Activity.
     */
    public SavedMagicVideoAdapter(Context context, ArrayList<SavedVideoInfo> videos) {
        this.context = context;
        this.items = videos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row layout params from the
        // RecyclerView without adding it twice.
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_saved_magic_video_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getItem returns null only for a null or empty list, which RecyclerView does not bind
        // when getItemCount is 0.
        SavedVideoInfo videoInfo = getItem(position);
        if (videoInfo == null) {
            return;
        }
        // Tags are set again on every bind, and getAdapterPosition is read at click time, so a
        // recycled holder always resolves to the row it now shows.
        holder.playButton.setTag(holder);
        holder.optionButton.setTag(holder);
        holder.name.setText(videoInfo.title);
        // The thumbnail is loaded on every bind, so a recycled row replaces the image of the video
        // it showed before.
        VideoFileUtils.loadVideoScreenshot(context, videoInfo.path, holder.icon, 10L);
    }

    /**
     * For a non-empty list, pos must be between 0 and size - 1, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public SavedVideoInfo getItem(int pos) {
        if (items != null && items.size() > 0) {
            return items.get(pos);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public void setFromShortCut(boolean fromShortCut) {
        this.fromShortCut = fromShortCut;
    }

    /**
     * This is an inner class, not a static one, so its constructor can reach the adapter's
     * itemClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        ImageView optionButton;
        ImageView playButton;


        public ViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.name = (TextView) itemView.findViewById(R.id.tv_name);
            this.playButton = (ImageView) itemView.findViewById(R.id.iv_play);
            this.optionButton = (ImageView) itemView.findViewById(R.id.iv_option);
            // Listeners are attached once, when the holder is created. Binding later only changes
            // the tags.
            optionButton.setOnClickListener(itemClickListener);
            playButton.setOnClickListener(itemClickListener);
        }
    }

    /**
     * The file is deleted on a background thread. The list change and the notify run on the UI
     * thread, where RecyclerView expects adapter updates. The row is removed whether or not
     * delete() succeeds. The index is looked up when the row is removed, since other clicks may
     * have happened meanwhile. A MessageHolder(2) is then posted on the event bus.
     */
    private void deleteVideo(final File file, final SavedVideoInfo video) {
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                file.delete();
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The video is found with indexOf, which uses equals. If the same video is
                        // deleted twice, the second lookup returns -1, so nothing is removed and
                        // only the event is posted.
                        int removedIndex = items.indexOf(video);
                        if (removedIndex >= 0) {
                            items.remove(removedIndex);
                            notifyItemRemoved(removedIndex);
                        }
                        // This is posted even when no row was removed.
                        EventBus.getDefault().post(new MessageHolder(2));
                    }
                });
            }
        });
    }
}
