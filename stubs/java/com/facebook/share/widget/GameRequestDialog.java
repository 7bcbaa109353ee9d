// Stand-in for Facebook's GameRequestDialog (the SDK is not served here): opens the request screen
// and reports the recipients that screen returns.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    /** Request code of the request screen, for the host or a test. */
    public static final int REQUEST_CODE = 0xFB02;
    /** Extras of the request intent: the message and the filters' enum name. */
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_FILTERS = "filters";
    /** Extra a host or test puts in the result: the recipients (string list). */
    public static final String EXTRA_RECIPIENTS = "to";

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Result> callback) {
        manager.register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                List<String> to = data == null ? null : data.getStringArrayListExtra(EXTRA_RECIPIENTS);
                callback.onSuccess(new Result(to == null ? new ArrayList<>() : to));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent().putExtra(EXTRA_MESSAGE, content.message);
        if (content.filters != null) {
            intent.putExtra(EXTRA_FILTERS, content.filters.name());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static final class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
