package net.caltano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

/**
 * Lets the main looper run while replies from the stub server come in.
 */
public final class Run {
    public interface Condition {
        boolean met();
    }

    /**
     * Runs the main looper until the condition holds, for at most five seconds; true when it held.
     */
    public static boolean until(Condition condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs the main looper for the given time, clock and real time alike.
     */
    public static void forMillis(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
