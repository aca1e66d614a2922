/*
 * Root of a component tree, tied to a ScreenView and a host. invalidate goes to the view's
 * postInvalidate, and the empty back, destroy and size hooks are there for subclasses to override.
 */
package com.pelvavik.engine;

/**
 * A whole screen: the root component that ScreenView draws, sized to the view.
 */
public class Screen extends Component {
	public uHost host;
	protected ScreenView screenView;

	public Screen(ScreenView screenView, uHost host) {
		this.screenView = screenView;
		this.host = host;
	}

	public void onBackPressed() {
	}

	public void onDestroy() {
	}

	public void onSizeChanged(int w, int h) {
	}

	@Override
	public void invalidate() {
		if (screenView != null)
			screenView.postInvalidate();
	}

	@Override
	public void Draw(Canvas g, boolean portrait) {
		// The whole canvas is cleared with a fixed colour first, so areas no child paints do not
		// keep the previous frame.
		g.drawColor(0xFFFFFFFF);
		super.Draw(g, portrait);
	}
}
