package net.caltano.news;

/**
 * The category keys the news pages show, in order; the gy feed serves each.
 */
public final class NewsCategories {
    public static final String[] CATEGORIES = {"__all__", "news_video", "news_image", "news_joke", "news_society",
            "news_entertainment", "news_tech", "news_car", "news_finance", "news_military", "news_sports",
            "news_world", "news_fashion", "news_game", "news_discovery", "news_health", "news_astrology",
            "news_history", "news_nba", "news_nation", "news_internet", "news_digi", "news_medical",
            "news_exercise", "news_food", "news_weight", "news_board_game", "news_movie", "news_tv",
            "news_tabloid"};
}
