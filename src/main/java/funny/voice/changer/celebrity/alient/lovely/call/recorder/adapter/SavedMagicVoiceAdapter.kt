/*
 * Lists saved voice recordings in a RecyclerView, plays one at a time through a single shared
 * MediaPlayer, and offers a popup menu of actions on the chosen row. Tapping a row or its option
 * icon stops any playback, resets every item's isPlay and progress, and stores selectedPosition.
 * The popup's OptionClickListener, renameFile and deleteFileWithConfirm later read
 * selectedPosition. Playback begins in playItem once the player is prepared. ProgressRunnable then
 * reposts itself every 100 ms on handler, copies the player position into the item, and asks for
 * partial rebinds with the ITEM_REFRESH_TYPE_* payloads; rename and delete run their file work
 * inside TaskRunner.run and change items only from a TaskRunner.runOnUiThread block.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.flurry.android.FlurryAgent

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SavedVoiceInfo
import funny.voice.changer.celebrity.alient.lovely.call.recorder.glide.GlideView

import java.io.File

import unnamed.ActivityNavigator2
import unnamed.TaskRunner
import unnamed.MessageHolder
import unnamed.BaseDialog
import unnamed.EditFileNameDialog
import unnamed.ConfirmDialog
import unnamed.SavingDialog
import unnamed.AudioFileUtils
import unnamed.TimeUtils
import unnamed.LogUtils
import unnamed.PermissionUtils
import unnamed.ToastUtils
import unnamed.DensityUtils
import unnamed.ScreenUtils
import org.greenrobot.eventbus.EventBus

/**
 * items may be null; getItem and getItemCount then behave as if the list were empty.
 */
