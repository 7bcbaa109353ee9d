/*
 * Connects native code to the TechSupportActivity chat screen. show stores the message text, which
 * the activity reads back through getMessages, makes sure a delegate exists and launches the
 * activity on the UI thread. Messages the user composes and the activity's nativeLoop calls go to
 * native code on the GL thread. onError and showDialog put a server error or a new-message alert
 * on the UI thread.
 */
package com.talvalin.extensions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.talvalin.techsupport.TechSupportActivity;

import sg.CoreHelper;

public class ExtTechSupport implements TechSupportActivity.ChatDelegate
{
    /**
     * The constructor registers itself as the activity's delegate, so show only builds one when
     * none exists yet.
     */
    static ExtTechSupport instance = null;
    /**
     * The last string passed to show, returned unchanged by getMessages; null until show runs.
     */
    static String messages;

    public ExtTechSupport()
    {
        instance = this;
        TechSupportActivity.setDelegate(this);
    }

    static public void show(final String params) {
        Log.d("talvalin", "ExtTechSupport.show " + params);
        // Stored before the launch so the activity reads the new text.
        messages = params;
        if (instance == null)
        {
            new ExtTechSupport();
        }

        final Activity activity = CoreHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                TechSupportActivity.launch(activity);
            }
        });

    }

    static public void onError()
    {
        CoreHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                TechSupportActivity.showServerError();
            }
        });
    }

    @Override
    public void onMessageComposed(final String message)
    {
        Log.d("talvalin", "onMessageSent triggered");
        Log.d("talvalin", message);
        CoreHelper.runOnGLThread(new Runnable() {
            @Override
            public void run()
            {
                onMessageComposedNative(message);
            }
        });
    }

    @Override
    public String getMessages()
    {
        return messages;
    }

    @Override
    public void nativeLoop()
    {
        // Each call posts one nativeTick to the GL thread.
        CoreHelper.runOnGLThread(new Runnable() {
            @Override
            public void run()
            {
                nativeTick();
            }
        });
    }

    public static native void onMessageComposedNative(String message);
    public static native void nativeTick();

    static public void showDialog() {
        CoreHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // The OK button's handler is empty; pressing it just dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(CoreHelper.getActivity());
                builder.setTitle("Tech support")
                        .setMessage("New message received.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

}
