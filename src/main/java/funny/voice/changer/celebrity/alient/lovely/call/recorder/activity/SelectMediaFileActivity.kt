/*
 * Lists audio entries loaded by AudioFileUtils.getMediaInfo and filters them by title as the user
 * types. The full load result is kept in nativeVoiceInfos. The adapter is built over
 * usingVoiceInfos, so each filter pass clears and refills that list in place, then notifies the
 * adapter. The activity also adds a colored spacer under the translucent status bar and reveals a
 * layout block when the device has a navigation bar.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.SelectMediaAdapter
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.ActionBar
import unnamed.AppSystemUtils
import unnamed.AudioFileUtils
import unnamed.ScreenUtils
import unnamed.SongInfo
import unnamed.TaskRunner

class SelectMediaFileActivity : BaseActivity() {
    /**
     * The adapter holds this exact list object, which is why filtering mutates usingVoiceInfos
     * rather than handing the adapter a new list.
     */
    private val selectMediaAdapter by lazy { SelectMediaAdapter(this, usingVoiceInfos) }
    /**
     * Unfiltered load result. It is never shown directly and is the source for every filter pass.
     */
    private val nativeVoiceInfos by lazy { arrayListOf<SongInfo>() }
    private val usingVoiceInfos by lazy { arrayListOf<SongInfo>() }

    override fun getLayoutRootId(): Int = R.layout.activity_select_media_file

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there is no navigation bar, this view keeps whatever visibility the layout gives it.
        if (ScreenUtils.checkDeviceHasNavigationBar(this)) {
            findViewById<LinearLayout>(R.id.layout_hasnavigationbar).visibility = View.VISIBLE
        }
        initViews()

        // The media scan runs through TaskRunner. The lists and the adapter notify are posted back
        // with runOnUiThread, because the search and the list also use them on the UI thread.
        TaskRunner.run {
            val infos = AudioFileUtils.getMediaInfo(this)
            runOnUiThread {
                nativeVoiceInfos.addAll(infos)
                // The first display shows every loaded entry. It is a separate list from
                // nativeVoiceInfos, so later filtering never shrinks the source.
                usingVoiceInfos.addAll(nativeVoiceInfos)
                selectMediaAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun initViews() {
        findViewById<ActionBar>(R.id.actionbar)
            .setOnBackClickListener { finish() }
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_select_media).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rv_select_media).itemAnimator = DefaultItemAnimator()
        // The lazy adapter is created here on first access, bound to the still-empty
        // usingVoiceInfos list.
        findViewById<RecyclerView>(R.id.rv_select_media).adapter = selectMediaAdapter

        findViewById<SearchView>(R.id.search_view).isSubmitButtonEnabled = true
        findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String?): Boolean {
                usingVoiceInfos.clear()
                // The match is a case-insensitive substring test on the title. For example, the
                // query "Ab" keeps "my abc" and "CAB". An empty query keeps every entry, since
                // contains("") is true. The clear comes first so that results do not pile up
                // across queries.
                usingVoiceInfos.addAll(nativeVoiceInfos.filter { it.title.toLowerCase().contains(s.toString().toLowerCase()) }.toList())
                selectMediaAdapter.notifyDataSetChanged()
                return true
            }

            // The same filter runs on every text change, so the list narrows live while typing.
            // Submitting repeats the same result.
            override fun onQueryTextChange(s: String?): Boolean {
                usingVoiceInfos.clear()
                usingVoiceInfos.addAll(nativeVoiceInfos.filter { it.title.toLowerCase().contains(s.toString().toLowerCase()) }.toList())
                selectMediaAdapter.notifyDataSetChanged()
                return true
            }
        })
    }

    /**
     * On API 19 and up, a view as tall as the status bar is inserted at index 0 of ll_top_action,
     * above its other children. The window is also made translucent, so the top bar content starts
     * below the status bar area.
     */
    override fun translucentStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            val view = View(this)
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getStatusBarHeight())
            view.layoutParams = layoutParams
            view.setBackgroundColor(resources.getColor(R.color.color_thrid_transparent))
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val llTopAction = findViewById<LinearLayout>(R.id.ll_top_action)
            llTopAction.addView(view, 0)
        }
        if (Build.VERSION.SDK_INT >= 21) {
            //设置状态栏透明
            AppSystemUtils.translucentStatusBar(this, true)
        }
    }
}
