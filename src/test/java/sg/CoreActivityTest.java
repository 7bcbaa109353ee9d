/*
 * Robolectric tests of the core activity glue: device values read through sfj and ifj, touch and
 * key routing, dialogs, the hidden text field, restart and kill, and lifecycle hand-offs. Each
 * test launches the host. onGL settles, collects the recorded engine calls whose names match a
 * regular expression, and asserts each came from a thread named GLThread. The Ime shadow replaces
 * InputMethodManager so one test can force fullscreen input mode.
 */
package sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sg.CoreHelper.ifj;
import static sg.CoreHelper.sfj;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talvalin.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import engine.Engine;
import engine.Host;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreActivityTest.Ime.class)
public class CoreActivityTest {

    /**
     * isFullscreenMode returns the static flag, which hiddenEditTextSendsTyping sets to true to
     * change how Done is reported.
     */
    @Implements(InputMethodManager.class)
    public static class Ime extends ShadowInputMethodManager {
        static boolean fullscreen;

        @Implementation
        protected boolean isFullscreenMode() { return fullscreen; }
    }

    private ActivityController<AppActivity> app;

    @Before
    public void launch() {
        app = Host.launch();
    }

    /**
     * names must match the whole call name; matches are joined in recorded order with single
     * spaces, giving an empty string when none match.
     */
    private static String onGL(String names) {
        Host.settle();
        List<String> found = new ArrayList<>();
        for (Engine.Call call : Engine.calls()) {
            if (call.name.matches(names)) {
                assertTrue(call.thread.startsWith("GLThread"));
                found.add("" + call);
            }
        }
        return String.join(" ", found);
    }

