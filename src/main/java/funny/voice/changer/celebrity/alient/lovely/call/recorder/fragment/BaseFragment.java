/*
 * Abstract fragment base that makes each subclass supply stop() and empties its own viewCache map,
 * when one exists, after the view is destroyed.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment {
    private HashMap viewCache;


    public abstract void stop();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }
}
