package net.caltano.locker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import net.caltano.locker.now.AdminManageReceiver;
import net.caltano.locker.now.LockNowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockNowTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ComponentName admin = new ComponentName(app, AdminManageReceiver.class);
    private final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);

    private KeyguardManager keyguard() {
        return (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Test
    public void inactiveAdminAsksForActivationAndFinishes() {
        Activity a = Robolectric.buildActivity(LockNowActivity.class).setup().get();
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
        assertEquals(admin, asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(app.getString(com.oppo.cameracom.android.ctslocker.R.string.admin_explanation),
                asked.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        assertFalse(keyguard().isKeyguardLocked());
        assertTrue(a.isFinishing());
    }

    @Test
    public void activeAdminLocksNowAndFinishes() {
        shadowOf(dpm).setActiveAdmin(admin);
        Activity a = Robolectric.buildActivity(LockNowActivity.class).setup().get();
        assertTrue(keyguard().isKeyguardLocked());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
