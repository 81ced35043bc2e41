package net.caltano.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selledex.ui.PageRequest;

import net.caltano.base.BaseFragment;
import net.caltano.news.category.CategoryFragment;

/**
 * The news list, a category a page; other pages are shown over it.
 */
public class MainFragment extends BaseFragment {

    public MainFragment() {
        layoutId = R.layout.fragment_news_main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager pager = (ViewPager) super.onCreateView(inflater, container, savedInstanceState);
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return CategoryFragment.newInstance(NewsCategories.CATEGORIES[position]);
            }

            @Override
            public int getCount() {
                return NewsCategories.CATEGORIES.length;
            }
        });
        return pager;
    }

    /**
     * Puts the page over this one, back returning here; a page already shown stays as it is.
     */
    public void show(PageRequest page) {
        if (!page.isAdded()) {
            getFragmentManager().beginTransaction().add(R.id.fragment, page).addToBackStack(null).commit();
        }
    }
}
