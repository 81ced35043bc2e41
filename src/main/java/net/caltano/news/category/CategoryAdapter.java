package net.caltano.news.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.news.BaseArticle;
import net.caltano.news.BaseCategory;
import net.caltano.news.NewsActivity;

/**
 * Rows of a category: title and source; a tap opens the article, and the last row loads more.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    public boolean isFirstCategory;
    private final BaseCategory category;

    static final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        BaseArticle article;

        Holder(TextView view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            NewsActivity.navigate(article.getUrl());
        }
    }

    public CategoryAdapter(Context context, BaseCategory category) {
        this.category = category;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setPadding(32, 24, 32, 24);
        view.setTextSize(16);
        view.setTextColor(0xFF212121);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BaseArticle article = category.getArticles().get(position);
        holder.article = article;
        ((TextView) holder.itemView).setText(article.getTitle() + "\n" + article.getSource());
        article.onShowAD(holder.itemView);
        if (position == getItemCount() - 1) {
            category.loadMore();
        }
    }

    @Override
    public int getItemCount() {
        return category.getArticles().size();
    }
}
