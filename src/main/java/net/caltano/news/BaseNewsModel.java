package net.caltano.news;

/**
 * A news feed: its categories by key.
 */
public abstract class BaseNewsModel {
    /**
     * The category for the key, or null when the feed has none.
     */
    public abstract BaseCategory getCategory(String category);
}
