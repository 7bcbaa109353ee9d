/*
 * Launches the app under Robolectric and checks what the engine's native calls received: the APK
 * path, a positive first argument to nativeSetMGXinAPK, the screen size at init on the GL thread
 * and one render for each drawn frame. It also checks that a later surface creation reports a lost
 * context instead of initialising again.
 */
package com.talvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import engine.Engine;
import engine.Host;
import sg.CoreHelper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchHandsTheEngineItsDataAndInitialisesIt() {
        Host.launch();
        Host.drawFrames(2);

        assertEquals(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir,
                Engine.calls("nativeSetApkPath").get(0).args[0]);
        Object[] mgx = Engine.calls("nativeSetMGXinAPK").get(0).args;
        assertTrue((Long) mgx[0] > 0);
        assertEquals(4L, mgx[1]);
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        List<Engine.Call> init = Engine.calls("nativeInit");
        assertEquals(1, init.size());
        assertEquals(screen.widthPixels, init.get(0).args[0]);
        assertEquals(screen.heightPixels, init.get(0).args[1]);
        // GLSurfaceView names its rendering thread with this prefix, so this shows init ran on the
        // GL thread.
        assertTrue(init.get(0).thread.startsWith("GLThread"));
        assertEquals(2, Engine.calls("nativeRender").size());
        assertTrue(CoreHelper.isOk());
        assertEquals("v1.0b1", CoreHelper.getPackageBuildID());
    }

    @Test
    public void aSecondSurfaceCreationTellsTheEngineItsContextWasLost() {
        Host.launch();
        Host.surfaceCreated();

        // Init stays at one; the second surface only reports the lost context.
        assertEquals(1, Engine.calls("nativeInit").size());
        assertEquals(1, Engine.calls("nativeGLContextLost").size());
    }
}
