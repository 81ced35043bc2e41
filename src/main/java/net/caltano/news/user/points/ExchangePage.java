package net.caltano.news.user.points;

import com.selledex.ui.PageRequest;

/**
 * The 积分兑换 page.
 */
public class ExchangePage extends PageRequest {
    public ExchangePage() {
        titleKey = "exchange";
    }
}
