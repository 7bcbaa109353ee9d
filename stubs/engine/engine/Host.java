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

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;
import java.util.concurrent.TimeUnit;

import sg.CoreHelper;
import sg.CoreRenderer;

public class Host {

    /** The store behind the bound billing service; empty until a caller adds products. */
    public static PlayStore store;

    /** The static fields of the app's classes (stand-ins included) as a new process has them. */
    private static Map<Field, Object> processStart;
    private static final Map<Field, Object> startContents = new HashMap<>();

    /**
     * Robolectric keeps one class loader for all tests: each launch starts as a new process would,
     * with every static field of the app's classes back to the value it had when first loaded.
     */
    @SuppressWarnings("unchecked")
    static void freshProcess() throws Exception {
        if (processStart == null) {
            processStart = new HashMap<>();
            ClassLoader loader = Host.class.getClassLoader();
            Path root = Paths.get(loader.getResource("com/talvalin/AppActivity.class").toURI()).getParent().getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    for (Field field : Class.forName(name, true, loader).getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                            field.setAccessible(true);
                            Object value = field.get(null);
                            processStart.put(field, value);
                            startContents.put(field, value instanceof Collection ? new ArrayList<>((Collection<?>) value)
                                    : value instanceof Map ? new HashMap<>((Map<?, ?>) value) : null);
                        }
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> entry : processStart.entrySet()) {
            Object value = entry.getValue();
            Object contents = startContents.get(entry.getKey());
            if (value instanceof Collection && !value.equals(contents)) {
                ((Collection<?>) value).clear();
                ((Collection<Object>) value).addAll((Collection<?>) contents);
            } else if (value instanceof Map && !value.equals(contents)) {
                ((Map<?, ?>) value).clear();
                ((Map<Object, Object>) value).putAll((Map<?, ?>) contents);
            }
            if (!Modifier.isFinal(entry.getKey().getModifiers())) {
                entry.getKey().set(null, value);
            }
        }
    }

    /** Launches the game in a new process: create, start and resume, then the first surface creation. */
    public static ActivityController<AppActivity> launch() {
        try {
            freshProcess();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
