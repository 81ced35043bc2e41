package net.caltano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.base.MainActivity;
import net.caltano.common.ConfigHolder;
import net.caltano.locker.LockService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stub.StubServer;

/**
 * The start command (see README): starts the app under Robolectric with the stub server, opens
 * what -Dstart names (nothing: the launcher; an activity class; a link; a broadcast action), prints
 * the texts on screen and writes each screen to target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private int shots;

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(new JSONObject(new String(Files.readAllBytes(new File("stubs/data.json").toPath()), "UTF-8")));
        ConfigHolder.host = server.url();
        Application app = RuntimeEnvironment.getApplication();
        LockService service = Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().get();
        String what = System.getProperty("start", "");
        Intent intent;
        if (what.isEmpty()) {
            intent = new Intent(app, MainActivity.class);
        } else if (what.contains(":")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(what)).setClass(app, MainActivity.class);
        } else if (isClass(what)) {
            intent = new Intent().setComponent(new ComponentName(app, what));
        } else {
            app.sendBroadcast(new Intent(what));
            Run.forMillis(500);
            show("overlay", service.getLockView());
            server.stop();
            return;
        }
        Activity activity = launch(intent);
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null
                || (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
                System.out.println("started outside the app: " + next);
                break;
            }
            activity = launch(next);
        }
        server.stop();
    }

    private static boolean isClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        Run.forMillis(1500);
        show(cls.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        print(root);
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + (++shots) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + file);
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
