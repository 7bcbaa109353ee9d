// Stand-in for the Android host in the start and the tests: with Robolectric as the device, it
// binds the Play Store's billing service, builds the launcher activity from the manifest, runs the
// services the app starts and plays the GL host's part (surface and frames on the GL thread).
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStore;
import com.talvalin.AppActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sg.CoreHelper;
import sg.CoreRenderer;

public class Host {

    /** The store behind the bound billing service; empty until a caller adds products. */
    public static PlayStore store;

    /** Launches the game: create, start and resume, then the first surface creation. */
    public static ActivityController<AppActivity> launch() {
        Engine.reset();
        Application app = RuntimeEnvironment.getApplication();
        store = new PlayStore(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        runStartedServices();
        surfaceCreated();
        return controller;
    }

    /** Runs each service the app asked to start, as the system would. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue; // a bound service of another app, such as the store's
            }
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Service service = Robolectric.buildService(type, intent).create().get();
                ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                        ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static CoreRenderer renderer() {
        Object view = ReflectionHelpers.getField(CoreHelper.getActivity(), "glSurfaceView");
        return ReflectionHelpers.getField(view, "renderer");
    }

    /** The GL host creates the surface. */
    public static void surfaceCreated() {
        onGLThread(() -> renderer().onSurfaceCreated(null, null));
    }

    /** The GL host draws frames. */
    public static void drawFrames(int count) {
        onGLThread(() -> {
            for (int i = 0; i < count; i++) {
                renderer().onDrawFrame(null);
            }
        });
    }

    /** Runs work on the GL thread after all queued there, waits for it, then lets posted work run. */
    public static void onGLThread(Runnable work) {
        CountDownLatch done = new CountDownLatch(1);
        CoreHelper.runOnGLThread(() -> {
            work.run();
            done.countDown();
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("GL thread does not answer");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets work queued on the GL thread and posted to the UI thread run. */
    public static void settle() {
        onGLThread(() -> { });
        onGLThread(() -> { });
    }
}
