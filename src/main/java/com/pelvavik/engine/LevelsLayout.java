/*
 * Subclasses supply DrawItem, and the layout places item pos at column pos % columns and row pos /
 * columns, shifted up by scrollOffsetY. A touch records the pressed item along with the starting
 * finger and scroll positions; moves then scroll relative to that start, clamped to 0 through
 * maxScroll. The end of the touch fires onItemClick only if the press survived and the release
 * lands on the same item. A pressedItem of -1 means nothing is pressed.
 */
package com.pelvavik.engine;

/**
 * A grid of numbered items, as many columns as fit and centred, that scrolls by dragging when it
 * is taller than its box and reports the item tapped.
 */
public abstract class LevelsLayout extends Component {
	protected int itemWidth = 150;
	protected int itemHeight = 150;
	int itemsCount = 0;
	Action<Integer> onItemClick = null;
	int pressedItem = -1;
	float scrollOffsetY = 0;
	float touchStartY = 0;
	float touchStartOffsetY = 0;
	float clickTolerance = 25.0f;

	public abstract void DrawItem(Canvas cv, int pos, boolean isPressed);

	public void setItemsCount(int count) {
		itemsCount = count;
		invalidate();
	}

	public void setOnItemClick(Action<Integer> action) {
		onItemClick = action;
	}

	int columns(boolean portrait) {
		// Example: a width of 480 with 150-unit items gives 3 columns and a gridLeft of (480 -
		// 450) / 2 = 15. There is always at least one column, even when the box is narrower than
		// an item.
		return java.lang.Math.max(1, getComputedWidth(portrait) / itemWidth);
	}

	float gridLeft(boolean portrait) {
		return (getComputedWidth(portrait) - columns(portrait) * itemWidth) / 2f;
	}

	float maxScroll(boolean portrait) {
		// Rows are the ceiling of items divided by columns: 20 items in 3 columns make 7 rows, or
		// 1050 units, so a box 640 units high scrolls up to 410.
		int rows = (itemsCount + columns(portrait) - 1) / columns(portrait);
		return java.lang.Math.max(0, rows * itemHeight - getComputedHeight(portrait));
	}

	int itemAt(boolean portrait, float x, float y) {
		// Adds the scroll to work in content coordinates. A point left of, right of or above the
		// grid, or on an empty slot after the last item, gives -1.
		int col = (int)java.lang.Math.floor((x - gridLeft(portrait)) / itemWidth);
		int row = (int)java.lang.Math.floor((y + scrollOffsetY) / itemHeight);
		int pos = row * columns(portrait) + col;
		if (col < 0 || col >= columns(portrait) || row < 0 || pos >= itemsCount)
			return -1;
		return pos;
	}

	@Override
	public void Draw(Canvas g, boolean portrait) {
		int cols = columns(portrait);
		float left = gridLeft(portrait);
		g.save();
		g.clipRect(0, 0, getComputedWidth(portrait), getComputedHeight(portrait));
		for (int pos = 0; pos < itemsCount; pos++) {
			g.save();
			g.translate(left + (pos % cols) * itemWidth, (pos / cols) * itemHeight - scrollOffsetY);
			DrawItem(g, pos, pos == pressedItem);
			g.restore();
		}
		g.restore();
	}

	@Override
	public void onTouchStart(boolean portrait, float x, float y) {
		pressedItem = itemAt(portrait, x, y);
		touchStartY = y;
		touchStartOffsetY = scrollOffsetY;
		invalidate();
	}

	/**
	 * A drag beyond the click tolerance scrolls and cancels the press.
	 */
	@Override
	public void onTouchMove(boolean portrait, float x, float y) {
		if (java.lang.Math.abs(y - touchStartY) > clickTolerance)
			pressedItem = -1;
		// The offset follows the finger from where the touch began: starting at 0 and dragging up
		// 100 gives 100, clamped to 0 through maxScroll.
		scrollOffsetY = java.lang.Math.min(maxScroll(portrait), java.lang.Math.max(0, touchStartOffsetY - (y - touchStartY)));
		invalidate();
	}

	@Override
	public void onTouchEnd(boolean portrait, float x, float y) {
		int pos = pressedItem;
		pressedItem = -1;
		invalidate();
		// A release over a different item, or a press already cancelled by dragging, fires
		// nothing.
		if (pos >= 0 && pos == itemAt(portrait, x, y) && onItemClick != null)
			onItemClick.Invoke(pos);
	}
}
