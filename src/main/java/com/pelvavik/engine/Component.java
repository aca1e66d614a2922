/*
 * Forms a tree of controls in which each child keeps a parent link and computes its box from its
 * own edge and size settings against the parent's client size. Drawing walks the tree through
 * drawChildren, which translates and clips for each child in turn. onTouchStart routes a touch
 * down to one child, and that child then gets the move and end of the same touch. Every setter
 * calls invalidate, which climbs the parent links to the root, so a component's changes reach the
 * screen only after it has been added with AddChild.
 */
package com.pelvavik.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every control. The boolean handed to Draw, the touch calls and the size getters is the
 * orientation: true in portrait. Each edge and size is kept for portrait [0] and landscape [1];
 * null leaves it unset, and what is unset follows from the parent's client size.
 */
public class Component {
	public Font font = AppResources.getDefaultFont();
	protected List<Component> _components = new ArrayList<Component>();
	protected Component touchInProgressComponent = null;
	Component parent = null;
	ActionVoid onClickAction = null;
	boolean visible = true;
	int marginTop = 0;
	Integer[] left = new Integer[2], top = new Integer[2], right = new Integer[2], bottom = new Integer[2];
	Integer[] width = new Integer[2], height = new Integer[2];

	/**
	 * All edge and size setters go through here. The single-value overloads pass one Integer for
	 * both orientations, so passing null clears that setting in portrait and landscape alike.
	 */
	void set(Integer[] edge, Integer portrait, Integer landscape) {
		edge[0] = portrait;
		edge[1] = landscape;
		invalidate();
	}

	public void setLeft(Integer value) { set(left, value, value); }
	public void setLeft(int portrait, int landscape) { set(left, portrait, landscape); }
	public void setTop(Integer value) { set(top, value, value); }
	public void setTop(int portrait, int landscape) { set(top, portrait, landscape); }
	public void setRight(Integer value) { set(right, value, value); }
	public void setRight(int portrait, int landscape) { set(right, portrait, landscape); }
	public void setBottom(Integer value) { set(bottom, value, value); }
	public void setBottom(int portrait, int landscape) { set(bottom, portrait, landscape); }
	public void setWidth(Integer value) { set(width, value, value); }
	public void setWidth(int portrait, int landscape) { set(width, portrait, landscape); }
	public void setHeight(Integer value) { set(height, value, value); }
	public void setHeight(int portrait, int landscape) { set(height, portrait, landscape); }

	public void setMarginTop(int value) {
		marginTop = value;
		invalidate();
	}

	/**
	 * A set start edge wins; else a set end edge and size place it from the far side; else 0.
	 */
	static int start(Integer start, Integer end, Integer size, int parentSize) {
		if (start != null)
			return start;
		// Example with a parent size of 480: right 30 and width 200 with no left give 480 - 30 -
		// 200 = 250, while right alone without a width falls through to 0.
		if (end != null && size != null)
			return parentSize - end - size;
		return 0;
	}

	static int size(Integer start, Integer end, Integer size, int parentSize) {
		// A set size wins; otherwise the box runs from the computed start to the far edge minus
		// the end inset. For example, left 10 and right 10 in 480 give 460, and with nothing set
		// the box fills the parent.
		if (size != null)
			return size;
		return parentSize - start(start, end, size, parentSize) - (end == null ? 0 : end);
	}

	int i(boolean portrait) {
		return portrait ? 0 : 1;
	}

	public int getComputedLeft(boolean portrait) {
		int o = i(portrait);
		// A component with no parent measures against 0, so only its explicitly set values count.
		return start(left[o], right[o], width[o], parent == null ? 0 : parent.getClientWidth(portrait));
	}

	public int getComputedTop(boolean portrait) {
		int o = i(portrait);
		return start(top[o], bottom[o], height[o], parent == null ? 0 : parent.getClientHeight(portrait));
	}

	public int getComputedWidth(boolean portrait) {
		int o = i(portrait);
		return size(left[o], right[o], width[o], parent == null ? 0 : parent.getClientWidth(portrait));
	}

