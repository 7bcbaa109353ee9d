// The game's start, with Robolectric as the Android host: launches the launcher activity, plays the
// GL host for a few frames, pauses, resumes and stops it, and prints what the engine received.
package engine;

import com.talvalin.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sg.CoreHelper;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() {
        ActivityController<AppActivity> game = Host.launch();
        Host.drawFrames(3);
        game.pause();
        game.resume();
        Host.settle();
        game.pause().stop();
        Host.settle();
        System.out.println("Game started: library loaded=" + !Engine.calls("nativeSetApkPath").isEmpty()
                + ", data.mgx found=" + !Engine.calls("nativeSetMGXinAPK").isEmpty()
                + ", isOk=" + CoreHelper.isOk() + ", build " + CoreHelper.getPackageBuildID());
        for (Engine.Call call : Engine.calls()) {
            System.out.println("engine <- " + call + " [" + call.thread + "]");
        }
    }
}
