/*
 * Forwards GLSurfaceView renderer callbacks and input events to static native methods. The surface
 * size must be set before the surface is first created, because the first onSurfaceCreated passes
 * it to nativeInit. Each later creation reports a lost GL context instead. Touch, key, text and
 * keyboard-size calls pass straight through.
 */
package sg;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CoreRenderer implements GLSurfaceView.Renderer {

	private int screenWidth;
	private int screenHeight;
	/**
	 * Set to true on the first surface creation and never reset. It therefore also marks any later
	 * onSurfaceCreated as a recreated GL context.
	 */
	private boolean contextReady = false;
	private long lastThreadId = 0;

	/**
	 * Only the first onSurfaceCreated reads these values, so a call made after that does not reach
	 * native code.
	 */
	public void setScreenWidthAndHeight(int surfaceWidth, int surfaceHeight) {
		this.screenWidth = surfaceWidth;
		this.screenHeight = surfaceHeight;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (contextReady) {
			nativeGLContextLost();
		} else {
			contextReady = true;
			nativeInit(screenWidth, screenHeight);
		}
	}

	public void onDrawFrame(GL10 gl) {

		long nowId = Thread.currentThread().getId();
		if (nowId != lastThreadId) {
			lastThreadId = nowId;
		}
		nativeRender();
	}

	/**
	 * Size changes after creation are not passed on; native code keeps the size given to
	 * nativeInit.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	public void handleActionDown(int id, float x, float y) {
		nativeTouchesBegin(id, x, y);
	}

	public void handleActionUp(int id, float x, float y) {
		nativeTouchesEnd(id, x, y);
	}

	/**
	 * The arrays are parallel: index i holds one pointer's id, x and y.
	 */
	public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
		nativeTouchesCancel(ids, xs, ys);
	}

	public void handleActionMove(final int[] ids, final float[] xs,
			final float[] ys) {
		nativeTouchesMove(ids, xs, ys);
	}

	public void handleKeyDown(int keyCode) {
		nativeKeyDown(keyCode);
	}

	public void handleOnPause() {
		// Skipped until nativeInit has run, so native code gets no pause before it is initialized.
		// Resume is forwarded unconditionally.
		if (contextReady) {
			nativeOnPause();
		}
	}

	public void handleOnResume() {
		nativeOnResume();
	}

	private static native void nativeInit(int w, int h);

	private static native void nativeRender();

	private static native void nativeGLContextLost();

	private static native void nativeTouchesBegin(int id, float x, float y);

	private static native void nativeTouchesEnd(int id, float x, float y);

	private static native void nativeTouchesCancel(int[] ids, float[] x,
			float[] y);

	private static native void nativeTouchesMove(int[] ids, float[] x, float[] y);

	private static native boolean nativeKeyDown(int keyCode);

	private static native void nativeOnPause();

	private static native void nativeOnResume();

	private static native void nativeInsertText(String text);

	private static native void nativeDeleteBackward();

	public void handleInsertText(final String text) {
		nativeInsertText(text);
	}

	public void handleDeleteBackward() {
		nativeDeleteBackward();
	}

	private static native String nativeGetContentText();

	private static native void nativeKeyboardSizeChanged(int w, int h);

	public void handleKeyboardSizeChanged(int w, int h) {
		nativeKeyboardSizeChanged(w, h);
	}

	public String getContentText() {
		return nativeGetContentText();
	}

}
