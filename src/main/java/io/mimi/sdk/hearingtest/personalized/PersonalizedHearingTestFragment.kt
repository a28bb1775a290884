/*
 * Shows a swipeable header whose pages follow the test type the view model reports: PTT gives the
 * PTT page, BOTH gives the MT page then the PTT page, and any other value gives the MT page. Each
 * observed change builds a new adapter and tab mediator and sets the adapter's page list. It then
 * shows the tab indicator only for BOTH and allows swiping only when there is more than one page.
 */
package io.mimi.sdk.hearingtest.personalized

import android.os.Bundle
import android.view.View
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import io.mimi.sdk.hearingtest.personalized.header.PersonalizedMTFragment
import io.mimi.sdk.hearingtest.personalized.header.PersonalizedPTTFragment
import io.mimi.sdk.profile.R

internal class PersonalizedHearingTestFragment :
  BaseHearingTestFragment(R.layout.fragment_hearing_test_personalized) {

  private val mtFragment = PersonalizedMTFragment()

  private val pttFragment = PersonalizedPTTFragment()

  private lateinit var headerPagerAdapter: HearingTestPagerAdapter

  /**
   * Null until the first pager setup, and kept so that the next setup can detach it before it
   * attaches a new mediator.
   */
  private var indicatorMediator: TabLayoutMediator? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    setViewPager()
    setObservers()
  }

  private fun setViewPager() {
    // Each call makes a fresh adapter, so setViewPagerUserInput reads itemCount from whichever
    // adapter was created last.
    headerPagerAdapter = HearingTestPagerAdapter(childFragmentManager, lifecycle)
    view?.findViewById<ViewPager2>(R.id.htHeaderPager)?.let { pager ->
      pager.adapter = headerPagerAdapter
      setViewPagerIndicator(pager)
    }
  }

  override val holyBottomPadding = 0

  private fun setViewPagerIndicator(pager: ViewPager2) {
    view?.let { view ->
      val indicator: TabLayout = view.findViewById(R.id.tabLayout)
      // Tabs get no text or icon and serve only as a page indicator. The earlier mediator lets go
      // of the pager and tabs first.
      indicatorMediator?.detach()
      indicatorMediator = TabLayoutMediator(indicator, pager) { _, _ ->
      }.apply { attach() }
    }
  }

  private fun setObservers() {
    personalizedHearingTestViewModel.userTestType.observe(viewLifecycleOwner) { testType ->
      when (testType) {
        PersonalizedHearingTestViewModel.TakenTest.PTT -> updateAdapterWithFragList(listOf(pttFragment))
        PersonalizedHearingTestViewModel.TakenTest.MT -> updateAdapterWithFragList(listOf(mtFragment))
        PersonalizedHearingTestViewModel.TakenTest.BOTH -> updateAdapterWithFragList(listOf(mtFragment, pttFragment))
        else -> updateAdapterWithFragList(listOf(mtFragment))
      }
      updateViewPagerIndicatorVisibility(testType == PersonalizedHearingTestViewModel.TakenTest.BOTH)
      // This runs after the list update so that itemCount counts the new pages: BOTH gives 2 and
      // enables swiping, while PTT gives 1 and disables it.
      setViewPagerUserInput()
    }
  }

  private fun setViewPagerUserInput() {
    view?.findViewById<ViewPager2>(R.id.htHeaderPager)?.let { pager ->
      pager.isUserInputEnabled = headerPagerAdapter.itemCount > 1
    }
  }

  private fun updateViewPagerIndicatorVisibility(show: Boolean) {
    val layout = requireView().findViewById<TabLayout>(R.id.tabLayout)
    // Hides the tab views inside the layout, not the TabLayout itself.
    layout.children.forEach { it.visibility = if (show) View.VISIBLE else View.GONE }
  }

  private fun updateAdapterWithFragList(userTestList: List<Fragment>) {
    // The adapter is replaced before the list is set, so the list goes into the adapter that is
    // now attached to the pager.
    setViewPager()
    headerPagerAdapter.updateAdapterWithFragList(userTestList)
  }

  override fun checkMessageError() {
  }

  override fun updateHeaderTestDate(view: View, dateDescription: String) {
  }
}
