/*
 * Defines the operations a game-service backend offers: sign-in and sign-out reported through an
 * ASignInListener, handling of the results of its sign-in and saved-game intents, and loading,
 * saving and removing saved games by name. Conflicts between saved versions are settled by the
 * processor passed with each call, and outcomes reach the load and save listeners.
 */
package com.talvalin.extensions.gameservices;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.talvalin.extensions.gameservices.gamestate.ASignInListener;
import com.talvalin.extensions.gameservices.gamestate.ILoadGameStateResponseListener;
import com.talvalin.extensions.gameservices.gamestate.ISaveGameStateResponseListener;

public interface IGameServiceClient {

    IGameServiceClient initialize(Activity activity, ASignInListener signInListener, boolean requestDriveScope);

    void onSignInIntent(Intent intent);

    void onSelectSnapshotIntent(Intent resultData, ISnapshotConflictProcessor conflictProcessor, ILoadGameStateResponseListener listener);

    void onListSavedGamesIntent(Intent intent, ISnapshotConflictProcessor conflictProcessor, ILoadGameStateResponseListener listener);

    void signIn();

    void signInSilently();

    void signOut();

    boolean isSignedIn();

    boolean isConnecting();

    void loadGameState(String snapshotName, ISnapshotConflictProcessor conflictProcessor, ILoadGameStateResponseListener listener);

    void saveGameState(String snapshotName, byte[] data, long timestamp, String description, Bitmap coverImage,
                       ISnapshotConflictProcessor conflictProcessor, ISaveGameStateResponseListener listener);

    void removeGameState(String snapshotName, ISnapshotConflictProcessor conflictProcessor);

    void pauseSession();
}
