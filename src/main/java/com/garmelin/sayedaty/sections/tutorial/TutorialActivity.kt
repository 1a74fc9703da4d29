/*
 * Runs the first-launch tutorial: a right-to-left pager of TutorialPagerAdapter pages with a dot
 * indicator, where the start button is visible only on page 0. Opening the screen clears the
 * first-time flag in Prefs at once. The start button leads to InterestsActivity and the skip text
 * to MainActivity, and both then finish this activity so Back does not return to it.
 */
package com.garmelin.sayedaty.sections.tutorial

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.sections.MainActivity
import com.garmelin.sayedaty.sections.interests.InterestsActivity
import com.garmelin.sayedaty.ui.ViewPagerRTL

import me.relex.circleindicator.CircleIndicator

class TutorialActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)

        val viewPager = findViewById<ViewPagerRTL>(R.id.tutorial_pager)
        val indicator = findViewById<CircleIndicator>(R.id.indicator)
        val btnStartNow = findViewById<Button>(R.id.btn_start_now)
        val tvSkip = findViewById<TextView>(R.id.skip)

        viewPager.adapter = TutorialPagerAdapter(supportFragmentManager)
        // Asks for item 3 of a three-page adapter whose indices run 0 to 2; the listener is added
        // only later, so this first selection never reaches onPageSelected and the button starts
        // with its layout visibility.
        viewPager.currentItem = 3
        viewPager.setRtlOriented(true)
        indicator.setViewPager(viewPager)
        // Cleared when the screen opens rather than when it is left, so any way out still counts
        // as having seen the tutorial.
        Prefs.getInstance(applicationContext).setFirstTime(false)
        viewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Only position 0 shows the start button, and moving to any other page hides it again.
            override fun onPageSelected(position: Int) {
                if(position==0)
                    btnStartNow.visibility = View.VISIBLE
                else
                    btnStartNow.visibility = View.GONE
            }


        })
        btnStartNow.setOnClickListener {
            openInterestsActivity()
        }
        tvSkip.setOnClickListener {
            startActivity(Intent(applicationContext, MainActivity::class.java))
            finish()
        }
    }

    fun openInterestsActivity() {
        startActivity(Intent(applicationContext, InterestsActivity::class.java))
        finish()
    }
}
