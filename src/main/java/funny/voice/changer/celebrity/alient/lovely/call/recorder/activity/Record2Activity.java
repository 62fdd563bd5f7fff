/*
 * Shows the camera video screen: the activity inflates activity_record2 and, on a fresh start,
 * puts a new Camera2VideoFragment into its container. It also keeps a lazily built map from view
 * id to view, so repeated lookups skip findViewById.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment.Camera2VideoFragment;

import java.util.HashMap;

public final  class Record2Activity extends BaseActivity {



    private HashMap _$_findViewCache;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, and replacing again would build a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, (Fragment) Camera2VideoFragment.Companion.newInstance()).commit();
        }
    }

    @Override
    public View _$_findCachedViewById(int viewId) {
        if(this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view;
        // On a miss, findViewById runs and its result is stored; an id absent from the layout
        // stores null, so it is looked up again on every call.
        if((view = (View)this._$_findViewCache.get(Integer.valueOf(viewId))) == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(Integer.valueOf(viewId),  view);
        }

        return view;
    }

    @Override
    protected int getLayoutRootId() {
        return R.layout.activity_record2;
    }


    @Override
    protected void translucentStatusBar() {

    }

}
