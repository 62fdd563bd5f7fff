package unnamed;

import android.text.TextUtils;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Ids and network order of the multi-level ads (MultiAdLoader). Positions: 1 result, 2 audio
 * record, 3 home, 4 magic voice.
 */
public class MultiAdHelper {

    /**
     * Reads the server's multi_layer_load_ad_id, stored by ServerParamManager:
     * {"ad_id_3": {"facebook": {"high": .., "medium": .., "normal": ..}, "admob_banner": {..}, "admob_native": {..}}}.
     * Missing entries give empty ids, which MultiAdLoader counts as failed at once.
     */
    public static AdIdSet getMultiAdIds(int position, String type) {
        AdIdSet ids = new AdIdSet();
        try {
            String json = ApplicationEx.getInstance().getGlobalADPreference().getString("multi_layer_load_ad_id", null);
            // Nothing stored yet: the ids are returned as they were created.
            if (TextUtils.isEmpty(json))
                return ids;
            // getJSONObject throws when the position or type is absent, before any id is set.
            // optString gives "" for a missing level.
            JSONObject levels = new JSONObject(json).getJSONObject("ad_id_" + position).getJSONObject(type);
            ids.highId = levels.optString("high");
            ids.mediumId = levels.optString("medium");
            ids.normalId = levels.optString("normal");
        } catch (Exception e) {
            LogUtils.e("multiAdIds", "getMultiAdIds exception: " + e.getMessage());
        }
        return ids;
    }

    /**
     * The network order from the server's ad priority for the placement, else facebook, then
     * AdMob banner and native; never empty. DEFAULT is not used: it lists single-slot ad types.
     */
    public static List<String> getMultiAdPriority(String placementId) {
        // A null or empty list from the server falls back to the fixed order below.
        List<String> priority = AdPriorityManager.getInstance().getPriorityList(placementId, false);
        if (priority == null || priority.isEmpty())
            priority = Arrays.asList("facebook", "admob_banner", "admob_native");
        return priority;
    }
}
