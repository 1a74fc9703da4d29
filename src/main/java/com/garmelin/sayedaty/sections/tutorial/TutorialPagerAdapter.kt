/*
 * Supplies the three tutorial pages, each a TutorialFragment built from a drawable and a fixed
 * Arabic title and subtitle.
 */
package com.garmelin.sayedaty.sections.tutorial

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.garmelin.sayedaty.R

class TutorialPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
    /**
     * Builds a new fragment whenever the pager asks for a position, since
     * FragmentStatePagerAdapter may destroy far pages and keep only their saved state. Positions 0
     * to 2 each have their own page, and any other position gives the same page as 0.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> TutorialFragment.newInstance(
                R.drawable.tutorial_3,
                "تنبيهات بوصفات مقترحة",
                "إحصل على وصفات شهية من المكونات المتوفرة في مطبخك"
            )
            1 -> TutorialFragment.newInstance(
                R.drawable.tutorial_2,
                "وصفات حسب المكونات",
                "احصل على أفضل الوصفات المناسبة للمكونات الموجودة في مطبخك في خدمة ماذا أطهو؟"
            )
            2 -> TutorialFragment.newInstance(
                R.drawable.tutorial1,
                "أكبر دليل للوصفات المجربة العربية والعالمية",
                "وصفات شهية جديدة كل يوم من أفضل الطهاة في الوطن العربي"
            )
            else -> TutorialFragment.newInstance(
                R.drawable.tutorial_3,
                "تنبيهات بوصفات مقترحة",
                "إحصل على وصفات شهية من المكونات المتوفرة في مطبخك"
            )
        }
    }

    /**
     * Fixes the pages at indices 0 to 2, so page 0 is the one on which TutorialActivity shows its
     * start button.
     */
    override fun getCount(): Int {
        return 3
    }
}
