/*
 * Binds voice-effect items to rows that show an icon and, depending on a language setting, a
 * localized name. A tap on the icon reports the item and its position to the registered
 * PlayListener. The position is stored in the icon view's tag during bind. The click handler,
 * attached once per holder, reads that tag back, so a recycled row reports its most recent
 * position. Online items load their image from iconUrl, while other items load a background and an
 * icon from resource ids.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.glide.GlideView
import unnamed.MagicVoiceManager
import unnamed.VoiceEffectItem

class MagicSelectAdapter(private val mContext: Context, private val items: ArrayList<VoiceEffectItem>?) : RecyclerView.Adapter<MagicSelectAdapter.ViewHolder>() {
    private var playListener: PlayListener? = null
    /**
     * Read once when the adapter is constructed, so a later change to the setting only shows in a
     * new adapter.
     */
    private val showLocalName = MagicVoiceManager.isLanguageShow()

    companion object {
        private const val TAG = "MagicVoiceAdapter"
    }

    interface PlayListener {
        fun onPlay(item: VoiceEffectItem, position: Int)
    }

    /**
     * The listener is read at click time, so it can be set after the adapter is attached.
     */
    fun setPlayListener(listener: PlayListener) {
        this.playListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_magic_select_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        item?.let {
            bindLocalName(holder, item)
            // The click handler in ViewHolder reads this tag to find which item was tapped.
            holder.itemView.findViewById<GlideView>(R.id.gv_icon).tag = position
            when (item.isOnline()) {
                true -> {
                    holder.itemView.findViewById<GlideView>(R.id.gv_icon).showImage(item.iconUrl)
                }
                else -> {
                    holder.itemView.findViewById<GlideView>(R.id.bg_icon).showImage(item.item_bg_res_id)
                    holder.itemView.findViewById<GlideView>(R.id.gv_icon).showImage(item.item_icon_res_id)
                }
            }
        }
    }

    /**
     * When names are hidden, INVISIBLE keeps the text view's space in the row, so icons stay
     * aligned the same way.
     */
    private fun bindLocalName(holder: ViewHolder, item: VoiceEffectItem) {
        if (showLocalName) {
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.getLocalVoiceName()
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_name).visibility = View.INVISIBLE
        }
    }

    /**
     * Returns null for a null or empty list. Callers treat null as nothing to bind or report.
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
         * The handler is registered once per holder, not on each bind, so it must look the item up
         * from the tag rather than capture one.
         */
        init {
            itemView.findViewById<GlideView>(R.id.gv_icon).setOnClickListener {
                playListener?.let {
                    if (itemView.findViewById<GlideView>(R.id.gv_icon).tag != null) {
                        val position = itemView.findViewById<GlideView>(R.id.gv_icon).tag as Int
                        val item = getItem(position)
                        item ?: return@setOnClickListener
                        playListener!!.onPlay(item, itemView.findViewById<GlideView>(R.id.gv_icon).tag as Int)
                    }
                }
            }
        }
    }
}
