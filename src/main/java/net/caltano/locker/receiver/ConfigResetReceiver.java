/*
 * Reports each broadcast to BroadcastHook, then drops both caches of the shared RuntimeConfig, but
 * only while its state field is 0; any other state leaves them untouched.
 */
package net.caltano.locker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selledex.conf.RuntimeConfig;
import com.selledex.oom.BroadcastHook;

public final class ConfigResetReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		BroadcastHook.onBroadcast(context, intent.getAction());
		RuntimeConfig runtimeConfig = RuntimeConfig.getInstance(context);
		if (runtimeConfig.state == 0) {
			runtimeConfig.primaryCache = null;
			runtimeConfig.secondaryCache = null;
		}
	}
}
