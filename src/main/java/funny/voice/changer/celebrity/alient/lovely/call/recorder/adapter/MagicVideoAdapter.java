/*
 * Binds voice effect items to icon cells in a RecyclerView and reports taps on an icon to an
 * optional listener. onBindViewHolder stores the row's position as the item view's tag. The icon's
 * click handler reads that tag back, looks the item up with getItem and passes the item and its
 * position to the listener set through setPlayListener.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.glide.GlideView;

import java.util.ArrayList;

import unnamed.VoiceEffectItem;

/**
 * 绑定recycleview item数据
 */
public class MagicVideoAdapter extends RecyclerView.Adapter<MagicVideoAdapter.ViewHolder> {
    private ArrayList<VoiceEffectItem> items;
    private Context context;

    private OnItemChooseListener chooseListener;

    public MagicVideoAdapter(Context ctx, ArrayList<VoiceEffectItem> items) {
        context = ctx;
        this.items = items;
    }

    /**
     * Until a listener is set here, icon taps are ignored.
     */
    public void setPlayListener(OnItemChooseListener listener) {
        this.chooseListener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_magic_video_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        VoiceEffectItem item = getItem(position);
        if (item == null) {
            return;
        }

        // Online items load their icon from a URL and others from a bundled resource id, both
        // through GlideView.
        if (item.isOnline()) {
            holder.glideView.showImage(item.getIconUrl());
        } else {
            holder.glideView.showImage(item.getItem_icon_res_id());
        }

        // The icon's click handler reads this tag to find the item; before the first bind it is
        // null and a tap does nothing.
        holder.itemView.setTag(position);

    }

    public VoiceEffectItem getItem(int position) {
        // Returns null only for a null or empty list; any other position indexes the list
        // directly.
        if (items != null && items.size() > 0) {
            return items.get(position);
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


    public class ViewHolder extends RecyclerView.ViewHolder {
        GlideView glideView;


        public ViewHolder(View view) {
            super(view);

            glideView = view.findViewById(R.id.gv_icon);
            glideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // view is the item view passed to the constructor, the same view whose tag
                    // onBindViewHolder sets.
                    if (chooseListener != null && view.getTag() != null) {
                        int position = (int) view.getTag();
                        VoiceEffectItem item = getItem(position);
                        if (item == null) return;
                        chooseListener.onChoose(item, position);
                    }
                }
            });

        }
    }

    /**
     * 声效选中回调
     */
    public interface OnItemChooseListener {
        void onChoose(VoiceEffectItem item, int position);
    }

}
