package net.caltano.news.user.profile;

import com.selledex.ui.PageRequest;

/**
 * The 每日签到 page.
 */
public class SignPage extends PageRequest {
    public SignPage() {
        titleKey = "sign";
    }
}
