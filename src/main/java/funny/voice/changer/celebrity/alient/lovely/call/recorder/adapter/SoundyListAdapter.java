/*
 * Lists soundy items with a name, an icon, and up to three tag icons that mark the item as the
 * current call, message or notification sound. The three ring ids are cached in fields. Both
 * "extra" notify methods refresh them from RingUtils before redrawing, and -1 means no ring of
 * that kind. Row taps and the option button go to a PlayListener set by the caller, and clicks do
 * nothing while it is unset.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SoundyInfo;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.glide.GlideView;

import java.util.ArrayList;

import unnamed.RingUtils;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SoundyListAdapter extends RecyclerView.Adapter<SoundyListAdapter.ViewHolder> {
    private static final String TAG = "SavedMagicVoiceAdapter";
    public static final SoundyListAdapter.Companion companion = new SoundyListAdapter.Companion((DefaultConstructorMarker)null);
    private final ArrayList<SoundyInfo> items;
    private final Context context;
    /**
     * This stays null until setPlayListener is called, and both click handlers check it before
     * calling.
     */
    private SoundyListAdapter.PlayListener playListener;
    private ArrayList<Integer> ringIds;
    /**
     * This holds the id of the item set as call ring, or -1 when none is found. The message and
     * notification fields below follow the same rule.
     */
    private int callRingId;
    private int messageRingId;
    private int notificationRingId;

    public final void setPlayListener(SoundyListAdapter.PlayListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.playListener = listener;
    }

    /**
     * This returns null for a null or empty list. Otherwise the position must be in range, or
     * ArrayList throws.
     */
    public final SoundyInfo getItem(int position) {
        return this.items != null && this.items.size() > 0 ? this.items.get(position) : null;
    }

    public SoundyListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_soundy_voice_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return new SoundyListAdapter.ViewHolder(view);
    }

    public void onBindViewHolder(final SoundyListAdapter.ViewHolder holder, final int position) {

        Intrinsics.checkParameterIsNotNull(holder, "holder");
        final SoundyInfo soundy = this.getItem(position);
        if (soundy != null) {
            // The holder is stored as the tag of the row, the option button and the name view.
            holder.itemView.setTag(holder);
            AppCompatImageView optionView = holder.itemView.findViewById(R.id.iv_option);
            Intrinsics.checkExpressionValueIsNotNull(optionView, "holder.itemView.iv_option");
            optionView.setTag(holder);
            TextView nameTagView = holder.itemView.findViewById(R.id.tv_name);
            Intrinsics.checkExpressionValueIsNotNull(nameTagView, "holder.itemView.tv_name");
            nameTagView.setTag(holder);
            View itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            TextView nameView = itemView.findViewById(R.id.tv_name);
            Intrinsics.checkExpressionValueIsNotNull(nameView, "holder.itemView.tv_name");
            nameView.setText(soundy.getName());
            itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            ((GlideView)itemView.findViewById(R.id.iv_icon)).showImage( soundy.getIcon());

            // All three slots are cleared first because holders are reused. Without this, a
            // recycled row could keep a previous item's ring icons.
            for (GlideView glideView : holder.getRingIcons()) {
                glideView.showImage(R.drawable.background_trans);
            }

            // Tags fill slots from the left. For example, an item that is the message and
            // notification ring but not the call ring shows messages in iv_tag1 and notifications
            // in iv_tag2, and iv_tag3 stays transparent. Three checks at most means index never
            // passes 2.
            int index = 0;

            // The -1 test stops an item whose own id is -1 from matching an unset ring.
            if (this.callRingId != -1 && this.callRingId == soundy.getId()) {
                holder.getRingIcons().get(index).showImage(R.drawable.ico_calls);
                ++index;
            }

            if (this.messageRingId != -1 && this.messageRingId == soundy.getId()) {
                holder.getRingIcons().get(index).showImage(R.drawable.ico_messages);
                ++index;
            }

            if (this.notificationRingId != -1 && this.notificationRingId == soundy.getId()) {
                holder.getRingIcons().get(index).showImage(R.drawable.ico_notifis);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    if (SoundyListAdapter.this.playListener != null) {
                        // This passes the position from this bind, together with the row's view.
                        SoundyListAdapter.this.playListener.onPlay(soundy, position, holder.itemView);
                    }

                }
            });
            ((AppCompatImageView) holder.itemView.findViewById(R.id.iv_option)).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    if (SoundyListAdapter.this.playListener != null) {
                        SoundyListAdapter.this.playListener.onMenu(soundy, holder);
                    }

                }
            });

        }

    }

    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Reads the current rings before redrawing every row, so the tags match the system state after
     * a ring changes.
     */
    public final void notifyDataSetChangedextra() {
        SoundyInfo callRing = RingUtils.getSoundyRing("android_ring_soundy");
        this.callRingId = callRing != null ? callRing.getId() : -1;
        SoundyInfo messageRing = RingUtils.getSoundyRing("android_ring_sms_soundy");
        this.messageRingId = messageRing != null ? messageRing.getId() : -1;
        SoundyInfo notificationRing = RingUtils.getSoundyRing("android_ring_notification_soundy");
        this.notificationRingId = notificationRing != null ? notificationRing.getId() : -1;
        this.ringIds = CollectionsKt.arrayListOf(new Integer[]{this.callRingId, this.messageRingId, this.notificationRingId});
        this.notifyDataSetChanged();
    }

    /**
     * Only the row at pos is rebound. If the call ring moves from item A to item B, notifying B's
     * row leaves A showing the call icon until A is rebound.
     */
    public final void notifyItemChangedextra(int pos) {
        SoundyInfo callRing = RingUtils.getSoundyRing("android_ring_soundy");
        this.callRingId = callRing != null ? callRing.getId() : -1;
        SoundyInfo messageRing = RingUtils.getSoundyRing("android_ring_sms_soundy");
        this.messageRingId = messageRing != null ? messageRing.getId() : -1;
        SoundyInfo notificationRing = RingUtils.getSoundyRing("android_ring_notification_soundy");
        this.notificationRingId = notificationRing != null ? notificationRing.getId() : -1;
        this.ringIds = CollectionsKt.arrayListOf(new Integer[]{this.callRingId, this.messageRingId, this.notificationRingId});
        this.notifyItemChanged(pos);
    }

    /**
     * All three ring ids start at -1, so no tags show until one of the notify methods reads the
     * real rings.
     */
    public SoundyListAdapter(Context mContext, ArrayList<SoundyInfo> items) {
        super();
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        this.context = mContext;
        this.items = items;
        this.callRingId = -1;
        this.messageRingId = -1;
        this.notificationRingId = -1;
        this.ringIds = CollectionsKt.arrayListOf(new Integer[]{this.callRingId, this.messageRingId, this.notificationRingId});
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * onPlay receives the row's position and view. onMenu receives the holder.
     */
    public interface PlayListener {
        void onPlay( SoundyInfo soundy, int position, View view);

        void onMenu( SoundyInfo soundy, SoundyListAdapter.ViewHolder holder);
    }

    /**
     * ringIcons holds iv_tag1, iv_tag2 and iv_tag3 in that order, which is the order
     * onBindViewHolder fills them.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        private final ArrayList<GlideView> ringIcons;

        public final ArrayList<GlideView> getRingIcons() {
            return this.ringIcons;
        }

        public ViewHolder( View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            this.ringIcons = CollectionsKt.arrayListOf(new GlideView[]{(GlideView)itemView.findViewById(R.id.iv_tag1), (GlideView)itemView.findViewById(R.id.iv_tag2), (GlideView)itemView.findViewById(R.id.iv_tag3)});
        }
    }
}
