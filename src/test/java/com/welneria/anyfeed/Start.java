package com.welneria.anyfeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.welneria.anyfeed.net.getSkelet;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (surefire's default patterns leave it out): does the host's part, as a
 * launcher would, and saves a picture of each screen under target/. README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The qualifiers give a phone-sized screen, which sets the size of the saved picture.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void phone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        fetch(context);
        // The launch intent comes from the manifest's launcher entry, as a launcher would get it.
        Activity first = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // FirstpageActivity opens the main screen after 1.5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The next started activity is the main screen opened by FirstpageActivity.
        Activity main = launch(shadowOf(first).getNextStartedActivity());
        save(main, "target/start-phone.png");
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-television-xhdpi")
    public void tv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        fetch(context);
        // A TV launcher starts the app through the leanback launch intent.
        save(launch(context.getPackageManager().getLeanbackLaunchIntentForPackage(context.getPackageName())), "target/start-tv.png");
    }

    /**
     * The device is on Wi-Fi. With -Dsite=URL, the site list holds that site alone and the
     * background run's alarm fires once before the start, as Android would fire it.
     */
    private static void fetch(Context context) {
        Host.network(true, false);
        String site = System.getProperty("site");
        if (site == null)
            return;
        // The site list is then that one site's code, after the site separator.
        context.getSharedPreferences("skelet_data", Context.MODE_PRIVATE).edit().putString("site_list", getSkelet.spliter_site + site).commit();
        // handleIntent runs the alarm's work on this thread, so it ends before the launch.
        Robolectric.buildIntentService(AppService.class).create().handleIntent();
    }

    private static Activity launch(Intent intent) throws Exception {
        // The intent must name its component, because the activity class is loaded from that name.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(activity, intent).setup().get();
        // Idling lets posted layout and loading work run before the picture is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    private static void save(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view has the size from the qualifiers. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist for the file to open.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + activity.getClass().getSimpleName() + " to " + file);
    }
}
