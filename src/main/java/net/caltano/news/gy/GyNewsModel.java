/*
 * A process-wide registry that turns app category keys into this feed's type names and hands out
 * one NewsCategory per type. A static table of 30 key pairs is copied into mCategoryMap when the
 * class loads. contains checks a key against that map. getCategory translates a key, creates the
 * matching NewsCategory on first request and returns the cached one afterwards. The single
 * instance keeps the application context, so no category holds on to an activity.
 */
package net.caltano.news.gy;

import android.content.Context;

import java.util.HashMap;

import net.caltano.news.BaseCategory;
import net.caltano.news.BaseNewsModel;

public class GyNewsModel extends BaseNewsModel {

    private HashMap<String, NewsCategory> mNewsCategories = new HashMap<>();
    private Context mContext;
    private static GyNewsModel mInstance;

    /**
     * Each row is {app key, type name sent in the request}. Keys must stay unique, because a later
     * row with the same key would overwrite an earlier one in the map.
     */
    private static final String[][] NEWS_CATEGORY_ARR = {{"__all__", "toutiao"},
            {"news_video", "video"},
            {"news_image", "image"},
            {"news_joke", "xiaohua"},
            {"news_society", "shehui"},
            {"news_entertainment", "yule"},
            {"news_tech", "keji"},
            {"news_car", "qiche"},
            {"news_finance", "caijing"},
            {"news_military", "junshi"},
            {"news_sports", "tiyu"},
            {"news_world", "guoji"},
            {"news_fashion", "shishang"},
            {"news_game", "youxi"},
            {"news_discovery", "kexue"},
            {"news_health", "jiankang"},
            {"news_astrology", "xingzuo"},
            {"news_history", "lishi"},
            {"news_nba", "nba"},
            {"news_nation", "guonei"},
            {"news_internet", "hulianwang"},
            {"news_digi", "shuma"},
            {"news_medical", "baojian"},
            {"news_exercise", "jianshen"},
            {"news_food", "yinshi"},
            {"news_weight", "jianfei"},
            {"news_board_game", "qipai"},
            {"news_movie", "dianying"},
            {"news_tv", "dianshi"},
            {"news_tabloid", "bagua"}};

    private static final HashMap<String, String> mCategoryMap;

    static {
        mCategoryMap = new HashMap<>();
        for (int i = 0; i < NEWS_CATEGORY_ARR.length; i++) {
            mCategoryMap.put(NEWS_CATEGORY_ARR[i][0], NEWS_CATEGORY_ARR[i][1]);
        }
    }

    private GyNewsModel(Context context) {
        // The application context outlives any activity passed in, which matters because the
        // instance is kept in a static field.
        mContext = context.getApplicationContext();
    }

    public static boolean contains(String category) {
        return mCategoryMap.containsKey(category);
    }

    public static GyNewsModel getInstance(Context context) {
        // The first caller's context creates the instance; contexts passed later are ignored.
        if (mInstance == null) {
            mInstance = new GyNewsModel(context);
        }
        return mInstance;
    }

    @Override
    public BaseCategory getCategory(String category) {
        // An unknown key returns null here, before anything is created or cached.
        category = mCategoryMap.get(category);
        if (category == null) {
            return null;
        }
        // Categories are cached by the translated type name, so every key that maps to the same
        // name shares one category and its article list.
        NewsCategory info = mNewsCategories.get(category);
        if (info == null) {
            info = new NewsCategory(category, mContext);
            mNewsCategories.put(category, info);
        }
        return info;
    }
}
