/*
 * Shows saved voice recordings in a RecyclerView and plays the one whose name or stop icon is
 * tapped, using one shared MediaPlayer. A tap on a row that is not playing clears every other
 * row's play flag and prepares the file asynchronously. It then runs a one-second countdown in
 * that row before starting playback, and a tap on the playing row stops it. Music volume is raised
 * to 80 percent of its maximum when the file is prepared and put back on stop, completion or
 * error. Row redraws go through notifyItemChanged with an Int payload, which the payload bind
 * turns into text colour, ellipsis and icon visibility.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SavedVoiceInfo
import java.util.Timer
import java.util.TimerTask
import unnamed.LogUtils
import unnamed.TaskRunner

/**
 * A null voiceList gives zero rows and makes getItem return null; the play and stop paths
 * dereference it with !! and need it non-null.
 */
class SavedOverlayAdapter(private val mContext: Context, private val voiceList: ArrayList<SavedVoiceInfo>?) : RecyclerView.Adapter<SavedOverlayAdapter.ViewHolder>() {
    /**
     * Seconds still shown in tv_last; set to 4 when a countdown starts and lowered once per timer
     * tick.
     */
    private var secondsLeft = 0
    /**
     * Music stream volume read when audioManager is first created; restoreVolume writes this value
     * back, and it is not read again afterwards.
     */
    private var savedVolume = 0
    private var audioManager:AudioManager?=null
    private var mediaPlayer: MediaPlayer? = MediaPlayer()
    private var onPlayListener: OnPlayListener? = null
    /**
     * Adapter position of the latest tapped row; previousPosition keeps the one before it so that
     * row can be redrawn as stopped.
     */
    private var selectedPosition = 0
    private var previousPosition = 0
    private var currentItem: SavedVoiceInfo? = null
    /**
     * Epoch milliseconds at which the countdown last reached zero and the player was started.
     */
    private var playStartTime:Long=0
    private val clickListener = View.OnClickListener { view ->
        if (isCountingDown) {
            return@OnClickListener
        }
        previousPosition = selectedPosition
        // The tag is the ViewHolder set in onBindViewHolder, which is how a click on a child view
        // finds its row.
        selectedPosition = (view.tag as ViewHolder).adapterPosition
        currentItem = getItem(selectedPosition)

        when (view.id) {
            R.id.iv_stop, R.id.tv_name -> {
                if (mediaPlayer == null || view.tag == null) {
                    mediaPlayer = MediaPlayer()
                    return@OnClickListener
                }
                val holder = view.tag as ViewHolder
                // Highlights the tapped name at once: red text, and a selected marquee makes a
                // long title scroll.
                holder.itemView.findViewById<TextView>(R.id.tv_name).ellipsize = TextUtils.TruncateAt.MARQUEE
                holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(mContext.resources.getColor(R.color.color_FFE54646))
                holder.itemView.findViewById<TextView>(R.id.tv_name).isSelected = true
                val info = getItem(selectedPosition) ?: return@OnClickListener
                // Ignore clicks on another item shortly after playback started
                if (info != currentItem) {
                    if (System.currentTimeMillis() - this.playStartTime < 500) {
                        return@OnClickListener
                    }
                }
                // Second tap on the playing row: stop, reset its flag and progress, and put the
                // volume back.
                if (info.isPlay) {
                    info.isPlay = false
                    info.progress = 0
                    notifyItemChanged(this.previousPosition, ITEM_REFRESH_TYPE_PLAY_COMPLETE)
                    mediaPlayer!!.stop()
                    restoreVolume()
                } else {
                    if (onPlayListener != null) {
                        onPlayListener!!.onPlay()
                    }
                    // Only one row may be marked playing; only the previously selected row is
                    // redrawn here, so other rows show the cleared flag on their next bind.
                    voiceList!!.forEach {
                        if (it != info) {
                            it.isPlay = false
                            it.progress = 0
                        }
                    }
                    info.isPlay = true
                    info.progress = 0
                    notifyItemChanged(this@SavedOverlayAdapter.previousPosition, ITEM_REFRESH_TYPE_PLAY_COMPLETE)
                    startPlaybackWithCountdown(view.tag as ViewHolder, info, selectedPosition)
                }
            }
        }
    }

    fun setOnPlayListener(onPlayListener: OnPlayListener) {
        this.onPlayListener = onPlayListener
    }

