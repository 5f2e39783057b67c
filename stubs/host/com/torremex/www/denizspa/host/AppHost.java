/*
 * Stand-in for the Android device (a host, not rebuilt): under Robolectric it starts the backend
 * stand-in and points the app at it, launches the manifest's launcher activity, follows the
 * activities the app starts, then prints what the screen shows and saves it as target/screen.png.
 * Started by the README's start command.
 * System properties: host.launches (how many times the app is launched, default 1).
 */
package com.torremex.www.denizspa.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.torremex.www.denizspa.backend.SpaBackend;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.restful.deniztimes.DenizClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend();
        installComponents();
        Activity shown = null;
        int launches = Integer.getInteger("host.launches", 1);
        for (int i = 0; i < launches; i++) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            shown = follow(launch);
        }
        settle(3000);
        print(shown);
        save(shown.getWindow().getDecorView(), new File("target/screen.png"));
    }

    private static SpaBackend backend;

    /**
     * The backend stand-in, started once on 127.0.0.1, with the app's settings pointed at it.
     */
    public static SpaBackend backend() throws IOException {
        if (backend == null) {
            // The device's VM: libraries that check it, Retrofit among them, then answer on the
            // main thread as they do on Android.
            System.setProperty("java.vm.name", "Dalvik");
            backend = new SpaBackend(0);
            RetrofitClient.BASE_URL = backend.apiUrl();
            DenizClient.BASE_URL = backend.timesUrl();
        }
        return backend;
    }

    /**
     * What the system does for the manifest's other components: creates its content providers and
     * lets its services be bound.
     */
    public static void installComponents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_SERVICES);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        for (ServiceInfo service : info.services) {
            ComponentName name = new ComponentName(app, service.name);
            Intent intent = new Intent().setComponent(name);
            Service created = Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, created.onBind(intent));
        }
    }

    /**
     * Starts the activity the intent names, then each one it starts in turn, as the system would,
     * and answers the one left on top.
     */
    static Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle(500);
            activity = controller.get();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /**
     * Lets time pass for a while, on the app's clock as on the wall's, so that network answers,
     * posted and delayed work run.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getPath());
    }
}