class SavedMagicVoiceAdapter(
        private val mContext: Context,
        private val items: ArrayList<SavedVoiceInfo>?
) : RecyclerView.Adapter<SavedMagicVoiceAdapter.ViewHolder>() {

    /**
     * Wall-clock time in milliseconds at which the most recent prepared playback started.
     */
    private var playStartTime: Long = 0
    /**
     * The item the popup actions apply to, re-read from selectedPosition on each option click.
     */
    private var selectedItem: SavedVoiceInfo? = null
    /**
     * Passed through to the rework navigation so the next screen knows how it was reached.
     */
    private var fromShortCut = false

    /**
     * Built lazily on the first togglePopupWindow call; the isInitialized check there guards every
     * later use.
     */
    private lateinit var popupWindow: PopupWindow

    /**
     * 播放音乐相关
     */
    private var mediaPlayer : MediaPlayer = MediaPlayer()

    //当前被选中的item
    private var selectedPosition = -1

    /**
     * Created with the looper of the thread that builds the adapter; every progress tick is posted
     * to and removed from this handler.
     */
    private val handler = Handler()
    /**
     * A single shared instance, so one removeCallbacks(progressRunnable) cancels any pending tick
     * wherever it was posted from.
     */
    private val progressRunnable = ProgressRunnable()
    /**
     * Handles the option icon on each row: it stops playback, clears all play state, refreshes the
     * previously selected row, then shows or hides the popup for the tapped row.
     */
    private val optionClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val lastSelectedPosition: Int = this@SavedMagicVoiceAdapter.selectedPosition
            // The tag is the ViewHolder set in onBindViewHolder, and adapterPosition gives the
            // row's current index even after list moves.
            selectedPosition = (view.tag as ViewHolder).adapterPosition
            selectedItem = getItem(selectedPosition)
            if (view.id == R.id.iv_option && view.tag != null) {
                try {
                    // The player is stopped and released only while playing; a paused or idle
                    // player is left as it is.
                    if (mediaPlayer.isPlaying) {
                        handler.removeCallbacks(progressRunnable)
                        mediaPlayer.pause()
                        mediaPlayer.stop()
                        mediaPlayer.release()
                    }
                } catch (e: Exception) {
                    LogUtils.error(e)
                }
                // Every item is reset so no row keeps showing a seek bar once the menu opens.
                items!!.forEach { savedVoiceInfo ->
                    savedVoiceInfo.isPlay = false
                    savedVoiceInfo.progress = 0
                }
                // -1 matches none of the ITEM_REFRESH_TYPE_* values, so the payload bind leaves
                // this row's playing views unchanged beyond its leading full bind.
                notifyItemChanged(lastSelectedPosition, -1)
                // setPlayOn is passed as false; the call dismisses the popup if it is showing and
                // otherwise shows it beside the icon.
                togglePopupWindow(view, false)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let { item ->
            holder.itemView.apply {
                // The tags on the row and on iv_option let both click listeners recover this
                // holder and its adapterPosition.
                tag = holder
                findViewById<AppCompatImageView>(R.id.iv_option).tag = holder
                findViewById<TextView>(R.id.tv_name).tag = holder
                findViewById<TextView>(R.id.tv_name).text = item.title
                findViewById<GlideView>(R.id.iv_icon).showImage(item.item_icon_res_id)
                findViewById<TextView>(R.id.tv_duration).text = TimeUtils.stringForSec(item.duration.toLong())
                // A playing row swaps its duration text for the seek bar and uses the playing_text
                // colour; other rows show the duration in text_color.
                if (item.isPlay) {
                    findViewById<TextView>(R.id.tv_name).setTextColor(mContext.getResources().getColor(R.color.playing_text))
                    findViewById<TextView>(R.id.tv_duration).setTextColor(mContext.getResources().getColor(R.color.playing_text))
                    findViewById<SeekBar>(R.id.seekbar).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_duration).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_name).requestFocus()
                } else {
                    findViewById<TextView>(R.id.tv_name).setTextColor(mContext.getResources().getColor(R.color.text_color))
                    findViewById<TextView>(R.id.tv_duration).setTextColor(mContext.getResources().getColor(R.color.text_color))
                    findViewById<SeekBar>(R.id.seekbar).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_duration).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Each holder attaches its click listeners once in its init block, so binding only updates
     * content and tags.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_saved_magic_voice_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The default super implementation delegates to the two-argument onBindViewHolder, so each
        // call first does a full bind before any payload-specific update.
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val item: SavedVoiceInfo = getItem(position) ?: return
            // Only the first payload is read; a null payload becomes -1, which matches no refresh
            // type.
            val refreshType = if (payloads[0] != null) payloads[0] as Int else -1
            // All three refresh types are handled the same way. For example, with a player
            // duration of 5000 ms and item.progress of 2300, the bar's max becomes 5000 and its
            // thumb sits at 46%.
            if (refreshType == ITEM_REFRESH_TYPE_PLAY_START
                            || refreshType == ITEM_REFRESH_TYPE_UPDATE_PROGRESS
                            || refreshType == ITEM_REFRESH_TYPE_PLAY_COMPLETE) {
                if (item.isPlay) {
                    val seekBar: SeekBar = holder.itemView.findViewById(R.id.seekbar)
                    seekBar.visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_duration).visibility = View.GONE
                    // The max comes from the shared player, so it reflects whichever file is
                    // currently loaded.
                    seekBar.max = mediaPlayer.duration
                    seekBar.setProgress(item.progress)
                } else {
                    holder.itemView.findViewById<SeekBar>(R.id.seekbar).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.tv_duration).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * When the list is non-empty, callers must pass an index from 0 to size - 1.
     */
    fun getItem(position: Int): SavedVoiceInfo? {
        return if (items != null && items.size > 0) items[position] else null
    }

    override fun getItemCount(): Int {
        return if (items != null) items.size else 0
    }

    /**
     * Stops and releases the player if it is playing and cancels progress ticks. When
     * clearIsPlayingStatus is true, it also clears isPlay on items and refreshes the selected row.
     * ProgressRunnable calls it with true after a failure.
     */
    fun stop(clearIsPlayingStatus: Boolean) {
        try {
            if (mediaPlayer.isPlaying) {
                handler.removeCallbacks(progressRunnable)
                mediaPlayer.pause()
                mediaPlayer.stop()
                mediaPlayer.release()
            }
        } catch (e: Exception) {
            LogUtils.error(e)
        }
        // This second removal also cancels a pending tick when the player was not playing or when
        // isPlaying threw.
        handler.removeCallbacks(progressRunnable)
        if (clearIsPlayingStatus) {
            items!!.forEach { savedVoiceInfo ->
                if (savedVoiceInfo.isPlay) {
                    savedVoiceInfo.isPlay = false
                    // This runs once per playing item and always targets selectedPosition with no
                    // payload, so that row gets a full rebind.
                    notifyItemChanged(selectedPosition)
                }
            }
        }
    }

    fun setFromShortCut(from: Boolean) {
        fromShortCut = from
    }

    /**
     * Full display height in pixels, used by showPopupWindow to decide whether to shift the menu.
     */
    fun getHeightPixels(context: Context): Int {
        val resources: Resources = context.resources
        return resources.displayMetrics.heightPixels
    }

    /**
     * Builds the popup once, sharing one OptionClickListener across all eight menu rows, then
     * toggles its visibility.
     */
    private fun togglePopupWindow(anchorView: View, setPlayOn: Boolean) {
        if (!::popupWindow.isInitialized) {
            val layout = LayoutInflater.from(mContext).inflate(R.layout.popwindow_magic_option, null, false)
            val clickListener = OptionClickListener()
            layout.apply {
                findViewById<LinearLayout>(R.id.layout_magic_option_play).setOnClickListener(clickListener)
                findViewById<LinearLayout>(R.id.layout_magic_option_rename).setOnClickListener(clickListener)
                findViewById<LinearLayout>(R.id.layout_magic_option_share).setOnClickListener(clickListener)
                findViewById<LinearLayout>(R.id.layout_magic_option_delete).setOnClickListener(clickListener)
                findViewById<LinearLayout>(R.id.layout_magic_option_rework).setOnClickListener(clickListener)
                findViewById<LinearLayout>(R.id.layout_magic_option_setringtone).setOnClickListener(clickListener)
                findViewById<LinearLayout>(R.id.layout_magic_option_setalarmtone).setOnClickListener(clickListener)
                findViewById<LinearLayout>(R.id.layout_magic_option_setnotificationtone).setOnClickListener(clickListener)
            }
            popupWindow = PopupWindow(anchorView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true)
            // The constructor's first argument is the content view, so this replaces the anchor
            // passed above with the inflated menu layout.
            popupWindow.contentView = layout
            // The popup is focusable, so it receives key events. Back dismisses it, and returning
            // false lets the event continue.
            layout.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow?.dismiss()
                    }
                    return false
                }
            })
            popupWindow.apply {
                // Touches outside the popup dismiss it; the dismiss listener does nothing.
                isOutsideTouchable = true
                setOnDismissListener(EmptyDismissListener)
            }
        }
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            showPopupWindow(anchorView)
        }
    }

    /**
     * Places the popup at the anchor's screen position, moved up near the bottom edge and down
     * near the top edge. For example, in dp terms, on a 640-tall screen an anchor at y = 500 is at
     * or below 390, so the popup top goes to 280.
     */
    private fun showPopupWindow(anchorView: View) {
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        val anchorLoc = location[1]
        val anchorLeft = location[0]
        val bias: Int
        if (anchorLoc >= getHeightPixels(mContext) - DensityUtils.dp2px(250f)) {
            bias = DensityUtils.dp2px(220f)
        } else if (anchorLoc <= DensityUtils.dp2px(100f)) {
            bias = DensityUtils.dp2px(-50f)
        } else {
            bias = 0
        }
        // On SDK level 25 only, the popup height is set to the space from the anchor's top to the
        // screen bottom.
        if (Build.VERSION.SDK_INT == 25) {
            val screenHeight = ScreenUtils.getScreenHeight(mContext)
            popupWindow.height = screenHeight - anchorLoc
        }
        // Coordinates are absolute screen values, so NO_GRAVITY uses x and y as given.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorLeft, anchorLoc - bias)
    }

    /**
     * Callers set item.isPlay to true before calling, so the first branch is the usual path; a
     * false flag just stops the player and its ticks.
     */
    private fun playItem(item: SavedVoiceInfo?, position: Int) {
        if (item == null) return
        if (item.isPlay) {
            handler.removeCallbacks(progressRunnable)
            try {
                mediaPlayer.pause()
                mediaPlayer.stop()
                mediaPlayer.release()
            } catch (e: Exception) {
                LogUtils.error(e)
            }
            try {
                // A released MediaPlayer cannot be reused, so each playback gets a fresh instance.
                mediaPlayer = MediaPlayer()
                mediaPlayer.apply {
                    // Any exception from setDataSource or prepareAsync is logged, and no playback
                    // starts.
                    setDataSource(item.path)
                    setOnPreparedListener(object: MediaPlayer.OnPreparedListener {
                        // This runs asynchronously once preparation finishes, and only then are
                        // playback, the row refresh and the first tick started.
                        override fun onPrepared(mp: MediaPlayer?) {
                            playStartTime = System.currentTimeMillis()
                            selectedItem = item
                            mediaPlayer.start()
                            // The PLAY_START payload makes the row show its seek bar with max set
                            // to the new duration.
                            notifyItemChanged(position, ITEM_REFRESH_TYPE_PLAY_START)
                            handler.removeCallbacks(progressRunnable)
                            progressRunnable.position = position
                            // The first tick runs at once, and ProgressRunnable keeps reposting
                            // itself after that.
                            handler.postDelayed(progressRunnable, 0L)
                        }
                    })
                    prepareAsync()
                }
            } catch (e: Exception) {
                LogUtils.error(e)
            }
        } else {
            mediaPlayer.stop()
            handler.removeCallbacks(progressRunnable)
        }
    }

    inner class OptionClickListener : View.OnClickListener {
        /**
         * Reads selectedPosition as stored by optionClickListener, resolves the item's file, and
         * dispatches on the clicked menu row; the popup is dismissed after every action.
         */
        override fun onClick(v: View) {
            selectedItem = getItem(selectedPosition)
            val file: File = selectedItem!!.file
            when (v.id) {
                R.id.layout_magic_option_play -> {
                        // Every other item is reset, so only the selected one is marked playing,
                        // starting from progress 0.
                        items!!.forEach { savedVoiceInfo ->
                            if (savedVoiceInfo != selectedItem) {
                                savedVoiceInfo.isPlay = false
                                savedVoiceInfo.progress = 0
                            }
                        }
                        selectedItem?.isPlay = true
                        selectedItem?.progress = 0
                        playItem(selectedItem, selectedPosition)
                }
                R.id.layout_magic_option_share -> {
                    // Sharing happens only for an existing file, and each share is logged to
                    // Flurry with the item id.
                    if (file.exists()) {
                        AudioFileUtils.shareFile(mContext, file)
                        FlurryAgent.logEvent("ResultActivity--share_id_" + selectedItem?.id)
                    }
                }
                R.id.layout_magic_option_delete -> {
                    deleteFileWithConfirm(file)
                }
                R.id.layout_magic_option_rename -> {
                    // The dialog opens pre-filled with the file name without its extension.
                    val inputView = EditFileNameDialog(mContext)
                    inputView.show(file.nameWithoutExtension)
                    inputView.setOkClickListener(object : BaseDialog.InputDialogOkListener {
                        override fun Ok() {
                            val newName = inputView.getEditTextString()
                            // Names made only of spaces or control characters are ignored, but the
                            // untrimmed text is what gets passed on.
                            val trimmedName = newName.trim { it <= ' ' }
                            if (!TextUtils.isEmpty(trimmedName)) {
                                renameFile(newName, file)
                            }
                        }
                    })
                }
                R.id.layout_magic_option_rework -> {
                    if (file.exists()) {
                        // The limit is 8 × 1024 × 1024 = 8,388,608 bytes; for example, a
                        // 9,000,000-byte file only shows the file_out_of_length toast.
                        if (file.length() > 1024 * 1024 * 8.toLong()) {
                            ToastUtils.showToast(mContext, R.string.file_out_of_length)
                        } else {
                            // mContext must be an Activity here, because the current screen is
                            // finished after navigating.
                            ActivityNavigator2.toMagicSelectActivity(mContext, file.path, fromShortCut)
                            (mContext as Activity).finish()
                        }
                    } else {
                        ToastUtils.showToast(mContext, R.string.file_not_exists)
                    }
                }

                R.id.layout_magic_option_setringtone -> {
                    if (file.exists()) {
                        // The permission helper is called before every tone change. The boolean
                        // from setAudioRingtone then chooses the success or failure toast.
                        PermissionUtils.canWriteAndSet(mContext as Activity)
                        if (AudioFileUtils.setAudioRingtone(mContext, file, RingtoneManager.TYPE_RINGTONE)) {
                            ToastUtils.showToast(mContext, R.string.ringtone_set_success)
                        } else {
                            ToastUtils.showToast(mContext, R.string.ringtone_set_fail)
                        }
                    } else {
                        ToastUtils.showToast(mContext, R.string.file_not_exists)
                    }
                }

                // Same flow as the ringtone row, with the alarm tone type.
                R.id.layout_magic_option_setalarmtone -> {
                    if (file.exists()) {
                        PermissionUtils.canWriteAndSet(mContext as Activity)
                        if (AudioFileUtils.setAudioRingtone(mContext, file, RingtoneManager.TYPE_ALARM)) {
                            ToastUtils.showToast(mContext, R.string.ringtone_set_success)
                        } else {
                            ToastUtils.showToast(mContext, R.string.ringtone_set_fail)
                        }
                    } else {
                        ToastUtils.showToast(mContext, R.string.file_not_exists)
                    }
                }

                // Same flow again, with the notification tone type.
                R.id.layout_magic_option_setnotificationtone -> {
                    if (file.exists()) {
                        PermissionUtils.canWriteAndSet(mContext as Activity)
                        if (AudioFileUtils.setAudioRingtone(mContext, file, RingtoneManager.TYPE_NOTIFICATION)) {
                            ToastUtils.showToast(mContext, R.string.ringtone_set_success)
                        } else {
                            ToastUtils.showToast(mContext, R.string.ringtone_set_fail)
                        }
                    } else {
                        ToastUtils.showToast(mContext, R.string.file_not_exists)
                    }
                }
            }
            popupWindow.dismiss()
        }
    }

    /**
     * Each tick posts its UI work through TaskRunner.runOnUiThread and then schedules itself 100
     * ms later; position names the row being updated.
     */
    inner class ProgressRunnable : Runnable {
        var position = 0
        override fun run() {
            TaskRunner.runOnUiThread(object: Runnable {
                override fun run() {
                    try {
                        // An empty or null list ends this tick without any update.
                        val item = getItem(position) ?: return
                        item.progress = mediaPlayer.currentPosition
                        val progress = item.progress
                        LogUtils.d(TAG, "SeekBarRunnable progress:" + item.progress + ",Duration:" + mediaPlayer.duration)
                        notifyItemChanged(position, ITEM_REFRESH_TYPE_UPDATE_PROGRESS)
                        // Playback counts as finished within 100 ms of the end, which matches the
                        // tick period. For example, duration 5000 and position 4920 leave 80, so
                        // the row is marked complete.
                        if (mediaPlayer.duration - progress <= 100) {
                            item.isPlay = false
                            notifyItemChanged(position, ITEM_REFRESH_TYPE_PLAY_COMPLETE)
                            handler.removeCallbacks(progressRunnable)
                        }
                    } catch (e: Exception) {
                        // Any exception from the player or the list stops the ticks and clears
                        // play flags through stop(true).
                        LogUtils.error(e)
                        handler.removeCallbacks(progressRunnable)
                        stop(true)
                    }
                }
            })
            // This repost happens on every run, whatever the UI block did.
            handler.postDelayed(progressRunnable, 100)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Listeners are attached once per holder. A row tap stops whatever is playing and then
         * starts the tapped row, unless that row was the one playing.
         */
        init {
            itemView.findViewById<AppCompatImageView>(R.id.iv_option)
                    .setOnClickListener(optionClickListener)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val lastSelectedPosition: Int = this@SavedMagicVoiceAdapter.selectedPosition
                    // Records whether something was playing, so a second tap on the playing row
                    // acts as stop.
                    var needReplay = false
                    try {
                        if (mediaPlayer.isPlaying) {
                            needReplay = true
                            handler.removeCallbacks(progressRunnable)
                            mediaPlayer.pause()
                            mediaPlayer.stop()
                            mediaPlayer.release()
                        }
                    } catch (e: Exception) {
                        LogUtils.error(e)
                        needReplay = false
                    }
                    items!!.forEach { savedVoiceInfo ->
                        savedVoiceInfo.isPlay = false
                        savedVoiceInfo.progress = 0
                    }
                    notifyItemChanged(lastSelectedPosition, -1)
                    // For example, if row 3 is playing and row 3 is tapped, needReplay is true and
                    // the positions match, so playback stays stopped. Tapping row 5 instead starts
                    // row 5.
                    if (!needReplay || lastSelectedPosition != (view.tag as ViewHolder).adapterPosition) {
                        selectedPosition = (view.tag as ViewHolder).adapterPosition
                        selectedItem = getItem(selectedPosition)
                        items!!.forEach { savedVoiceInfo ->
                            if (savedVoiceInfo != selectedItem) {
                                savedVoiceInfo.isPlay = false
                                savedVoiceInfo.progress = 0
                            }
                        }
                        selectedItem?.isPlay = true
                        selectedItem?.progress = 0
                        playItem(selectedItem, selectedPosition)
                    }
                }
            })
        }
    }

    /**
     * Payload codes sent with notifyItemChanged and compared in the payload onBindViewHolder.
     */
    companion object {

        private var TAG = "SavedMagicVoiceAdapter"
        /**
         * 0 means progress update, 1 means playback complete, and 2 means playback start.
         */
        val ITEM_REFRESH_TYPE_UPDATE_PROGRESS = 0
        var ITEM_REFRESH_TYPE_PLAY_COMPLETE = 1
            private set
        var ITEM_REFRESH_TYPE_PLAY_START = 2
            private set

        /**
         * Attached to the popup so dismissal has a listener that does nothing.
         */
        private object EmptyDismissListener : PopupWindow.OnDismissListener {
            override fun onDismiss() {
            }
        }
    }

    /**
     * Copies the file to the path getMagicVoiceFile builds for the new name and deletes the old
     * file only if the copy succeeded. It then updates the row on the UI thread, and the saving
     * dialog is dismissed on both success and failure.
     */
    private fun renameFile(newName: String, file: File) {
        val dialog = SavingDialog(mContext)
        dialog.show()
        TaskRunner.run(object: Runnable {
            override fun run() {
                val newFile = AudioFileUtils.getMagicVoiceFile(newName)
                val renameSuccess = AudioFileUtils.copyFile(file.absolutePath, newFile.absolutePath)
                if (renameSuccess) {
                    AudioFileUtils.deleteFile(file)
                    // The effect id stored under the old name moves to the new name.
                    val prefs = ApplicationEx.getInstance().getFilePreference()
                    // A missing old key yields 0, and the put and remove are written together in
                    // one apply.
                    prefs.edit().putInt(newFile.nameWithoutExtension, prefs.getInt(file.nameWithoutExtension, 0)).remove(file.nameWithoutExtension).apply()
                }
                TaskRunner.runOnUiThread(object: Runnable {
                    override fun run() {
                        if (renameSuccess) {
                            ToastUtils.showToast(mContext, R.string.change_name_success)
                            // These updates use selectedPosition as it stands when the copy
                            // finishes.
                            getItem(selectedPosition)?.fileName = newName
                            getItem(selectedPosition)?.title = newName
                            getItem(selectedPosition)?.file = newFile
                            getItem(selectedPosition)?.path = newFile.absolutePath
                            // The renamed item moves to the top. For example, an item at index 4
                            // goes to 0, and items 0 through 3 shift down by one.
                            items?.add(0, items.removeAt(selectedPosition))
                            // Many positions change at once, so the whole list is refreshed.
                            notifyDataSetChanged()
                        } else {
                            ToastUtils.showToast(mContext, R.string.change_name_fail)
                        }
                        dialog.dismiss()
                    }
                })
            }
        })
    }

    /**
     * Asks for confirmation first. On OK it deletes the file, drops its preference key, then
     * removes the selected item and posts MessageHolder(2) on the default EventBus.
     */
    private fun deleteFileWithConfirm(file: File) {
        val dialog = ConfirmDialog(mContext, false)
        dialog.show()
        dialog.setTvTitle(R.string.delete_tip)
        dialog.setOKCancel(R.string.ok_string, R.string.no_string)
        dialog.setOkClickListener(object: ConfirmDialog.ConfirmOkListener {
            override fun Ok() {
                TaskRunner.run(object: Runnable {
                    override fun run() {
                        // The preference key is removed only when the file was actually deleted.
                        if (file.delete()) {
                            val application: ApplicationEx = ApplicationEx.getInstance()
                            val editor: SharedPreferences.Editor = application.getFilePreference().edit()
                            editor.remove(file.nameWithoutExtension)
                            editor.apply()
                        }
                        TaskRunner.runOnUiThread(object: Runnable {
                            override fun run() {
                                // The list and the removal notice are updated whether or not
                                // file.delete() returned true.
                                items?.remove(selectedItem!!)
                                notifyItemRemoved(selectedPosition)
                                EventBus.getDefault().post(MessageHolder(2))
                            }
                        })
                    }
                })
            }
        })
    }
}
