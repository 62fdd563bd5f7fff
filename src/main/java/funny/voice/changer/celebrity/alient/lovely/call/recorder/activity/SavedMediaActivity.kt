/*
 * Shows saved recordings on two ViewPager pages: voice at index 0 and video at index 1. Only the
 * video page shows a floating button that switches that fragment between list and grid. The
 * fragments are told to stop when a swipe settles, on back, and on destroy, while onPause stops
 * only the voice page. The isFromRecord extra opens on the video page, and FROM_SHORTCUT makes
 * back go to the main screen. Showing and hiding children of layout_root are animated by a
 * scale-and-fade LayoutTransition.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.flurry.android.FlurryAgent
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment.BaseFragment
import funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment.SavedVideoFragment
import funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment.SavedVoiceFragment
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.ActionBar
import unnamed.ActivityNavigator
import unnamed.AppSystemUtils
import unnamed.ScreenUtils

class SavedMediaActivity : BaseActivity() {

    private var fromShortcut = false
    /**
     * When true, the pager starts on the video page and the switch bar is shown.
     */
    private var fromRecord = false
    /**
     * Mirrors the mode last sent to the video fragment. Starting at SHOW_LIST means the first tap
     * switches to grid.
     */
    private var showMode = SavedVideoFragment.SHOW_LIST

    /**
     * Filled once in setupViews in the same order as titles. Index 0 is the voice fragment and
     * index 1 the video fragment, which onPause and the switch button depend on.
     */
    private val fragments by lazy { arrayListOf<BaseFragment>() }
    private val titles by lazy { arrayListOf<String>() }


    /**
     * Same status-bar inset as the open screen, but inserted into layout_vp.
     */
    override fun translucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarView = View(this)
            val lp = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getStatusBarHeight()
            )
            statusBarView.layoutParams = lp
            statusBarView.setBackgroundColor(resources.getColor(R.color.color_thrid_transparent))
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val mContainerView = findViewById<View>(R.id.layout_vp) as LinearLayout
            mContainerView.addView(statusBarView, 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppSystemUtils.translucentStatusBar(this, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromShortcut = intent.getBooleanExtra("FROM_SHORTCUT", false)
        fromRecord = intent.getBooleanExtra("isFromRecord", false)

        setupViews()

        FlurryAgent.logEvent("SavedMediaActivity--onCreate")
    }

    override fun onPause() {
        super.onPause()
        // Only the voice fragment is stopped on pause. The video fragment is reached by
        // stopFragments and onDestroy.
        fragments[0].stop()
    }

    private fun setupViews() {
        val titleBar = findViewById<ActionBar>(R.id.actionbar_view)
        // Delegating to onBackPressed makes the arrow share the shortcut return and fragment stop.
        titleBar.setOnBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })


        // Installed before the visibility changes below, so later show and hide steps of
        // layout_root's children animate.
        setupLayoutTransition()

        titles.add(resources.getString(R.string.tab_voice_title))
        titles.add(resources.getString(R.string.tab_video_title))
        fragments.add(SavedVoiceFragment.newInstance(fromShortcut))
        fragments.add(SavedVideoFragment())

        // Returns the prebuilt instances by index, and the page count follows the list size.
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
        findViewById<ViewPager>(R.id.vp_view).adapter = adapter
        findViewById<ViewPager>(R.id.vp_view).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
                // SETTLING occurs after a swipe is released, so every fragment is stopped whenever
                // the user swipes between pages.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    stopFragments()
                }
            }

            override fun onPageSelected(position: Int) {
                // The list/grid switch bar is shown only on the video page.
                if (position == 1) {
                    findViewById<LinearLayout>(R.id.ll_swicth_show).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_swicth_show).visibility = View.GONE
                }
            }

        })

        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        // The tab strip is configured but hidden and is not bound to the pager here, so pages
        // change by swiping.
        tabLayout.visibility = View.GONE

        if (fromRecord) {
            // The switch bar visibility is also set here, not left to onPageSelected, so it
            // matches the starting page.
            findViewById<ViewPager>(R.id.vp_view).setCurrentItem(1, false)
            findViewById<LinearLayout>(R.id.ll_swicth_show).visibility = View.VISIBLE
        } else {
            findViewById<ViewPager>(R.id.vp_view).setCurrentItem(0, false)
            findViewById<LinearLayout>(R.id.ll_swicth_show).visibility = View.GONE
        }

        findViewById<FloatingActionButton>(R.id.swicth_show_type).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Each tap flips between the two modes, pushes the new mode to the video
                    // fragment and swaps the button icon.
                    if (showMode == SavedVideoFragment.SHOW_LIST) {
                        showMode = SavedVideoFragment.SHOW_GRID
                        val fragment = fragments[1] as SavedVideoFragment
                        fragment.changeShowMode(showMode)
                        findViewById<FloatingActionButton>(R.id.swicth_show_type).setImageResource(
                            android.R.drawable.ic_dialog_dialer
                        )
                    } else if (showMode == SavedVideoFragment.SHOW_GRID) {
                        showMode = SavedVideoFragment.SHOW_LIST
                        val fragment = fragments[1] as SavedVideoFragment
                        fragment.changeShowMode(showMode)
                        findViewById<FloatingActionButton>(R.id.swicth_show_type).setImageResource(
                            android.R.drawable.ic_menu_sort_by_size
                        )
                    }
                }
            })

    }

    private fun setupLayoutTransition() {
        // 子View出现/消失时的缩放与透明度动画
        val mTransitioner = LayoutTransition()
        // The target is null because LayoutTransition assigns each animated child as the target; "as Any?"
        // picks ObjectAnimator's (target, values) overload rather than ValueAnimator's (values).
        val animIn = ObjectAnimator.ofPropertyValuesHolder(
            null as Any?, PropertyValuesHolder.ofFloat(
                "scaleX", 0.0f, 1.0f
            ), PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f), PropertyValuesHolder.ofFloat(
                "alpha", 0.5f, 1.0f
            )
        )
        val animOut = ObjectAnimator.ofPropertyValuesHolder(
            null as Any?, PropertyValuesHolder.ofFloat(
                "scaleX", 1.0f, 0.0f
            ), PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f), PropertyValuesHolder.ofFloat(
                "alpha", 1.0f, 0.5f
            )
        )
        mTransitioner.setAnimator(LayoutTransition.APPEARING, animIn)
        mTransitioner.setAnimator(LayoutTransition.DISAPPEARING, animOut)
        // The 150 ms applies to every transition type, not only the two animators set above.
        mTransitioner.setDuration(150)
        val myRoot = findViewById<FrameLayout>(R.id.layout_root)
        myRoot.layoutTransition = mTransitioner
    }

    /**
     * The main screen is started before super.onBackPressed closes this activity, and the
     * fragments are stopped afterwards.
     */
    override fun onBackPressed() {
        if (fromShortcut)
            ActivityNavigator.toMain(this)
        super.onBackPressed()

        stopFragments()
    }

    private fun stopFragments() {
        for (fragment in fragments) {
            fragment.stop()
        }
    }

    override fun onDestroy() {
        // Stops every fragment before the activity is torn down.
        for (fragment in fragments) {
            fragment.stop()
        }
        super.onDestroy()
    }

    override fun getLayoutRootId(): Int {
        return R.layout.activity_save_voice
    }
}
