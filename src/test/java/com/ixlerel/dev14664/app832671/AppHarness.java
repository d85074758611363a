package com.ixlerel.dev14664.app832671;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * Test helper that joins the app's parts the way Android does: the bound services are created
 * once and handed to bindService, started intents reach their service, and IntentServices run
 * their work on the caller's thread so a test can wait for the result.
 */
final class AppHarness {
    static AudioService audioService;
    static AudioCacheService cacheService;

    private AppHarness() {
    }

    /**
     * Creates AudioService and AudioCacheService; bindService hands out AudioService, the one
     * service the screens bind.
     */
    static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        audioService = Robolectric.buildService(AudioService.class).create().get();
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audioService.onBind(null));
    }

    /** Delivers every started intent and runs the main looper until nothing is left, or 5 s pass. */
    static void settle() {
        long end = System.currentTimeMillis() + 5000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            boolean busy = deliverStarted();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Hands each started intent to its service; returns whether there was any. */
    static boolean deliverStarted() {
        Application app = RuntimeEnvironment.getApplication();
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            start(intent);
        }
        return any;
    }

    /** Runs one intent through the service it names. */
    static void start(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (cls == AudioService.class && audioService != null) {
                audioService.onStartCommand(intent, 0, 1);
            } else if (cls == AudioCacheService.class && cacheService != null) {
                cacheService.onStartCommand(intent, 0, 1);
            } else if (IntentService.class.isAssignableFrom(cls)) {
                Service service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().get();
                // Only a CANCEL needs onStartCommand; IntentService would otherwise run the work
                // a second time on its own thread.
                if (intent.getAction() != null && intent.getAction().endsWith("CANCEL")) {
                    service.onStartCommand(intent, 0, 1);
                }
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