	public int getComputedHeight(boolean portrait) {
		int o = i(portrait);
		return size(top[o], bottom[o], height[o], parent == null ? 0 : parent.getClientHeight(portrait));
	}

	/**
	 * The size the children are laid out in.
	 */
	public int getClientWidth(boolean portrait) {
		// Subclasses that scale their contents override these two, and children read them through
		// their parent link when computing their own geometry.
		return getComputedWidth(portrait);
	}

	public int getClientHeight(boolean portrait) {
		return getComputedHeight(portrait);
	}

	public void AddChild(Component child) {
		// Only sets the parent link and appends the child. Children are drawn in list order and
		// hit-tested in reverse, so a child added later sits on top.
		child.parent = this;
		_components.add(child);
		invalidate();
	}

	public void setVisibility(boolean visible) {
		this.visible = visible;
		invalidate();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setOnClick(ActionVoid action) {
		onClickAction = action;
	}

	public void invalidate() {
		// Climbs the parent chain. Only a root that overrides this, such as Screen, actually asks
		// for a redraw, so changes on a component with no parent go nowhere.
		if (parent != null)
			parent.invalidate();
	}

	/**
	 * Children draw in the order they were added, each moved to its own top-left corner and kept
	 * inside its box.
	 */
	public void Draw(Canvas g, boolean portrait) {
		drawChildren(g, portrait);
	}

	void drawChildren(Canvas g, boolean portrait) {
		for (Component c : _components) {
			// Hidden children are neither drawn nor touched, but they keep their place in the
			// list.
			if (!c.visible)
				continue;
			// save and restore scope the translate and clip to one child; without them each
			// child's offset would add onto the next child's.
			g.save();
			g.translate(c.getComputedLeft(portrait), c.getComputedTop(portrait));
			g.clipRect(0, 0, c.getComputedWidth(portrait), c.getComputedHeight(portrait));
			c.Draw(g, portrait);
			g.restore();
		}
	}

	boolean contains(boolean portrait, float x, float y) {
		return x >= 0 && y >= 0 && x < getComputedWidth(portrait) && y < getComputedHeight(portrait);
	}

	/**
	 * The topmost visible child under the point takes the whole touch, in its own coordinates.
	 */
	public void onTouchStart(boolean portrait, float x, float y) {
		// Cleared first so that a touch landing on no child leaves nothing for the following move
		// and end calls.
		touchInProgressComponent = null;
		// Walks from the last added child backwards, the reverse of drawing order, so the child
		// drawn on top gets the touch.
		for (int n = _components.size() - 1; n >= 0; n--) {
			Component c = _components.get(n);
			float cx = x - c.getComputedLeft(portrait), cy = y - c.getComputedTop(portrait);
			if (c.visible && c.contains(portrait, cx, cy)) {
				touchInProgressComponent = c;
				c.onTouchStart(portrait, cx, cy);
				return;
			}
		}
	}

	public void onTouchMove(boolean portrait, float x, float y) {
		// The child that took the touch gets every move in its own coordinates, even after the
		// finger has left its box.
		Component c = touchInProgressComponent;
		if (c != null)
			c.onTouchMove(portrait, x - c.getComputedLeft(portrait), y - c.getComputedTop(portrait));
	}

	/**
	 * A touch that ends inside the child it started in is a click on that child.
	 */
	public void onTouchEnd(boolean portrait, float x, float y) {
		Component c = touchInProgressComponent;
		// The capture is released before forwarding, so the next touch always starts fresh.
		touchInProgressComponent = null;
		if (c == null)
			return;
		float cx = x - c.getComputedLeft(portrait), cy = y - c.getComputedTop(portrait);
		// The child always sees the end of the touch first. The click follows only when the
		// release point is still inside, so a press dragged off the child fires no click.
		c.onTouchEnd(portrait, cx, cy);
		if (c.visible && c.contains(portrait, cx, cy))
			c.onClick(portrait, cx, cy);
	}

	public void onClick(boolean portrait, float x, float y) {
		// The coordinates are local to this component; the base version ignores them and runs the
		// action set through setOnClick, if there is one.
		if (onClickAction != null)
			onClickAction.Invoke();
	}
}
