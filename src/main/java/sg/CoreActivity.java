/*
 * Dialog calls may arrive from any thread, so each one builds its dialog on the UI thread; the
 * edit dialog hands its text back through CoreHelper.setEditTextDialogResult. The static context
 * lets code with no reference to the activity still reach it.
 */
package sg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The engine's activity: sets up CoreHelper, the GL view with its renderer and the hidden
 * EditText, and forwards lifecycle and activity results to CoreHelper.
 */
public class CoreActivity extends Activity implements CoreHelper.CoreHelperListener {

	/**
	 * Set in onCreate; null until the first activity is created.
	 */
	private static Context context;

	protected CoreGLSurfaceView glSurfaceView;

	public static Context getContext() {
		return context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		CoreHelper.setCoreActivity(this);
		CoreHelper.init();

		FrameLayout layout = new FrameLayout(this);
		EditText editText = new EditText(this);
		// Added first, so the GL view added next is drawn over it in the FrameLayout and the field
		// stays out of sight.
		layout.addView(editText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		CoreRenderer renderer = new CoreRenderer();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Full display size in pixels; the engine's init receives exactly these values.
		renderer.setScreenWidthAndHeight(metrics.widthPixels, metrics.heightPixels);
		glSurfaceView = new CoreGLSurfaceView(this, renderer, editText);
		layout.addView(glSurfaceView);
		setContentView(layout);
		// Focus goes to the GL view, whose onKeyDown forwards keys to the renderer; the view's
		// focusability in touch mode makes this possible.
		glSurfaceView.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CoreHelper.onResume();
		// GLSurfaceView needs onResume and onPause called from the activity to restart and stop
		// its rendering thread.
		glSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CoreHelper.onPause();
		glSurfaceView.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every listener gets every result, so each one must filter by request code.
		for (PreferenceManager.OnActivityResultListener listener : CoreHelper.getOnActivityResultListeners()) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void runOnGLThread(Runnable r) {
		// Runs r later on the GL thread, not on the caller's thread.
		glSurfaceView.queueEvent(r);
	}

	/**
	 * Starts the launch activity anew in a fresh task and finishes this one.
	 */
	public void restartApp() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// NEW_TASK together with CLEAR_TASK clears the old task before the launch activity starts,
		// and finish ends this instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void showDialog(final String title, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(CoreActivity.this).setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	@Override
	public void showEditTextDialog(final String title, final String message, final int inputMode,
			final int inputFlag, final int returnType, final int maxLength) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText input = new EditText(CoreActivity.this);
				// Zero or less means no length limit.
				if (maxLength > 0) {
					input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
				}
				input.setText(message);
				new AlertDialog.Builder(CoreActivity.this).setTitle(title).setView(input)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only OK reports the text; closing the dialog any other way
								// reports nothing.
								CoreHelper.setEditTextDialogResult(input.getText().toString());
							}
						}).show();
			}
		});
	}

	@Override
	public void showYesNoDialog(final String title, final String message, final String lang_yes,
			final String lang_no) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both buttons only dismiss the dialog.
				new AlertDialog.Builder(CoreActivity.this).setTitle(title).setMessage(message)
						.setPositiveButton(lang_yes, null).setNegativeButton(lang_no, null).show();
			}
		});
	}
}
