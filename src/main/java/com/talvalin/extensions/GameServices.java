/*
 * Static facade through which native code drives Google Play Games sign-in and saved games. setup
 * must run first. It creates one GooglePlayGames client, registers one activity-result listener
 * that routes sign-in and saved-games-list results back to that client, installs
 * GoogleConflictResolver, and initializes the client with a listener that forwards sign-in and
 * sign-out outcomes to native code. The action methods post their work to the UI thread, and
 * results come back through the private native methods.
 */
package com.talvalin.extensions;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talvalin.extensions.gameservices.gamestate.ASignInListener;
import com.talvalin.extensions.gameservices.gamestate.ILoadGameStateResponseListener;
import com.talvalin.extensions.gameservices.gamestate.ISaveGameStateResponseListener;
import com.talvalin.extensions.gpgs.GooglePlayGames;
import com.talvalin.extensions.gpgs.IGoogleConflictProcessor;

import sg.CoreHelper;

public class GameServices
{

    /**
     * Passed to every load and save and to the saved-games list handler; it picks the snapshot to
     * keep when two copies conflict.
     */
    private static IGoogleConflictProcessor conflictProcessor;
    /**
     * Null until setup. isSignedIn and isConnecting use it directly on the caller's thread, so
     * they too need setup to have run.
     */
    private static GooglePlayGames gamesClient;

    private static native void signInSucceeded();
    private static native void signInFailed();
    private static native void signOutSucceeded();
    private static native void signOutFailed();
    private static native void gameStateLoaded(byte[] data);
    private static native void gameStateSaved(boolean succeed, String snapshotName);

    static void notifySignInSucceeded()
    {
        signInSucceeded();
    }

    static void notifySignOutSucceeded()
    {
        signOutSucceeded();
    }



    static public void setup()
    {
        // The null check means the activity-result listener is registered only once even if setup
        // is called again, while initialize below runs on every call.
        if (gamesClient == null)
        {
            gamesClient = new GooglePlayGames();

            CoreHelper.addOnActivityResultListener (new PreferenceManager.OnActivityResultListener() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data)
                {
                    // sign-in result
                    if (requestCode == GooglePlayGames.RC_SIGN_IN) {
                        gamesClient.onSignInIntent(data);
                        return true;
                    }
                    else
                    // saved games list result
                    if (requestCode == GooglePlayGames.RC_LIST_SAVED_GAMES) {
                        gamesClient.onListSavedGamesIntent(data, conflictProcessor, new ILoadGameStateResponseListener() {
                            @Override
                            public void onGameStateLoaded(byte[] data)
                            {
                                gameStateLoaded(data);
                                Log.i("talvalin", "Snapshot loaded.");
                            }
                        });
                        return true;

                    }
                    return false;
                }
            });
        }

        if (conflictProcessor == null)
        {
            conflictProcessor = new GoogleConflictResolver();
        }


        Log.i("talvalin", "initialize.");
        // The listener created here is how signIn, signInSilently and signOut report back; those
        // methods themselves return nothing.
        gamesClient.initialize(CoreHelper.getActivity(), new ASignInListener() {
            @Override
            public void onSignInSucceeded() {
                Log.i("talvalin", "onSignInSucceeded.");
                GameServices.notifySignInSucceeded();
            }

            @Override
            public void onSignInFailed() {
                Log.i("talvalin", "onSignInFailed.");
                GameServices.signInFailed();
            }

            @Override
            public void onSignOutSucceeded() {
                Log.i("talvalin", "onSignOutSuccess.");
                GameServices.notifySignOutSucceeded();
            }

            @Override
            public void onSignOutFailed() {
                Log.i("talvalin", "onSignOutFailed.");
                GameServices.signOutFailed();
            }
        }, true);
    }

    public static void signIn()
    {
        CoreHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("talvalin", "signIn.");
                gamesClient.signIn();
            }
        });
    }

    public static void signInSilently()
    {
        CoreHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gamesClient.signInSilently();
            }
        });
    }

    public static void signOut()
    {
        CoreHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gamesClient.signOut();
            }
        });
    }

    public static void loadGameState(final String snapshotName)
    {
        CoreHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            // The loaded bytes reach native code through gameStateLoaded; a conflict is settled by
            // conflictProcessor first.
            gamesClient.loadGameState(snapshotName, conflictProcessor, new ILoadGameStateResponseListener() {
                @Override
                public void onGameStateLoaded(byte[] data)
                {
                    Log.i("talvalin", "Snapshot loaded.");
                    gameStateLoaded(data);
                }
            });
            }
        });
    }

    public static void saveGameState(final String snapshotName,
                                     final byte[] data,
                                     final long progress,
                                     final String description)
    {
        Log.i("talvalin", snapshotName + " " + progress + " " + description);
        CoreHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            gamesClient.saveGameState(snapshotName,
                    data,
                    progress,
                    description,
                    null,
                    conflictProcessor,
                    new ISaveGameStateResponseListener()
                    {
                        @Override
                        public void onGameStateSaved(boolean succeed, String snapshotName)
                        {
                            // Passes the success flag and the snapshot name, so native code can
                            // tell which save finished.
                            gameStateSaved(succeed, snapshotName);
                        }
                    });
            }
        });
    }

    public static void showSnapshots(final String title,
            final boolean allowAddButton,
            final boolean allowDelete,
            final int maxSnapshots)
    {
        CoreHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gamesClient.showSnapshots(title, allowAddButton, allowDelete, maxSnapshots);
            }
        });
    }

    public static boolean isSignedIn()
    {
        // Synchronous query on the calling thread, unlike the action methods.
        return gamesClient.isSignedIn();
    }

    public static boolean isConnecting()
    {
        return gamesClient.isConnecting();
    }

}
