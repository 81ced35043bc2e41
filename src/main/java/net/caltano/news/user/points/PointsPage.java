package net.caltano.news.user.points;

import com.selledex.ui.PageRequest;

/**
 * The 我的积分 page.
 */
public class PointsPage extends PageRequest {
    public PointsPage() {
        titleKey = "points";
    }
}
