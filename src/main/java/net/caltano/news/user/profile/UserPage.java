package net.caltano.news.user.profile;

import com.selledex.ui.PageRequest;

/**
 * The 个人中心 page.
 */
public class UserPage extends PageRequest {
    public UserPage() {
        titleKey = "user";
    }
}
