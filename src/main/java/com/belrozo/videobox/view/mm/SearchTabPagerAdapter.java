/*
 * Builds one search fragment per requested tab type, in the order given, and serves them to a
 * ViewPager by position. The session id goes only to the messages and files tabs. A tab type
 * outside the five handled adds no fragment, so getCount can be smaller than the tab list.
 * instantiateItem puts the fragment the base adapter hands back, which may be one restored from
 * saved state, into the list, so later getItem calls return the fragment actually shown.
 */
package com.belrozo.videobox.view.mm;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belrozo.videobox.fragment.AllSearchTabFragment;
import com.belrozo.videobox.fragment.ChannelsSearchTabFragment;
import com.belrozo.videobox.fragment.ContactsSearchTabFragment;
import com.belrozo.videobox.fragment.IMSearchTabFragment;

import java.util.ArrayList;

/**
 * Pager adapter holding one fragment per search tab.
 */
public final class SearchTabPagerAdapter extends FragmentStatePagerAdapter {
  private ArrayList<Fragment> fragments;

  public SearchTabPagerAdapter(
      @NonNull FragmentManager fm,
      @NonNull ArrayList<IMSearchTabFragment.TABTYPE> tabTypes,
      @Nullable String sessionId) {
    super(fm);
    this.fragments = new ArrayList<>();
    // A repeated tab type gets its own new fragment each time.
    for (IMSearchTabFragment.TABTYPE tabType : tabTypes) {
      switch (tabType) {
        case ALL:
          this.fragments.add(new AllSearchTabFragment());
          break;
        case CONTACTS:
          this.fragments.add(new ContactsSearchTabFragment());
          break;
        case CHANNELS:
          this.fragments.add(new ChannelsSearchTabFragment());
          break;
        case MESSAGES:
          this.fragments.add(new MessagesTabFragment(sessionId));
          break;
        case FILES:
          this.fragments.add(new FilesTabFragment(sessionId));
          break;
        default:
          break;
      }
    }
  }

  // Keep the list in step with the fragment instance the pager actually holds
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    final Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
    // A mismatch happens when the base adapter reuses a restored fragment instead of the one built
    // in the constructor.
    if (createdFragment != getItem(position)) {
      // swap in the correct instance
      fragments.set(position, createdFragment);
    }
    return createdFragment;
  }

  @Override
  @NonNull
  public Fragment getItem(int position) {
    // A position at or past the list end returns null instead of throwing.
    if (position >= fragments.size()) {
      return null;
    }
    return this.fragments.get(position);
  }

  @Override
  public int getCount() {
    return this.fragments.size();
  }

  private void clearFragments() {
    this.fragments.clear();
  }
}