    /**
     * Pairs of x and y become pointers with ids counting up from 7, so (1, 2, 3, 4) gives pointer
     * 7 at 1,2 and pointer 8 at 3,4; an odd trailing value is ignored.
     */
    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        int[] ids = new int[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = 7 + i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        app.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    @Config(qualifiers = "de-xhdpi")
    public void deviceFacts() {
        // Under de-xhdpi the expected values are the package, the files dir, and the obb path
        // main.1.<package>.obb under external storage. Next come language de, then xx as the
        // country when no telephony value is set, then 1.0, model, release and an empty string.
        // The last three are 1, the xhdpi density 320, and 0.
        String pkg = app.get().getPackageName();
        assertEquals(List.of(pkg, app.get().getFilesDir().getPath(),
                Environment.getExternalStorageDirectory() + "/Android/obb/" + pkg + "/main.1." + pkg + ".obb",
                "de", "xx", "1.0", Build.MODEL, Build.VERSION.RELEASE, "", 1, 320, 0),
                List.of(sfj(1), sfj(2), sfj(3), sfj(4), sfj(5), sfj(6), sfj(7), sfj(8), sfj(9),
                        ifj(257), ifj(259), ifj(260)));

        // A network country FR gives fr. A CDMA phone type makes the network value unused, giving
        // xx, and a SIM country DE then gives de.
        TelephonyManager phone = app.get().getSystemService(TelephonyManager.class);
        shadowOf(phone).setNetworkCountryIso("FR");
        assertEquals("fr", sfj(5));
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("xx", sfj(5));
        shadowOf(phone).setSimCountryIso("DE");
        assertEquals("de", sfj(5));

        // The hour offset is truncated toward zero: +05:30 gives 5 and -03:30 gives -3. The
        // default zone is restored in finally so later tests see the original.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            assertEquals(5, ifj(258));
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
            assertEquals(-3, ifj(258));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void touchesAndBackKeyReachTheEngine() {
        touch(MotionEvent.ACTION_DOWN, 1, 2);
        touch(MotionEvent.ACTION_POINTER_2_DOWN, 1, 2, 3, 4);
        touch(MotionEvent.ACTION_MOVE, 5, 6, 7, 8);
        touch(MotionEvent.ACTION_CANCEL, 5, 6, 7, 8);
        touch(MotionEvent.ACTION_DOWN, 1, 2);
        touch(MotionEvent.ACTION_UP, 5, 6);
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // A second pointer going down begins only pointer 8; move and cancel send every pointer as
        // id, x and y arrays; up ends the single pointer; back arrives as key code 4.
        assertEquals("nativeTouchesBegin(7, 1.0, 2.0) nativeTouchesBegin(8, 3.0, 4.0)"
                + " nativeTouchesMove([7, 8], [5.0, 7.0], [6.0, 8.0])"
                + " nativeTouchesCancel([7, 8], [5.0, 7.0], [6.0, 8.0]) nativeTouchesBegin(7, 1.0, 2.0)"
                + " nativeTouchesEnd(7, 5.0, 6.0) nativeKeyDown(4)",
                onGL("nativeTouches.*|nativeKeyDown"));
    }

    @Test
    public void dialogsShowTheirTextAndOkSendsUtf8() {
        CoreHelper.showDialog("T", "M");
        Host.settle();
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("T M", alert.getTitle() + " " + alert.getMessage());

        // The last argument caps the result length: "Zoë123" comes back as the five characters
        // "Zoë12", with the non-ASCII letter intact.
        CoreHelper.showEditTextDialog("Name", "Anna", 0, 0, 0, 5);
        Host.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("Name Anna", shadowOf(dialog).getTitle() + " " + input.getText());
        input.setText("Zoë123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("nativeSetEditTextDialogResult(Zoë12)", onGL("nativeSetEditTextDialogResult"));
    }

    @Test
    public void hiddenEditTextSendsTyping() {
        // Typing ab inserts ab, and deleting it sends two backward deletes. Done in fullscreen
        // inserts just a newline. With origin text Anna, the next Done sends four deletes, one per
        // origin character, and then inserts Zoe plus a newline.
        EditText text = ReflectionHelpers.<CoreGLSurfaceView>getField(app.get(), "glSurfaceView").getSGEditText();
        text.append("ab");
        text.getText().delete(0, 2);
        Ime.fullscreen = true;
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ReflectionHelpers.<List<CoreTextInputWrapper>>getField(text, "mListeners").get(0).setOriginText("Anna");
        text.setText("Zoe");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("nativeInsertText(ab) " + "nativeDeleteBackward() ".repeat(2) + "nativeInsertText(\n) "
                + "nativeDeleteBackward() ".repeat(4) + "nativeInsertText(Zoe\n)",
                onGL("nativeInsertText|nativeDeleteBackward"));
    }

    @Test
    public void restartRelaunchesAndTerminateKills() {
        // Restart starts this activity's own component with FLAG_ACTIVITY_CLEAR_TASK, and
        // terminate kills the current process id.
        CoreHelper.restartApp();
        Intent next = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(app.get().getComponentName(), next.getComponent());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        CoreHelper.terminateProcess();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void pauseAndResumeReachListenersAndEngine() {
        List<String> heard = new ArrayList<>();
        // Each callback records the visibility state at that moment, and ready records whether it
        // ran on the main looper.
        CoreHelper.addActivityListener(new CoreHelper.ActivityListener() {
            public void onResume() { heard.add("resume " + CoreHelper.isActivityVisible()); }
            public void onPause() { heard.add("pause " + CoreHelper.isActivityVisible()); }
            public void onNativeSideReady() { heard.add("ready " + Looper.getMainLooper().isCurrentThread()); }
        });
        // The launch resume, this pause and this resume give the three nativeOn calls in order.
        // runOnGLThread must run the task on a thread whose name starts with GLThread.
        app.pause().resume();
        Host.onGLThread(CoreHelper::onNativeSideReady);
        CoreHelper.runOnGLThread(() -> heard.add(Thread.currentThread().getName().substring(0, 8)));

        assertEquals("nativeOnResume() nativeOnPause() nativeOnResume()", onGL("nativeOn.*"));
        assertEquals("[pause false, resume true, ready true, GLThread]", heard.toString());

        // The one nativeOnPause so far came from app.pause; a fresh renderer's pause before
        // onSurfaceCreated adds none, and after it exactly one.
        CoreRenderer renderer = new CoreRenderer();
        renderer.handleOnPause();
        assertEquals(1, Engine.calls("nativeOnPause").size());
        renderer.onSurfaceCreated(null, null);
        renderer.handleOnPause();
        assertEquals(2, Engine.calls("nativeOnPause").size());
    }
}
