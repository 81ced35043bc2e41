package com.selledex.sys.monitor;

import android.content.Intent;

/**
 * Lets a listener carry out an intent on behalf of a monitor; no caller reads the returned flag.
 */
public interface IntentHandler {

    boolean handle(Intent intent);
}
