package com.obritor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obritor.activity.SplashActivity;
import com.obritor.widget.ImageSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs MyApplication and SplashActivity in their host (Robolectric),
 * follows the splash (tapping through the first-run guide as a person would) to the screen it
 * lands on, prints that activity's class name and writes a PNG of it to target/start-screen.png.
 * Also the helpers the tests share for following the app from screen to screen and for the
 * rows of the store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ImageSwitcher guide = (ImageSwitcher) screen.findViewById(R.id.id_splash_switch);
        if (guide.getVisibility() == View.VISIBLE) {
            tapPage(guide, R.drawable.splash_4);
        }
        Activity next;
        while ((next = follow(screen, 4000)) != null) {
            screen = next;
        }
        System.out.println("Started: " + screen.getClass().getName());
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /** Taps the page of a guide or banner switcher that shows the given drawable. */
    public static void tapPage(ImageSwitcher switcher, int drawableId) {
        for (int i = 0; i < switcher.getChildCount(); i++) {
            if (switcher.getChildAt(i) instanceof android.support.v4.view.ViewPager) {
                android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) switcher.getChildAt(i);
                for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page, false);
                    ShadowLooper.idleMainLooper();
                    for (int c = 0; c < pager.getChildCount(); c++) {
                        ImageView image = (ImageView) pager.getChildAt(c);
                        if (shadowOf(image.getDrawable()).getCreatedFromResId() == drawableId) {
                            image.performClick();
                            return;
                        }
                    }
                }
            }
        }
        throw new AssertionError("no page shows drawable " + drawableId);
    }

    /**
     * Waits up to timeoutMs (real time, since some screens hand on from their own threads) for
     * the activity to start another one, and starts that one as the system would; null when none.
     */
    public static Activity follow(Activity from, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                return Robolectric.buildActivity(type, intent).setup().get();
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Saves a row of the given class with the given keys and values, as the service holds it. */
    public static AVObject row(String type, Object... keysAndValues) throws AVException {
        AVObject row = new AVObject(type);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        row.save();
        return row;
    }

    /** The stored rows of the given class whose key holds the value. */
    public static List<AVObject> find(String type, String key, Object value) {
        final List<AVObject> rows = new ArrayList<AVObject>();
        new AVQuery<AVObject>(type).whereEqualTo(key, value).findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                rows.addAll(list);
            }
        });
        ShadowLooper.idleMainLooper();
        return rows;
    }
}
