/*
 * Everything that reaches the renderer goes through queueEvent, so renderer methods run on the GL
 * thread in the order they arrive. Touch data is copied out of the MotionEvent before queueing,
 * since the event may be recycled after onTouchEvent returns. The hidden EditText feeds typed text
 * through a CoreTextInputWrapper bound to this view.
 */
package sg;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * The GL view: touches, keys and text typed into the hidden EditText go to the renderer on the GL
 * thread.
 */
public class CoreGLSurfaceView extends GLSurfaceView {

	private final CoreRenderer renderer;
	private final EditText editText;

	public CoreGLSurfaceView(Context context, CoreRenderer renderer, EditText editText) {
		super(context);
		this.renderer = renderer;
		this.editText = editText;
		// GLSurfaceView needs the client version set before setRenderer; 2 asks for an OpenGL ES 2
		// context.
		setEGLContextClientVersion(2);
		setRenderer(renderer);
		setFocusableInTouchMode(true);
		CoreTextInputWrapper wrapper = new CoreTextInputWrapper(this);
		editText.addTextChangedListener(wrapper);
		editText.setOnEditorActionListener(wrapper);
	}

	public EditText getSGEditText() {
		return editText;
	}

	public void insertText(final String text) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.handleInsertText(text);
			}
		});
	}

	public void deleteBackward() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.handleDeleteBackward();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.handleOnResume();
			}
		});
	}

	@Override
	public void onPause() {
		// Queued before super.onPause stops the GL thread, so the renderer hears of the pause
		// first.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.handleOnPause();
			}
		});
		super.onPause();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int count = event.getPointerCount();
		final int[] ids = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		// The action index picks the pointer that changed: 0 for DOWN and UP, and the added or
		// lifted finger for POINTER_DOWN and POINTER_UP. Example: when a second finger lifts, the
		// index is 1, so handleActionUp gets ids[1], xs[1] and ys[1].
		final int index = event.getActionIndex();
		final int id = ids[index];
		final float x = xs[index];
		final float y = ys[index];
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			queueEvent(new Runnable() {
				@Override
				public void run() {
					renderer.handleActionDown(id, x, y);
				}
			});
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			queueEvent(new Runnable() {
				@Override
				public void run() {
					renderer.handleActionUp(id, x, y);
				}
			});
			return true;
		case MotionEvent.ACTION_MOVE:
			queueEvent(new Runnable() {
				@Override
				public void run() {
					// Moves and cancels send every pointer, not just the indexed one.
					renderer.handleActionMove(ids, xs, ys);
				}
			});
			return true;
		case MotionEvent.ACTION_CANCEL:
			queueEvent(new Runnable() {
				@Override
				public void run() {
					renderer.handleActionCancel(ids, xs, ys);
				}
			});
			return true;
		}
		// Other actions get the default handling.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.handleKeyDown(keyCode);
			}
		});
		// Every key counts as handled, so none is passed on.
		return true;
	}
}
