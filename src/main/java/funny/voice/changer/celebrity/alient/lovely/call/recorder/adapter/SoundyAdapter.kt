/*
 * Shows a nullable list of SoundyInfo as RecyclerView rows, each with an icon loaded through
 * GlideView and a highlight image shown only for selected items. Each bind stores the row's
 * position as the icon's tag. The click listener, set once per ViewHolder, reads that tag at tap
 * time, looks the item up through getItem and passes it to the PlayListener. Taps do nothing until
 * setPlayListener has been called.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SoundyInfo
import funny.voice.changer.celebrity.alient.lovely.call.recorder.glide.GlideView
import unnamed.MagicVoiceManager

class SoundyAdapter(mContext: Context, items: ArrayList<SoundyInfo>?) :
    RecyclerView.Adapter<SoundyAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "MagicVoiceAdapter"
    }

    private val context: Context
    private val items: ArrayList<SoundyInfo>?

    private var playListener: PlayListener? = null

    private val languageShow = MagicVoiceManager.isLanguageShow()

    /**
     * Called on an icon tap with the item, the position read from the icon's tag, and the whole
     * row view.
     */
    interface PlayListener {
        fun onPlay(item: SoundyInfo, position: Int, view: View)
    }

    init {
        context = mContext
        this.items = items
    }

    fun setPlayListener(listener: PlayListener) {
        this.playListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_soundy_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Holders are recycled, so the tag is rewritten on every bind and the click handler sees the
     * latest position. Visibility is set in both branches so a reused row cannot keep a previous
     * item's highlight.
     */
    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val item = getItem(i)
        if (item == null) return


        holder.itemView.findViewById<GlideView>(R.id.gv_icon).setTag(i)
        holder.itemView.findViewById<GlideView>(R.id.gv_icon).showImage(item.icon)

        if (item.isSelect) {
            holder.itemView.findViewById<ImageView>(R.id.bg_icon)
                .setVisibility(View.VISIBLE)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.bg_icon)
                .setVisibility(View.GONE)
        }
    }

    /**
     * Returns null only for a null or empty list; any other out-of-range index still throws from
     * ArrayList.get.
     */
    fun getItem(i: Int): SoundyInfo? {
        if (items != null && items.size > 0) return items.get(i)
        return null
    }

    override fun getItemCount(): Int {
        return if (items != null) items.size else 0
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // A null tag means the row was never bound, so the tap is ignored.
            itemView.findViewById<GlideView>(R.id.gv_icon).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (playListener != null) {
                        if (itemView.findViewById<GlideView>(R.id.gv_icon).getTag() != null) {
                            val i = itemView.findViewById<GlideView>(R.id.gv_icon).getTag() as Int
                            val item = getItem(i)
                            if (item == null) return
                            playListener!!.onPlay(item, itemView.findViewById<GlideView>(R.id.gv_icon).getTag() as Int, itemView)
                        }
                    }
                }
            })

        }

    }


}
