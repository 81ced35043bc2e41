package com.selledex.sys.monitor;

import android.content.Intent;

/**
 * Lets a listener carry out an intent on behalf of a monitor; the returned flag is not read by the
 * callers shown.
 */
public interface IntentHandler {

    boolean handle(Intent intent);
}
