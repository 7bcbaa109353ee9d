/*
 * Turns edits in the GL view's EditText into insert and delete-backward calls on the GL view.
 * Outside fullscreen IME mode, beforeTextChanged snapshots the text and afterTextChanged sends
 * only the change in length. In fullscreen mode, onEditorAction replaces the original text with
 * the whole edited text at once.
 */
package sg;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class CoreTextInputWrapper implements TextWatcher,
		TextView.OnEditorActionListener {
	private final CoreGLSurfaceView glSurfaceView;

	/**
	 * Set by setOriginText. onEditorAction deletes this many characters before inserting the
	 * edited text.
	 */
	private String originText;
	private String previousText;

	public CoreTextInputWrapper(final CoreGLSurfaceView glSurfaceView) {
		this.glSurfaceView = glSurfaceView;
	}

	private boolean isFullscreenInputMode() {
		InputMethodManager imm = (InputMethodManager) glSurfaceView
				.getSGEditText().getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isFullscreenMode();
	}

	public void setOriginText(final String text) {
		originText = text;
	}

	// TextWatcher
	public void afterTextChanged(final Editable s) {
		if (isFullscreenInputMode()) {
			// fullscreen input is handled in onEditorAction
			return;
		} else {
			// Only lengths are compared. Going from "abc" to "abcde" inserts "de", shrinking to
			// "a" sends two deletes, and a change of equal length sends nothing.
			int modified = s.length() - previousText.length();
			if (modified > 0) {
				CharSequence charSequence = s.subSequence(previousText.length(),
						s.length());
				glSurfaceView.insertText(charSequence.toString());
			} else {
				for (int i = modified; i < 0; i++) {
					glSurfaceView.deleteBackward();
				}
			}
		}
		previousText = s.toString();
	}

	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
		// The snapshot that afterTextChanged compares against, taken before each change.
		previousText = s.toString();
	}

	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
	}

	// OnEditorActionListener
	public boolean onEditorAction(final TextView v, final int actionId,
			final KeyEvent event) {
		if (glSurfaceView.getSGEditText() == v && isFullscreenInputMode()) {
			// In fullscreen mode, remove the original text and send the whole
			// edited text at once.
			if (originText != null) {
				// With originText "ab" and edited text "hi", this sends two deletes and then
				// "hi\n".
				int count = originText.length();
				while (count > 0) {
					count--;
					glSurfaceView.deleteBackward();
				}
			}

			String text = v.getText().toString();
			// Empty text becomes a lone newline, and any other text gains a trailing newline if it
			// lacks one.
			if (null != text) {
				if (0 == text.compareTo("")) {
					text = "\n";
				} else {
					if ('\n' != text.charAt(text.length() - 1)) {
						// add '\n' at end
						text += "\n";
					}
				}
			}
			glSurfaceView.insertText(text);
		}

		// A DONE action from any view returns focus to the GL view. Returning false leaves the
		// action unconsumed, so default editor handling still runs.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Move focus back to the GL view.
			glSurfaceView.requestFocus();
		}
		// Pass on the event to the listener.
		return false;
	}
}
