package net.talveren.android.pf.greeapp57203a;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/** The game screen: draws through its renderer and hands each touch to the engine. */
final class GameView extends GLSurfaceView {
	static native void shdTouch(int action, int x, int y);

	final shdGLRenderer renderer;

	GameView(Main main) {
		super(main);
		renderer = new shdGLRenderer(main);
		setRenderer(renderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		shdTouch(event.getActionMasked(), (int) event.getX(), (int) event.getY());
		return true;
	}
}
