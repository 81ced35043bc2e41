/*
 * Shows one news category's articles in a vertical RecyclerView with swipe-to-refresh. The
 * BaseCategory source is looked up from GyNewsModel by category name. setupAdapter needs both a
 * context and the recycler view, so the source is bound whether setCategory or onCreateView runs
 * first. Once bound, the fragment listens to the source: removals and updates notify the adapter
 * and clear the refresh spinner. onResume asks the source to load, and onDestroyView unregisters
 * the listener.
 */
package net.caltano.news.category;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.caltano.news.AppResources;
import net.caltano.news.BaseArticle;
import net.caltano.news.BaseCategory;
import net.caltano.news.NewsCategories;
import net.caltano.news.gy.GyNewsModel;
import net.caltano.base.BaseFragment;

public class CategoryFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, BaseCategory.NewsArticleListener {

    public RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    private CategoryAdapter adapter;

    private BaseCategory newsSource;

    /**
     * The source is looked up only while newsSource is still null, but a new adapter is built on
     * every call where both the source and the recycler view exist.
     */
    private void setupAdapter(Context context) {
        if (context != null && newsSource == null && getCategory() != null)
            newsSource = GyNewsModel.getInstance(context).getCategory(getCategory());
        if (newsSource != null && recyclerView != null) {
            adapter = new CategoryAdapter(context, newsSource);
            // Only the category equal to the first entry of NewsCategories.CATEGORIES gets the
            // isFirstCategory flag on its adapter.
            if (getCategory().equals(NewsCategories.CATEGORIES[0]))
                adapter.isFirstCategory = true;
            this.recyclerView.setAdapter(adapter);
            // Each successful pass registers this fragment again; onDestroyView() removes it from the source's
            // listeners.
            newsSource.addListener(this);
        }
    }

    public static CategoryFragment newInstance(String category) {
        CategoryFragment fragment = new CategoryFragment();
        fragment.setCategory(category);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.layout.fragment_news_category, container, false);
        Context context = root.getContext();
        recyclerView = (RecyclerView) root.findViewById(AppResources.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Binds the source here when setCategory ran before attachment and so had no activity to
        // look it up with.
        setupAdapter(context);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(AppResources.id.swipe);
        swipeRefresh.setOnRefreshListener(this);
        return root;
    }

    @Override
    public final void setCategory(String category) {
        super.setCategory(category);
        // getActivity() may be null before the fragment is attached, in which case no source is looked up
        // yet.
        setupAdapter(getActivity());
    }

    @Override
    public final void onRefresh() {
        // When refresh() returns false, the spinner is cleared at once; otherwise it keeps
        // spinning until onNewsArticleUpdated reports back.
        if (! newsSource.refresh())
            swipeRefresh.setRefreshing(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so the source is asked to load each time the fragment returns to
        // the foreground.
        if (newsSource != null)
            newsSource.load();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (newsSource != null)
            newsSource.listeners.remove(this);
    }

    @Override
    public void onNewsArticleRemove(final int position) {
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void onNewsArticleUpdated(List<BaseArticle> articles) {
        // An empty update leaves the adapter alone but still stops the spinner below, so a refresh
        // that yields nothing does not spin forever.
        if (! articles.isEmpty())
            adapter.notifyDataSetChanged();
        if (swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);
    }
}
