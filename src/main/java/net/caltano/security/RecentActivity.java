package net.caltano.security;

/**
 * The activity opened last from the lock screen; cleared when the app comes to the front.
 */
public final class RecentActivity {
    public static String name;

    public static void reset() {
        name = null;
    }
}