    private var timer: Timer? = null
    /**
     * Shows the countdown text in place of the stop icon, loads item.path into the player and
     * prepares it asynchronously, then starts it when the countdown ends. Listeners are set before
     * prepareAsync so the prepared, error and completion callbacks apply to this file.
     */
    private fun startPlaybackWithCountdown(holder: ViewHolder, item: SavedVoiceInfo, position: Int) {
        isCountingDown = true
        holder.itemView.findViewById<TextView>(R.id.tv_last).visibility = View.VISIBLE
        holder.itemView.findViewById<ImageView>(R.id.iv_stop).visibility = View.GONE
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            } else {
                // stop then reset bring a reused player back to the idle state, the only state in
                // which setDataSource is accepted.
                mediaPlayer!!.stop()
                mediaPlayer!!.reset()
            }
            mediaPlayer!!.setDataSource(item.path)
            mediaPlayer!!.setOnPreparedListener { raiseVolume() }
            // Returning true marks the error handled, so the completion listener is not also
            // called; the row is reset and a toast is shown.
            mediaPlayer!!.setOnErrorListener { mp, what, extra ->
                LogUtils.debug(LOG_TAG, "setOnErrorListene what:$what,extra:$extra")
                item.isPlay = false
                notifyItemChanged(position, ITEM_REFRESH_TYPE_PLAY_COMPLETE)
                Toast.makeText(mContext, mContext.resources.getString(R.string.audio_play_failed), Toast.LENGTH_SHORT).show()
                restoreVolume()
                true
            }
            mediaPlayer!!.setOnCompletionListener {
                item.isPlay = false
                restoreVolume()
                notifyItemChanged(position, ITEM_REFRESH_TYPE_PLAY_COMPLETE)
            }
            mediaPlayer!!.prepareAsync()
            // A fresh Timer per countdown; it is cancelled and cleared when the count reaches zero
            // or in stop.
            timer = Timer()
            // Count down from 4 once per second, then start playback
            secondsLeft = 4
            holder.itemView.findViewById<TextView>(R.id.tv_last).text = secondsLeft.toString()
            // java.util.Timer runs the task on its own thread, so each tick hands its view work to
            // TaskRunner.runOnUiThread.
            val task = object : TimerTask() {
                override fun run() {
                    TaskRunner.runOnUiThread(Runnable {
                        --secondsLeft
                        holder.itemView.findViewById<TextView>(R.id.tv_last).text = secondsLeft.toString()
                        if (secondsLeft <= 0) {
                            isCountingDown = false
                            mediaPlayer!!.start()
                            playStartTime = System.currentTimeMillis()
                            currentItem = item
                            holder.itemView.findViewById<TextView>(R.id.tv_last).visibility = View.GONE
                            holder.itemView.findViewById<ImageView>(R.id.iv_stop).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_name).isSelected = true
                            timer!!.cancel()
                            timer = null
                        }
                    })
                }
            }
            // Delay 0 and period 1000 ms: the first tick comes at once, so "4" becomes 3
            // immediately and reaches 0 on the tick at about 3 seconds, when the player is
            // started.
            timer!!.schedule(task, 0, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
            // No countdown runs, so clicks are taken again and the row no longer shows as playing.
            isCountingDown = false
            item.isPlay = false
            notifyItemChanged(position, ITEM_REFRESH_TYPE_PLAY_COMPLETE)
        }
    }

    /**
     * On first use, caches the stream's maximum and current volume. It raises the music stream to
     * 80 percent of maximum only when the saved volume is below that. With a maximum of 15, 0.8*15
     * gives 12, so a saved 7 is raised to 12 and a saved 13 is left alone.
     */
    private fun raiseVolume() {
        if (audioManager == null) {
            audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            maxVolume=audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            savedVolume=audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        }
        if (savedVolume<(0.8*maxVolume).toInt()){
            audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, (0.8 * maxVolume).toInt(),AudioManager.FLAG_PLAY_SOUND)
        }
    }

    private var maxVolume = 0
    /**
     * Writes savedVolume back to the music stream. If no AudioManager exists yet, nothing was
     * raised, so it only caches the maximum and current volume and changes nothing.
     */
    private fun restoreVolume() {
        if(audioManager == null) {
            audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            maxVolume=audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            savedVolume=audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        }else {
            audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,AudioManager.FLAG_PLAY_SOUND)
        }
    }

    /**
     * True from the start of startPlaybackWithCountdown until the count reaches zero, a setup
     * exception, or stop.
     */
    private var isCountingDown = false
    interface OnPlayListener {
        fun onPlay()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_saved_voice_overlay_item, parent,
        false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val savedVoiceInfo = getItem(position) ?: return
        // Both tappable views carry the holder as tag for clickListener.
        holder.itemView.findViewById<TextView>(R.id.tv_name).tag = holder
        holder.itemView.findViewById<ImageView>(R.id.iv_stop).tag = holder
        // Rows are numbered from 1: position 0 with title "A" shows "1.A".
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = (position + 1).toString() + "." + savedVoiceInfo.title
        // A playing row keeps whatever stop icon and countdown visibility the countdown code last
        // set; other rows hide both.
        if (savedVoiceInfo.isPlay) {
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(mContext.resources.getColor(R.color.color_FFE54646))
            holder.itemView.findViewById<TextView>(R.id.tv_name).ellipsize = TextUtils.TruncateAt.MARQUEE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(mContext.resources.getColor(R.color.color_FF1F314A))
            holder.itemView.findViewById<TextView>(R.id.tv_name).ellipsize = TextUtils.TruncateAt.END
            holder.itemView.findViewById<ImageView>(R.id.iv_stop).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_last).visibility = View.GONE
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // An empty payload list means a full rebind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val item = getItem(position) ?: return
            // Only the first payload is read; a null maps to -1, which matches no case and leaves
            // the row as is.
            val payloadType = if (payloads[0] != null) payloads[0] as Int else -1
            when (payloadType) {
                // All three payload codes redraw the same way, from the item's isPlay flag.
                ITEM_REFRESH_TYPE_COUNTDOWN, ITEM_REFRESH_TYPE_RESET, ITEM_REFRESH_TYPE_PLAY_COMPLETE -> {
                    if (item.isPlay) {
                        holder.itemView.findViewById<TextView>(R.id.tv_name)
                                .setTextColor(mContext.resources.getColor(R.color.color_FFE54646))
                        holder.itemView.findViewById<TextView>(R.id.tv_name).ellipsize = TextUtils.TruncateAt.MARQUEE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(mContext.resources.getColor(R.color.color_FF1F314A))
                        holder.itemView.findViewById<TextView>(R.id.tv_name).ellipsize = TextUtils.TruncateAt.END
                        holder.itemView.findViewById<ImageView>(R.id.iv_stop).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.tv_last).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Returns null only when the list is null or empty; otherwise position must lie in 0 until
     * size, since the index is not checked here.
     */
    fun getItem(position: Int): SavedVoiceInfo? {
        return if (voiceList != null && voiceList.size > 0) {
            voiceList[position]
        } else {
            null
        }
    }

    override fun getItemCount(): Int {
        return voiceList?.size ?: 0
    }

    /**
     * Ends playback and any countdown, restores the volume and cancels the timer. With keepPlayer
     * false, a playing player is also released and set to null, and a later tap creates a new one.
     * With true, the player is kept, every playing row is cleared and the selected row is redrawn.
     */
    fun stop(keepPlayer: Boolean) {
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            mediaPlayer!!.stop()
            if (!keepPlayer) {
                mediaPlayer!!.release()
                mediaPlayer = null
            }
        }
        isCountingDown = false
        restoreVolume()
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        if (keepPlayer) {
            voiceList!!.forEach {
                if (it.isPlay) {
                    it.isPlay = false
                    notifyItemChanged(selectedPosition)
                }
            }
        }
    }

    /**
     * Attaches the shared clickListener to the name and stop views once, when the holder is
     * created.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_name).setOnClickListener(clickListener)
            itemView.findViewById<ImageView>(R.id.iv_stop).setOnClickListener(clickListener)
        }
    }

    companion object {
        /**
         * Payload codes are passed to notifyItemChanged and read back in the payload bind.
         */
        private val LOG_TAG = "SavedOverlayAdapter"
        private const val ITEM_REFRESH_TYPE_RESET = 0
        val ITEM_REFRESH_TYPE_PLAY_COMPLETE = 1
        private val ITEM_REFRESH_TYPE_COUNTDOWN = 2
    }
}
