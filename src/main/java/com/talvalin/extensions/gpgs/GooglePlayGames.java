/*
 * Signs a player in to Google Play Games and then loads, saves and deletes cloud save snapshots
 * through the SnapshotCoordinator singleton. initialize must run first to build the sign-in
 * client. A successful sign-in, from the silent task or from onSignInIntent, creates the snapshots
 * client, and isSignedIn reports whether that client exists. Each load, save and remove first
 * waits until the coordinator has closed earlier use of the same name, then opens the snapshot,
 * creating it if absent. Conflicts are then resolved recursively through the given conflict
 * processor before the data is read, written or deleted. Results reach the caller through the
 * sign-in, load and save listener callbacks, and failures are shown as alert dialogs by showError.
 */
package com.talvalin.extensions.gpgs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.talvalin.extensions.R;
import com.talvalin.extensions.gameservices.IGameServiceClient;
import com.talvalin.extensions.gameservices.ISnapshotConflictProcessor;
import com.talvalin.extensions.gameservices.gamestate.ASignInListener;
import com.talvalin.extensions.gameservices.gamestate.ILoadGameStateResponseListener;
import com.talvalin.extensions.gameservices.gamestate.ISaveGameStateResponseListener;
import com.talvalin.extensions.gpgs.utils.BaseGameUtils;

import java.io.IOException;

import sg.CoreHelper;

public class GooglePlayGames implements IGameServiceClient {

    /**
     * Request codes passed to startActivityForResult, so the activity's result handler can tell
     * the sign-in screen and the saved-games screen apart.
     */
    public static final int RC_SIGN_IN = 9001;
    public static final int RC_LIST_SAVED_GAMES = 9002;
    public static final int RC_SELECT_SNAPSHOT = 9003;

    /**
     * Non-null once initialize has run, which is how initialize rejects a second call and signIn
     * rejects a call made too early.
     */
    protected GoogleSignInClient signInClient;
    /**
     * Last account passed to handleSignInAccount, compared by reference to spot a repeated sign-in
     * with the same account object.
     */
    protected GoogleSignInAccount account = null;
    /**
     * Non-null only between a successful sign-in and a sign-out or sign-in failure; every snapshot
     * call passes it to the coordinator.
     */
    protected SnapshotsClient snapshotsClient;

    protected ASignInListener signInListener;
    /**
     * Shared by loadGameState and removeGameState; while it is non-null, neither method shows a
     * second dialog.
     */
    protected Dialog progressDialog;
    protected int connectionState;
    /**
     * Set when signIn launches the sign-in screen and cleared by whichever sign-in, failure or
     * sign-out handler runs next.
     */
    protected boolean connecting;
    protected boolean requestDriveScope;

    /**
     * Throws if called twice or before CoreHelper holds an activity. The Drive app-folder scope is
     * requested only when asked for. The method returns this so calls can be chained.
     */
    @Override
    public GooglePlayGames initialize(Activity activity, ASignInListener signInListener, boolean requestDriveScope) {
        if (signInClient != null) {
            throw new IllegalStateException("Already Initialized");
        }

        if (CoreHelper.getActivity() == null) {
            throw new IllegalStateException("CoreActivity is not Initialized");
        }

        // A null listener keeps any listener already stored. The handlers call signInListener
        // directly, so a listener must be set before any sign-in completes.
        if (signInListener != null) {
            this.signInListener = signInListener;
        }

        connectionState = 4;
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
            .requestEmail();

        this.requestDriveScope = requestDriveScope;
        if (this.requestDriveScope) {
            builder.requestScopes(Drive.SCOPE_APPFOLDER);
        }

        signInClient = GoogleSignIn.getClient(activity, builder.build());

        return this;
    }

