/*
 * Robolectric tests for the tech-support chat screen. open launches the host, calls
 * ExtTechSupport.show on the GL thread, and builds TechSupportActivity from the intent the
 * launcher started. Later show calls carrying JSON update that screen instead of starting another.
 * Rows are checked through the list adapter, and text sent with the send button must reach the
 * engine on the GL thread. While resumed, the screen ticks the engine once a second.
 */
package com.talvalin.techsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalin.extensions.ExtTechSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import engine.Engine;
import engine.Host;

@RunWith(RobolectricTestRunner.class)
public class TechSupportTest {
    private Activity launcher;
    private ActivityController<TechSupportActivity> screen;

    private TechSupportActivity open(String messages) {
        launcher = Host.launch().get();
        Host.onGLThread(() -> ExtTechSupport.show(messages));
        screen = Robolectric.buildActivity(TechSupportActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        return screen.get();
    }

    /**
     * Title of the newest dialog, which must be an AlertDialog or the cast throws.
     */
    private static CharSequence title() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle();
    }

    /**
     * Renders row pos and checks its title, text and date views, icon resource and background
     * colour; texts needs at least three entries.
     */
    private static void row(ListView list, int pos, int icon, int color, String... texts) {
        View v = list.getAdapter().getView(pos, null, list);
        int[] ids = {R.id.title, R.id.text, R.id.date};
        for (int i = 0; i < 3; i++) {
            assertEquals(texts[i], ((TextView) v.findViewById(ids[i])).getText().toString());
        }
        assertEquals(icon, shadowOf(((ImageView) v.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals(color, ((ColorDrawable) v.getBackground()).getColor());
    }

    /**
     * Settles first so ticks already posted are counted.
     */
    private static int ticks() {
        Host.settle();
        return Engine.calls("nativeTick").size();
    }

    @Test
    public void showListsTheThreadAndSendSendsTheTextOnTheGLThread() {
        // An empty message string leaves the connecting dialog up. A second empty show changes
        // nothing, and the JSON with a result array fills the list and dismisses the dialog
        // without starting another screen. User 0 becomes the grey inbound "Tech Support" row, and
        // user 9 becomes the white outbound "You" row.
        TechSupportActivity a = open("");
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertEquals("Establishing connection", title());
        Host.onGLThread(() -> ExtTechSupport.show(""));
        Host.onGLThread(() -> ExtTechSupport.show("{\"result\":[{\"id\":1,\"user\":0,\"text\":\"Hello\",\"date\":\"10:00\"},"
                + "{\"id\":2,\"user\":9,\"text\":\"Hi\",\"date\":\"10:01\"}]}"));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(connecting.isShowing());
        ListView list = a.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        row(list, 0, R.drawable.techsupport_inbound, 0xffcccccc, "Tech Support", "Hello", "10:00");
        row(list, 1, R.drawable.techsupport_outbound, 0xffffffff, "You", "Hi", "10:01");

        ((EditText) a.findViewById(R.id.editText)).setText("Help");
        // Sending Help reports it once on the GL thread and shows the sending dialog; onError then
        // replaces it with the server-unavailable message.
        a.findViewById(R.id.fab).performClick();
        Host.settle();
        List<Engine.Call> sent = Engine.calls("onMessageComposedNative");
        assertEquals(1, sent.size());
        assertEquals("Help", sent.get(0).args[0]);
        assertTrue(sent.get(0).thread.startsWith("GLThread"));
        assertEquals("Sending message", title());
        Host.onGLThread(ExtTechSupport::onError);
        assertEquals("Server unavailable. Please, try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void blankInputSendsNothingAndErrorsNeedAProgressDialog() {
        // "{}" has no result array, so the empty-thread label shows. Clicking send with the
        // initial text and then with an empty one sends nothing. Without a sending dialog, onError
        // shows no dialog at all.
        TechSupportActivity a = open("{}");
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyThreadLabel).getVisibility());
        View send = a.findViewById(R.id.fab);
        send.performClick();
        ((EditText) a.findViewById(R.id.editText)).setText("");
        send.performClick();
        Host.onGLThread(ExtTechSupport::onError);
        Host.settle();
        assertTrue(Engine.calls("onMessageComposedNative").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());

        Host.onGLThread(ExtTechSupport::showDialog);
        assertEquals("New message received.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void theEngineIsTickedEverySecondOnlyWhileResumedAndAResumedScreenIsReused() {
        open("{}");
        // Counting starts after opening; three seconds of looper time add exactly three ticks
        // while resumed, and none while paused.
        int n = ticks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(n + 3, ticks());
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(n + 3, ticks());
        // Once resumed again, show reuses the open screen and the launcher starts nothing.
        screen.resume();
        Host.onGLThread(() -> ExtTechSupport.show("{}"));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void aScreenOpenedBeforeAnyDelegateDoesNotTick() {
        // A screen built directly, without show ever being called, must not tick the engine.
        Host.launch();
        Robolectric.buildActivity(TechSupportActivity.class).setup();
        assertEquals(0, ticks());
    }
}
