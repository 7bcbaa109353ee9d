/*
 * Robolectric tests for the Play Games wrapper GameServices, each call made on the GL thread as
 * the engine would make it. setUp launches the host and runs setup there before every test.
 * Interactive sign-in is an activity started for result with code 9001, and the snapshot picker
 * uses code 9002. Answers go back through receiveResult followed by a main-looper idle. Results
 * are read from engine callbacks such as gameStateLoaded. Some tests reach the private gamesClient
 * and its progressDialog field by reflection.
 */
package com.talvalin.extensions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.talvalin.extensions.gpgs.GooglePlayGames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import engine.Engine;
import engine.Host;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    private ShadowActivity activity;

    @Before
    public void setUp() {
        activity = shadowOf(Host.launch().get());
        Host.onGLThread(GameServices::setup);
    }

    /**
     * Runs the call on the GL thread, then requires the next activity started for a result to
     * carry this request code; if nothing was started, reading requestCode throws.
     */
    private Intent start(int requestCode, Runnable call) {
        Host.onGLThread(call);
        ShadowActivity.IntentForResult next = activity.getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /**
     * Every answer is RESULT_OK; a null data intent is how a failed sign-in is modelled in the
     * first test.
     */
    private void answer(Intent started, Intent data) {
        activity.receiveResult(started, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Completes an interactive sign-in by answering with an account email extra, which later
     * conflict plants use as the account key.
     */
    private void signIn() {
        answer(start(9001, GameServices::signIn), new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_EMAIL, "a@b.c"));
    }

    private List<SnapshotMetadata> saves(Intent list) {
        return list.getParcelableArrayListExtra(SnapshotsClient.EXTRA_SNAPSHOTS);
    }

    private Intent showSnapshots() {
        return start(9002, () -> GameServices.showSnapshots("Saves", true, true, 5));
    }

    /**
     * Decodes the newest gameStateLoaded byte array with the default charset; it throws if no load
     * has been reported yet.
     */
    private String lastLoaded() {
        List<Engine.Call> loaded = Engine.calls("gameStateLoaded");
        return new String((byte[]) loaded.get(loaded.size() - 1).args[0]);
    }

    @Test
    public void signsInSilentlyOnlyAfterSignInAndSignsOut() {
        // A silent sign-in before any interactive one fails, and the interactive one answered
        // without data fails too, hence two signInFailed.
        Host.onGLThread(GameServices::signInSilently);
        answer(start(9001, GameServices::signIn), null);
        assertEquals(2, Engine.calls("signInFailed").size());
        assertFalse(GameServices.isSignedIn());

        signIn();
        // Once signed in, neither silent nor interactive sign-in opens a screen or raises another
        // callback, and exactly one success was reported.
        Host.onGLThread(GameServices::signInSilently);
        Host.onGLThread(GameServices::signIn);
        assertNull(activity.getNextStartedActivityForResult());
        assertEquals(1, Engine.calls("signInSucceeded").size());
        assertEquals(2, Engine.calls("signInFailed").size());
        assertTrue(GameServices.isSignedIn());

        Host.onGLThread(GameServices::signOut);
        assertEquals(1, Engine.calls("signOutSucceeded").size());
        assertFalse(GameServices.isSignedIn());
    }

    @Test
    public void aLoadRightAfterASaveGetsTheSavedBytesAndAnUnknownNameLoadsEmpty() {
        signIn();
        // Save and load run in the same GL-thread task, so the load must already see the bytes
        // just saved; a name never saved loads as empty bytes rather than raising no callback.
        Host.onGLThread(() -> {
            GameServices.saveGameState("slot1", "state".getBytes(), 7, "desc");
            GameServices.loadGameState("slot1");
        });
        assertEquals("[gameStateSaved(true, Snapshot saved)]", Engine.calls("gameStateSaved").toString());
        assertEquals("state", lastLoaded());
        Host.onGLThread(() -> GameServices.loadGameState("none"));
        assertEquals("", lastLoaded());
    }

    @Test
    public void aLoadOrRemoveThatCannotOpenTheSaveEndsItsProgressAndTheLoadGetsNoData() {
        // The client is read before any sign-in, so load and remove both fail to open the save.
        GooglePlayGames games = ReflectionHelpers.getStaticField(GameServices.class, "gamesClient");
        // Not signed in, so there is no snapshots client and the open fails.
        Host.onGLThread(() -> GameServices.loadGameState("slot1"));
        assertEquals("", lastLoaded());
        // The failed load must leave no progress dialog, and so must the failed remove once the
        // main looper has run its posted work.
        assertNull(ReflectionHelpers.getField(games, "progressDialog"));
        games.removeGameState("slot1", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(games, "progressDialog"));
    }

    @Test
    public void aConflictLoadsTheHigherProgressThenTheLaterChange() {
        signIn();
        // Each row gives the remote copy's progress and change value against a local save with
        // progress 5. Progress 7 beats 5, so remote wins. At an equal 5, the later change wins:
        // Long.MAX_VALUE gives remote and 0 gives local. Progress 3 loses even with the latest
        // change.
        long[][] remote = {{7, 0}, {5, Long.MAX_VALUE}, {5, 0}, {3, Long.MAX_VALUE}};
        String[] wins = {"remote", "remote", "local", "local"};
        for (int i = 0; i < wins.length; i++) {
            String slot = "s" + i;
            Host.onGLThread(() -> GameServices.saveGameState(slot, "local".getBytes(), 5, ""));
            SnapshotsClient.plantConflict("a@b.c", slot, "remote".getBytes(), remote[i][0], remote[i][1]);
            Host.onGLThread(() -> GameServices.loadGameState(slot));
            // The slot name is the failure message, so a failing case names its row.
            assertEquals(slot, wins[i], lastLoaded());
        }
    }

    @Test
    public void aPickedSaveLoadsAndARemovedSaveLeavesTheServer() {
        signIn();
        Host.onGLThread(() -> GameServices.saveGameState("slot1", "state".getBytes(), 7, "desc"));
        // The picker lists the saved slot with progress 7. A reply without snapshot metadata loads
        // nothing, and one carrying the picked metadata loads its bytes.
        Intent list = showSnapshots();
        SnapshotMetadata save = saves(list).get(0);
        assertEquals(7, save.getProgressValue());
        answer(list, new Intent());
        assertTrue(Engine.calls("gameStateLoaded").isEmpty());
        answer(list, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, save));
        assertEquals("state", lastLoaded());

        // Removal goes straight through the client with a null second argument; after the main
        // looper runs, the picker must list no saves.
        GooglePlayGames games = ReflectionHelpers.getStaticField(GameServices.class, "gamesClient");
        games.removeGameState("slot1", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saves(showSnapshots()).isEmpty());
    }
}
