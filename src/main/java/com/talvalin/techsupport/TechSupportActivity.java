/*
 * A tech support chat screen that shows a message thread supplied by a static ChatDelegate and
 * passes messages the user writes to it. While the activity is resumed, pollLoop calls the
 * delegate's nativeLoop once a second through a Handler. Static methods reach the live screen
 * through the instance field that the constructor sets. refreshMessages reads the delegate's JSON
 * string and chooses among three outcomes: a connection dialog, the empty-thread label, or a
 * MessageAdapter over the "result" array.
 */
package com.talvalin.techsupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechSupportActivity extends AppCompatActivity {

	/**
	 * Set by the constructor to the most recently built activity object, so static calls can reach
	 * its views; null until one is built.
	 */
	private static TechSupportActivity instance;
	private static ChatDelegate delegate;
	/**
	 * True from launch until onPause, and set again on each onResume; launch reads it to choose
	 * between starting a new activity and refreshing the current one.
	 */
	private static boolean active = false;

	public static void setDelegate(ChatDelegate instance) {
		delegate = instance;
	}

	public static boolean isActive() {
		return active;
	}

	/**
	 * active is set before startActivity, so a second call made before onResume refreshes the
	 * screen through resetInput instead of starting a duplicate.
	 */
	public static void launch(Context owner) {
		if (isActive()) {
			resetInput();
		}
		else {
			active = true;
			Intent intent = new Intent(owner, TechSupportActivity.class);
			owner.startActivity(intent);
		}
	}

	/**
	 * An empty field and the placeholder string usertext_blankline both count as no input, so the
	 * placeholder is never sent.
	 */
	protected boolean hasInput() {
		String message = inputField.getText().toString();
		return !message.isEmpty() && !message.equals(getString(R.string.usertext_blankline));
	}

	private EditText inputField;
	private ListView listView;
	private View emptyLabel;
	private ProgressDialog progressDialog;
	private Handler handler;

	// Lets the delegate do its work once a second
	Runnable pollLoop = new Runnable() {
		@Override
		public void run() {
			// The repost is in finally, so an exception from nativeLoop still schedules the next
			// tick, although it still propagates out of run.
			try {
				if (delegate != null) {
					delegate.nativeLoop();
				}
			} finally {
				handler.postDelayed(pollLoop, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("talvalin", "TechSupportActivity::onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.techsupport);

		inputField = findViewById(R.id.editText);
		listView = findViewById(R.id.listView);
		emptyLabel = findViewById(R.id.emptyThreadLabel);

		ImageButton sendButton = findViewById(R.id.fab);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate == null) {
					Log.d("talvalin", "TechSupport message submission failed: no delegate");
					return;
				}
				// This only hands the text to the delegate; clearing the field and reloading the
				// thread are left to resetInput.
				if (hasInput()) {
					delegate.onMessageComposed(inputField.getText().toString());
					// This dialog is dismissed by the next refreshMessages call that gets
					// non-empty data, or by showServerError.
					progressDialog = ProgressDialog.show(TechSupportActivity.this, "Sending message", "Please wait...", true);
				}
			}
		});

		inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			Log.d("talvalin", "TechSupportActivity::onFocusChange");
			EditText editText = (EditText)v;
			Log.d("talvalin", "text: "+editText.getText().toString());
			Log.d("talvalin", "blank: "+getString(R.string.usertext_blankline));
			// Selecting the placeholder when the field gains focus lets the first keystroke
			// replace it.
			if (hasFocus && editText.getText().toString().equals(getString(R.string.usertext_blankline))) {
			  editText.selectAll();
			}
		  }
		});

		inputField.requestFocus();
		handler = new Handler();
		refreshMessages();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set again after a pause, so launch refreshes this screen instead of starting another.
		active = true;
		// This runs one tick at once; after that, each run reposts itself every 1000 ms until
		// onPause removes the pending callback.
		pollLoop.run();
	}

	@Override
	public void onPause() {
		super.onPause();

		active = false;
		handler.removeCallbacks(pollLoop);
	}

	void refreshMessages() {
		if (delegate == null) {
			return;
		}

		// On each refresh that has a delegate, focus and the soft keyboard are restored 100 ms
		// later through the field's message queue.
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputField.postDelayed(new Runnable() {
			@Override
			public void run() {
				inputField.requestFocus();
				inputManager.showSoftInput(inputField, 0);
			}
		}, 100);

		// getMessages must not return null, because isEmpty is called on the result directly.
		String messages = delegate.getMessages();
		// An empty string means no data yet: a connection dialog is shown, unless one is already
		// up, and the list is left as it is.
		if (messages.isEmpty()) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(TechSupportActivity.this, "Establishing connection", "Please wait...", true);
			}
			return;
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (messages.equals("{}")) {
				emptyLabel.setVisibility(View.VISIBLE);
				return;
			}
		}

		// The expected shape is an object holding a "result" array of message objects. A parse
		// error is only printed: the label stays hidden and the previous adapter stays in place.
		try {
			emptyLabel.setVisibility(View.INVISIBLE);
			JSONObject response = new JSONObject(messages);
			JSONArray data = response.getJSONArray("result");
			MessageAdapter adapter = new MessageAdapter(this, data);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing until an activity has been constructed.
	 */
	public static void resetInput() {
		if (instance != null) {
			instance.inputField.setText("");
			instance.refreshMessages();
		}
	}

	/**
	 * The alert appears only while a progress dialog is pending, so an error reported with no send
	 * or connection wait in progress shows nothing.
	 */
	public static void showServerError(){
		if (instance != null) {
			if (instance.progressDialog != null) {
				instance.progressDialog.dismiss();
				instance.progressDialog = null;
				AlertDialog.Builder builder = new AlertDialog.Builder(instance);
				builder.setMessage("Server unavailable. Please, try again later.")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Supplies the thread as a JSON string, where "" means no data yet and "{}" means an empty
	 * thread. It also receives composed text and is ticked by pollLoop.
	 */
	public interface ChatDelegate {
		void nativeLoop();
		String getMessages();
		void onMessageComposed(String message);
	}

	public TechSupportActivity() {
		instance = this;
	}

	/**
	 * Reads each row straight from the JSON array on every call instead of copying the messages
	 * into objects.
	 */
	public class MessageAdapter extends BaseAdapter implements ListAdapter {
		private final Activity activity;
		private final JSONArray messages;

		public MessageAdapter(Activity activity, JSONArray messages) {
			this.activity = activity;
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.length();
		}

		@Override
		public Object getItem(int pos) {
			return getMessage(pos);
		}

		public JSONObject getMessage(int pos) {
			return messages.optJSONObject(pos);
		}

		@Override
		public long getItemId(int pos) {
			// A message without an "id" gets item id 0, which is optLong's default.
			return getMessage(pos).optLong("id");
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// inflate the layout for each list row
			if (convertView == null) {
				// Rows are inflated only when the ListView has no recycled view to pass in.
				convertView = activity.getLayoutInflater().inflate(R.layout.techsupport_listitem, null);
			}

			// get current item to be displayed
			JSONObject msg = getMessage(pos);
			// get the views of the row
			TextView msgTitle = convertView.findViewById(R.id.title);
			TextView msgText = convertView.findViewById(R.id.text);
			TextView msgDate = convertView.findViewById(R.id.date);
			ImageView msgIcon = convertView.findViewById(R.id.icon);

			// If a field is missing or of the wrong type, the fields set before it keep this
			// message's values. The fields after it keep whatever the recycled view showed last.
			try {
				// fill the row from the current message; user 0 is tech support
				msgText.setText(msg.getString("text"));
				msgDate.setText(msg.getString("date"));
				msgTitle.setText(msg.getInt("user") == 0 ? "Tech Support" : "You");
				msgIcon.setImageResource(
					msg.getInt("user") == 0 ? R.drawable.techsupport_inbound : R.drawable.techsupport_outbound
				);

				// grey background for tech support messages, white for the user's
				convertView.setBackgroundColor(msg.getInt("user") == 0 ? 0xffcccccc : 0xffffffff);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
