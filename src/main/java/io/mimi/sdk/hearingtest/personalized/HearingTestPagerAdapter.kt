package io.mimi.sdk.hearingtest.personalized

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class HearingTestPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fm, lifecycle) {

   private val fragmentsList = mutableListOf<Fragment>()

   override fun getItemCount() = fragmentsList.size

   override fun createFragment(position: Int) = fragmentsList[position]

   /**
    * Replaces every page and refreshes the whole pager. createFragment hands back these same
    * instances rather than building new ones.
    */
   fun updateAdapterWithFragList(newFragList: List<Fragment>) {
      fragmentsList.clear()
      fragmentsList.addAll(newFragList)
      this.notifyDataSetChanged()
   }
}
