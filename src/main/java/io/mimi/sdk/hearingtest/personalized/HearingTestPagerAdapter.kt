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
    * Each page is known by its fragment, so a new fragment at a shown position replaces that page.
    */
   override fun getItemId(position: Int) = fragmentsList[position].hashCode().toLong()

   override fun containsItem(itemId: Long) = fragmentsList.any { it.hashCode().toLong() == itemId }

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