    /**
     * getResult(ApiException.class) rethrows a failed sign-in as ApiException, which routes the
     * outcome to handleSignInFailure instead of handleSignInAccount.
     */
    @Override
    public void onSignInIntent(Intent intent) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            handleSignInAccount(account);
        }
        catch (ApiException apiException) {
            String message = apiException.getMessage();
            if (message == null || message.isEmpty()) {
                message = CoreHelper.getActivity().getString(R.string.signin_other_error);
            }

            handleSignInFailure();
        }
    }

    @Override
    public void onSelectSnapshotIntent(Intent resultData, final ISnapshotConflictProcessor conflictProcessor, final ILoadGameStateResponseListener listener) {
        Log.i("talvalin", "Select a snapshot!");
    }

    @Override
    public void onListSavedGamesIntent(Intent intent, final ISnapshotConflictProcessor conflictProcessor, final ILoadGameStateResponseListener listener) {
        Log.i("talvalin", "List saved games");
        // A null intent, or one without the selected snapshot's metadata extra, starts no load.
        if (intent != null) {
            if (intent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
                // Load a snapshot.
                SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);

                loadGameState(snapshotMetadata.getUniqueName(), conflictProcessor, listener);
            }
        }
    }

    /**
     * The reference check means a repeated result carrying the same account object only clears
     * connecting; the snapshots client is not rebuilt and the listener is not notified again.
     */
    private void handleSignInAccount(GoogleSignInAccount googleSignInAccount) {
        connecting = false;
        if (account != googleSignInAccount) {
            account = googleSignInAccount;
            snapshotsClient = Games.getSnapshotsClient(CoreHelper.getActivity(), googleSignInAccount);
            signInListener.onSignInSucceeded();
        }
    }

    private void handleSignOut() {
        connecting = false;
        // Clearing the snapshots client is what makes isSignedIn return false.
        snapshotsClient = null;
        signInListener.onSignOutSucceeded();
    }

    private void handleSignInFailure() {
        connecting = false;
        snapshotsClient = null;
        signInListener.onSignInFailed();
    }

    @Override
    public void signIn() {
        if (signInClient == null) {
            throw new IllegalStateException("Should be initialized first");
        }

        // When already signed in, no screen is shown and connecting is left unchanged.
        if (!isSignedIn()) {
            connecting = true;
            CoreHelper.getActivity().startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    @Override
    public void signInSilently() {
        Log.i("talvalin", "signInSilently()");

        // Tries to sign in without showing any UI. Because the listener is bound to the activity,
        // the callback runs on the main thread and is dropped if the activity stops first.
        signInClient.silentSignIn().addOnCompleteListener(CoreHelper.getActivity(), new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    Log.i("talvalin", "signInSilently(): success");
                    handleSignInAccount(task.getResult());
                }
                else {
                    Log.i("talvalin", "signInSilently(): failure", task.getException());
                    handleSignInFailure();
                }
            }
        });
    }

    @Override
    public void signOut() {
        Log.i("talvalin", "signOut()");

        // On failure the snapshots client is kept, so isSignedIn still returns true.
        signInClient.signOut().addOnCompleteListener(CoreHelper.getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.i("talvalin", "signOut(): success");
                    handleSignOut();
                }
                else {
                    signInListener.onSignOutFailed();
                    showError(task.getException(), "signOut() failed!");
                }
            }
        });
    }

    @Override
    public boolean isSignedIn() {
        // Signed-in state comes from the snapshots client, not from the account field, which a
        // sign-out leaves set.
        return snapshotsClient != null;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Chains four steps: wait and open (creating if absent), resolve conflicts starting at retry
     * count 0, read the bytes and hand them to the listener, then discard and close. Every path
     * that reaches the listener gives it a byte array, and a zero-length array means there is
     * nothing usable.
     */
    @Override
    public void loadGameState(final String snapshotName, final ISnapshotConflictProcessor conflictProcessor, final ILoadGameStateResponseListener listener) {
        if (progressDialog == null) {
            progressDialog = BaseGameUtils.showProgressDialog(CoreHelper.getActivity(), CoreHelper.getActivity().getString(R.string.loading_from_cloud));
        }
        // Opening the snapshot.
        waitAndOpenSnapshot(snapshotName).addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> snapshotDataOrConflict) {
                // Passes the open result through conflict resolution, which yields an
                // already-completed task when there is no conflict.
                Task<Snapshot> snapshotTask = resolveOpenedSnapshot(snapshotDataOrConflict, conflictProcessor, 0);

                snapshotTask.addOnSuccessListener(new OnSuccessListener<Snapshot>() {
                    @Override
                    public void onSuccess(final Snapshot snapshot) {
                        dismissProgressDialog();

                        try {
                            byte[] data = snapshot.getSnapshotContents().readFully();

                            // A snapshot named "snapshotTemp", or one whose data is not valid, is
                            // delivered as a zero-length array in place of its contents.
                            if (snapshot.getMetadata().getUniqueName().equals("snapshotTemp")) {
                                data = new byte[0];
                            }
                            else if (!snapshot.isDataValid()) {
                                data = new byte[0];
                            }

                            // The close below runs after the try and catch, so the snapshot is
                            // discarded and closed whether the read succeeded or threw.
                            listener.onGameStateLoaded(data);
                        }
                        catch (IOException e) {
                            Log.e("talvalin", "Error while reading snapshot contents: " + e.getMessage());
                            listener.onGameStateLoaded(new byte[0]);
                        }

                        // closing file discarding any modifications, once it has been read
                        SnapshotCoordinator.getInstance().discardAndClose(snapshotsClient, snapshot).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                showError(e, "There was a problem discarding the snapshot!");
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("talvalin", "Failed to process Snapshot opening result");
                        loadFailed(listener);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Reached when the wait or the open fails; openSnapshot has already shown an error
                // dialog for that failure.
                loadFailed(listener);
            }
        });
    }

    /**
     * A load that can't open or resolve the snapshot ends its progress dialog and, as for invalid
     * data, gives the listener a zero-length array.
     */
    private void loadFailed(ILoadGameStateResponseListener listener) {
        dismissProgressDialog();
        listener.onGameStateLoaded(new byte[0]);
    }

    /**
     * The field is reset only when the dialog was still showing, so a later load or remove can
     * show a fresh dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Unlike a load, a save shows no progress dialog. The listener gets true with "Snapshot saved"
     * when the commit succeeds, or false with the exception message when the open or the commit
     * fails.
     */
    @Override
    public void saveGameState(final String snapshotName, final byte[] data, final long timestamp,
                              final String description, final Bitmap coverImage, final ISnapshotConflictProcessor conflictProcessor, final ISaveGameStateResponseListener listener) {
        Log.i("talvalin", "IS CLOSED " + snapshotName + " " + SnapshotCoordinator.getInstance().isAlreadyClosing(snapshotName));

        // A complete listener is used here, not a success listener, so a failed open is reported
        // to the listener through getResult below.
        waitAndOpenSnapshot(snapshotName).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(final Task<SnapshotsClient.DataOrConflict<Snapshot>> task1) {
                Task<Snapshot> task2;

                // getResult throws RuntimeExecutionException when the open task failed. In that
                // case nothing is saved and the listener gets the failure.
                try {
                    task2 = resolveOpenedSnapshot(task1.getResult(), conflictProcessor, 0);

                    task2.addOnSuccessListener(new OnSuccessListener<Snapshot>() {
                        @Override
                        public void onSuccess(final Snapshot snapshot) {
                            if (snapshot != null) {
                                Log.i("talvalin", "Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());

                                // Writes the data and metadata, then commits and closes the
                                // snapshot in a single coordinator call.
                                Task<SnapshotMetadata> task3 = commitSnapshot(snapshot, data, timestamp, description, coverImage);

                                task3.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                    @Override
                                    public void onComplete(Task<SnapshotMetadata> task4) {
                                        if (task4.isSuccessful()) {
                                            Log.i("talvalin", "Snapshot saved");
                                            // task4.isSuccessful() is always true on this branch
                                            // and always false on the other one.
                                            listener.onGameStateSaved(task4.isSuccessful(), "Snapshot saved");
                                        }
                                        else {
                                            listener.onGameStateSaved(task4.isSuccessful(), task4.getException().getMessage());
                                            showError(task4.getException(), CoreHelper.getActivity().getString(R.string.write_snapshot_error));
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                catch (RuntimeExecutionException e) {
                    Log.i("talvalin", "FAILDE TO SAVE, CAN'T TAKE THE RESULT " + e.getCause());
                    // The open's failure arrives wrapped, so the cause's message is what the
                    // listener receives.
                    listener.onGameStateSaved(false, e.getCause().getMessage());
                }
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only logs; the complete listener above has already handled this failure.
                Log.i("talvalin", "FAILED TO SAVE " + e.getMessage());
            }
        });
    }

    /**
     * Opening creates the snapshot if it does not exist, so a missing name is created and then
     * deleted.
     */
    @Override
    public void removeGameState(final String snapshotName, final ISnapshotConflictProcessor conflictProcessor) {
        if (progressDialog == null) {
            progressDialog = BaseGameUtils.showProgressDialog(CoreHelper.getActivity(), CoreHelper.getActivity().getString(R.string.loading_from_cloud));
        }

        // A failed open never reaches the delete: it only ends the progress dialog, and the
        // open's own failure listener shows the error.
        waitAndOpenSnapshot(snapshotName).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task1) {
                if (!task1.isSuccessful()) {
                    dismissProgressDialog();
                    return;
                }
                // Conflicts are resolved first, so the delete targets the resolved snapshot's
                // metadata.
                resolveOpenedSnapshot(task1.getResult(), conflictProcessor, 0).addOnSuccessListener(new OnSuccessListener<Snapshot>() {
                    @Override
                    public void onSuccess(Snapshot snapshot) {
                        if (snapshot != null) {
                            deleteSnapshot(snapshot.getMetadata());
                        }
                    }
                });
            }
        });
    }

    /**
     * The progress dialog opened by removeGameState is dismissed when the delete ends. A failure is
     * also shown as an error.
     */
    private void deleteSnapshot(final SnapshotMetadata toDelete) {
        Log.i("talvalin", "Removing snapshot: " + toDelete.getUniqueName());

        SnapshotCoordinator.getInstance().delete(snapshotsClient, toDelete)
            .addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String removedName) {
                    dismissProgressDialog();
                }
            }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("talvalin", "Failed to process Snapshot opening result");
                dismissProgressDialog();
                showError(e, "There was a problem deleting the snapshot!");
            }
        });
    }


    /**
     * Without a conflict, returns an already-completed task holding the opened snapshot. With a
     * conflict, the processor merges the two versions, the coordinator resolves the conflict with
     * the merged snapshot, and the method calls itself on that result with retry_count plus one.
     * For example, starting at 0, calls 0 to 49 may recurse; the call at 50 still sends its
     * resolveConflict request and then fails with "Could not resolve snapshot conflicts", whatever
     * that request returned.
     */
    private Task<Snapshot> resolveOpenedSnapshot(SnapshotsClient.DataOrConflict<Snapshot> snapshotdata,
                                                 final ISnapshotConflictProcessor conflictProcessor, final int retry_count) {
        if (!snapshotdata.isConflict()) {
            TaskCompletionSource<Snapshot> source = new TaskCompletionSource<Snapshot>();
            source.setResult(snapshotdata.getData());
            return source.getTask();
        }

        // There was a conflict.
        SnapshotsClient.SnapshotConflict conflict = snapshotdata.getConflict();
        final Snapshot snapshot = conflict.getSnapshot();
        final Snapshot conflictSnapshot = conflict.getConflictingSnapshot();
        String conflictId = conflict.getConflictId();

        // Obtain a merged Snapshot object.
        final Snapshot mergedSnapshot = ((IGoogleConflictProcessor) conflictProcessor).merge(snapshot, conflictSnapshot, conflict.getConflictId());
        final SnapshotMetadata metadata = mergedSnapshot.getMetadata();

        // The fallback name is used only in the log line below.
        String snapshotName = metadata.getUniqueName();
        if (snapshotName == null) {
            snapshotName = "snapshotTemp";
        }

        Log.i("talvalin", "CONFLICT SNAPSHOT NAME: " + snapshotName);
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task = SnapshotCoordinator.getInstance().resolveConflict(snapshotsClient, conflictId, mergedSnapshot);

        // Resolve the conflict and retry with the result, giving up after 50 attempts.
        Task<Snapshot> resolve = task.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
            @Override
            public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {

                Log.i("talvalin", "retry_count" + retry_count);
                if (retry_count < 50) {
                    // getResult throws if resolveConflict failed, which makes the returned task
                    // fail with that error.
                    return resolveOpenedSnapshot(task.getResult(), conflictProcessor, retry_count + 1);
                }
                else {
                    throw new Exception("Could not resolve snapshot conflicts");
                }
            }
        });

        // Runs after resolution succeeds or fails, and closes the merged snapshot if its contents
        // are still open. The method returns resolve, not this chain, so callers do not wait for
        // the close.
        resolve.continueWithTask(new Continuation<Snapshot, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Snapshot> task) throws Exception {
                if (mergedSnapshot.getSnapshotContents() != null && !mergedSnapshot.getSnapshotContents().isClosed()) {
                    // closing file discarding any modifications
                    Log.i("talvalin", "CLOSING SNAPSHOT: " + metadata.getUniqueName());
                    return SnapshotCoordinator.getInstance().discardAndClose(snapshotsClient, mergedSnapshot)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                showError(e, "There was a problem discarding the snapshot!");
                            }
                        });
                }

                return null;
            }
        });

        return resolve;
    }

    /**
     * Needs a signed-in client. On success it opens the saved-games screen, tagging its result
     * RC_LIST_SAVED_GAMES.
     */
    public void showSnapshots(String title, boolean allowAddButton, boolean allowDeleteButton, int maxSnapshots) {

        Task<Intent> intentTask = SnapshotCoordinator.getInstance().getSelectSnapshotIntent(snapshotsClient, title, allowAddButton, allowDeleteButton, maxSnapshots);
        intentTask.addOnCompleteListener(new OnCompleteListener<Intent>() {
            @Override
            public void onComplete(Task<Intent> intentTask) {
                if (intentTask.isSuccessful()) {
                    CoreHelper.getActivity().startActivityForResult(intentTask.getResult(), RC_LIST_SAVED_GAMES);
                }
                else {
                    showError(intentTask.getException(), CoreHelper.getActivity().getString(R.string.show_snapshots_error));
                }
            }
        });
    }

    /**
     * The bytes replace the snapshot's contents. The caller's timestamp is stored as the progress
     * value, and the cover image is set only when one is given.
     */
    private Task<SnapshotMetadata> commitSnapshot(Snapshot snapshot, byte[] bytes, long timestamp, String description, Bitmap cover) {
        snapshot.getSnapshotContents().writeBytes(bytes);

        SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder().setDescription(description).setProgressValue(timestamp);
        if (cover != null) {
            builder.setCoverImage(cover);
        }
        SnapshotMetadataChange metadataChange = builder.build();

        // Commit the operation
        return SnapshotCoordinator.getInstance().commitAndClose(snapshotsClient, snapshot, metadataChange);
    }

    /**
     * Always opens with create-if-not-found, so loading an unknown name creates a new snapshot and
     * yields its empty contents.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitAndOpenSnapshot(String filename) {
        return openSnapshot(filename, true);
    }

    /**
     * Waits for the coordinator to finish closing this name before opening it. continueWithTask
     * runs its continuation whether the wait succeeded or failed, so the open still runs after a
     * failed wait, which has already shown an error.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> openSnapshot(final String filename, final boolean createIfNotFound) {
        // waiting SnapshotCoordinator close snapshot before open new one
        return SnapshotCoordinator.getInstance().waitForClosed(filename).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                showError(e, "There was a problem waiting for the file to close!");
            }
        }).continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
            @Override
            public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<Result> task) throws Exception {
                return SnapshotCoordinator.getInstance().open(snapshotsClient, filename, createIfNotFound).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception error) {
                        showError(error, CoreHelper.getActivity().getString(R.string.error_opening_filename));
                    }
                });
            }
        });
    }

    /**
     * The status stays 0 unless the exception is an ApiException. An alert is always shown, and
     * statuses 26570, 26572 and 26575 also produce a toast with the matching message.
     */
    private void showError(Exception exception, String details) {
        int status = 0;

        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            status = apiException.getStatusCode();
        }

        String message = CoreHelper.getActivity().getString(R.string.status_exception_error, details, status, exception);

        new AlertDialog.Builder(CoreHelper.getActivity()).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
        if (status == 26570) {
            Log.i("talvalin", "Error: Snapshot not found");
            Toast.makeText(CoreHelper.getActivity().getBaseContext(), "Error: Snapshot not found", Toast.LENGTH_SHORT).show();
        }
        else if (status == 26572) {
            Log.i("talvalin", "Error: Snapshot contents unavailable");
            Toast.makeText(CoreHelper.getActivity().getBaseContext(), "Error: Snapshot contents unavailable", Toast.LENGTH_SHORT).show();
        }
        else if (status == 26575) {
            Log.i("talvalin", "Error: Snapshot folder unavailable");
            Toast.makeText(CoreHelper.getActivity().getBaseContext(), "Error: Snapshot folder unavailable.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void pauseSession() {

    }
}
