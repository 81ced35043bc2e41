package net.caltano.news;

/**
 * The resources the news and settings lists use.
 */
public final class AppResources {
    public static final class layout {
        public static final int fragment_news_category = R.layout.fragment_news_category;
        public static final int fragment_news_list = R.layout.fragment_news_list;
    }

    public static final class id {
        public static final int list = R.id.list;
        public static final int swipe = R.id.swipe;
    }
}
