/*
 * Shows the first-launch guide pages in a ViewPager with a dot indicator. A page listener shows
 * the skip button only on the first page and the enter button only on the last. onClick records in
 * SavedData that the guide was shown, then opens MainActivity and closes this screen.
 */
package com.aldevio.taobaoke.ui.usual

import android.content.Intent
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.GuidePageAdapter
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.ext.canClick
import com.aldevio.taobaoke.ext.lastClickTime
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.util.SavedData
import com.noober.background.view.BLTextView

import me.relex.circleindicator.CircleIndicator

/**
 * 介绍: 引导页
 */
@ContentView(R.layout.activity_guide)
class GuideActivity : BaseActivity() {

    override fun initView() {
        config { it.darkFont = true }

        findViewById<ViewPager>(R.id.viewPager).adapter = GuidePageAdapter()
        // The limit equals the page count, so every guide page stays created and none is rebuilt
        // while swiping.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = findViewById<ViewPager>(R.id.viewPager).adapter!!.count
        findViewById<CircleIndicator>(R.id.indicator).setViewPager(findViewById<ViewPager>(R.id.viewPager))

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // With three pages, the enter button shows only at position 2 and the skip button
                // only at 0; elsewhere skip is GONE and enter INVISIBLE.
                findViewById<BLTextView>(R.id.gotoMainTvBtn).visibility = if (position == findViewById<ViewPager>(R.id.viewPager).adapter!!.count - 1) View.VISIBLE else View.INVISIBLE
                findViewById<BLTextView>(R.id.skipGuideTvBtn).visibility = if (position == 0) View.VISIBLE else View.GONE
            }
        })
    }


    fun onClick(view: View) {
        // Setting lastClickTime on both buttons to the same moment makes the debounce treat both
        // as just clicked, so a quick tap on the other button cannot open MainActivity again.
        if (view.canClick(false)) {
            val now = System.currentTimeMillis()
            findViewById<BLTextView>(R.id.skipGuideTvBtn).lastClickTime = now
            findViewById<BLTextView>(R.id.gotoMainTvBtn).lastClickTime = now

            SavedData.getInstance().hasShowGuid = true
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing removes the guide from the back stack, so Back in MainActivity does not
            // return here.
            finish()
        }
    }

}
