/*
 * Binds voice-effect items to rows that have an icon, a selection marker and a save button.
 * Tapping the icon reports the item and position to the listener's onPlay, and tapping the save
 * button reports the item to onSave. Both click handlers are attached once per holder and find
 * their item through a single tag. That tag is the bound position, stored on the iv_play image
 * during bind. The marker image reflects item.isPlay() at bind time.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.glide.GlideView
import unnamed.VoiceEffectItem

class MagicVoiceAdapter(private val mContext: Context, private val items: ArrayList<VoiceEffectItem>?) : RecyclerView.Adapter<MagicVoiceAdapter.ViewHolder>() {
    /**
     * Both onPlay and onSave go through this one listener, and clicks do nothing while it is
     * unset.
     */
    private var playListener: PlayListener? = null

    companion object {
        private const val TAG = "MagicVoiceAdapter"
    }

    interface PlayListener {
        fun onPlay(item: VoiceEffectItem, position: Int)

        /**
         * Unlike onPlay, this callback receives no position.
         */
        fun onSave(item: VoiceEffectItem)
    }

    fun setPlayListener(listener: PlayListener) {
        this.playListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_magic_voice_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        item?.let {
            // Online items load from iconUrl; others load from item_icon_res_id.
            when (item.isOnline()) {
                true -> {
                    holder.itemView.findViewById<GlideView>(R.id.gv_icon).showImage(item.iconUrl)
                }
                else -> {
                    holder.itemView.findViewById<GlideView>(R.id.gv_icon).showImage(item.item_icon_res_id)
                }
            }
            // The position is kept on iv_play, not on the views that are clicked, and both click
            // handlers read this one tag.
            holder.itemView.findViewById<ImageView>(R.id.iv_play).tag = position
            // The marker is updated only when a row is rebound. A change to an item's play state
            // therefore shows only after the adapter is notified for that row.
            when (item.isPlay()) {
                true -> {
                    holder.itemView.findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ico_select)
                }
                else -> {
                    holder.itemView.findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.background_trans)
                }
            }
        }
    }

    /**
     * Returns null for a null or empty list, which makes both click handlers return without a
     * callback.
     */
    fun getItem(position: Int): VoiceEffectItem? {
        return if (items != null && items.size > 0) {
            items[position]
        } else null
    }

    /**
     * A null list is shown as zero rows.
     */
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The handlers are registered once per holder, so each click resolves its item from the
         * current tag instead of a captured item.
         */
        init {
            itemView.findViewById<GlideView>(R.id.gv_icon).setOnClickListener {
                playListener?.let {
                    // The tag is null before the first bind, so an early tap is ignored.
                    if (itemView.findViewById<ImageView>(R.id.iv_play).tag != null) {
                        val position = itemView.findViewById<ImageView>(R.id.iv_play).tag as Int
                        val item = getItem(position)
                        item ?: return@setOnClickListener
                        playListener!!.onPlay(item, itemView.findViewById<ImageView>(R.id.iv_play).tag as Int)
                    }
                }
            }

            // The save handler uses the same position tag as the play handler, so both act on the
            // same bound item.
            itemView.findViewById<ImageView>(R.id.iv_save).setOnClickListener {
                playListener?.let {
                    if (itemView.findViewById<ImageView>(R.id.iv_play).tag != null) {
                        val position = itemView.findViewById<ImageView>(R.id.iv_play).tag as Int
                        val item = getItem(position)
                        item ?: return@setOnClickListener
                        playListener!!.onSave(item)
                    }
                }
            }
        }
    }
}
