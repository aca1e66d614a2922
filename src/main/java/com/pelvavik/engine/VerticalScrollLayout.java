/*
 * Stacks child components in a vertical column that the user can drag and fling with inertia. Draw
 * measures the children whenever the viewport size changes, recording each child's top in
 * componentPositions and the sum in totalHeight. The touch handlers ignore input until that first
 * measurement. Touches are hit-tested against the scrolled y and forwarded to a child in that
 * child's own coordinates. A drag lives in offsetY until release, when it is folded into
 * scrollOffsetY, and each Draw then advances any remaining fling.
 */
package com.pelvavik.engine;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class VerticalScrollLayout extends Component
{
    /**
     * Viewport size from the last measurement; -1 forces a measurement on the first Draw.
     */
    int oldWidth = -1;
    int oldHeight = -1;
    int totalHeight = 0;
    long prevTime = 0;

    /**
     * A release within 25 px of the press point counts as a click and is forwarded to the child
     * under it.
     */
    float clickTolerance = 25.0f;
    float currentDistance = 0.0f;
    long lastMoveTime = 0;
    float lastMoveX = 0.0f, lastMoveY = 0.0f;
    boolean isSizeCalculated = false;

    boolean isScrolling = false;
    float scrollingStartX = 0.0f;
    float scrollingStartY = 0.0f;
    /**
     * Live drag shift; the content is drawn at scrollOffsetY - offsetY, so a positive value
     * (finger moved down) reveals earlier content.
     */
    float offsetY = 0;
    float scrollOffsetY = 0;
    float speed = 0.0f;
    /**
     * Velocities in px/ms from the last three moves; speed is their average, which smooths out a
     * single jittery sample.
     */
    float[] lastSpeed = new float[3];

    /**
     * Kept index-aligned with _components, so both loops below read position i for the i-th child.
     */
    List<Point> componentPositions = new ArrayList<Point>();

    public VerticalScrollLayout() {
        super();
    }

    @Override public void onTouchStart(boolean portrait, float x, float y){

        if(!isSizeCalculated)
            return;

        speed = 0.0f;
        lastSpeed[0] = 0.0f;
        lastSpeed[1] = 0.0f;
        lastSpeed[2] = 0.0f;
        scrollingStartX = x;
        scrollingStartY = y;
        offsetY = 0;
        isScrolling = true;
        currentDistance = 0.0f;
        lastMoveTime = Time.GetCurrentTimeMilliseconds();
        lastMoveX = x;
        lastMoveY = y;

        int i = 0;
        for(Component c : _components){

            Point p = componentPositions.get(i);

            // Example: scrollOffsetY 300 and a touch at y 50 give content y 350, so a child at top
            // 320 with height 100 is hit and receives y 30.
            if(y + scrollOffsetY >= p.y && y + scrollOffsetY < p.y + c.getComputedHeight(portrait)){
                touchInProgressComponent = c;
                c.onTouchStart(portrait, x, y + scrollOffsetY - p.y);
                break;
            }

            i++;
        }
    }

    @Override public void onTouchMove(boolean portrait, float x, float y){

        if(!isSizeCalculated)
            return;

        if(isScrolling) {
            currentDistance = (float)Math.sqrt((scrollingStartX - x) * (scrollingStartX - x) + (scrollingStartY - y) * (scrollingStartY - y));

            long currentTime = Time.GetCurrentTimeMilliseconds();
            long timeDiff = currentTime - lastMoveTime;
            // Moves in the same millisecond are skipped, which avoids dividing by zero.
            if(timeDiff > 0) {

                float distance = (float) Math.sqrt((lastMoveX - x) * (lastMoveX - x) + (lastMoveY - y) * (lastMoveY - y));
                float delta = distance / timeDiff;
                // Finger moving down gives a negative delta, so a positive speed later increases
                // scrollOffsetY and shows content further down.
                if (lastMoveY < y) //verify the direction
                    delta = -delta;

                lastSpeed[0] = lastSpeed[1];
                lastSpeed[1] = lastSpeed[2];
                lastSpeed[2] = delta;
                speed = (lastSpeed[0] + lastSpeed[1] + lastSpeed[2]) / 3.0f;

                lastMoveTime = Time.GetCurrentTimeMilliseconds();
                lastMoveX = x;
                lastMoveY = y;
            }

            // Clamps the drag so the drawn offset stays between 0 and totalHeight - oldHeight,
            // e.g. scrollOffsetY 100 dragged down 150 gives offsetY 100 and drawn offset 0.
            if(scrollOffsetY - (y - scrollingStartY) < 0)
            {
                offsetY = (int)(scrollOffsetY);
            }
            else
            if(scrollOffsetY - (y - scrollingStartY) > totalHeight - oldHeight)
            {
                offsetY = (int)(scrollOffsetY - (totalHeight - oldHeight));

                // When the content is shorter than the viewport the bottom limit is negative, so
                // the top limit is used instead.
                if(scrollOffsetY - offsetY < 0) {
                    offsetY = (int)(scrollOffsetY);
                }
            }
            else offsetY = y - scrollingStartY;

            invalidate();
        }
    }

    @Override public void onTouchEnd(boolean portrait, float x, float y){

        if(!isSizeCalculated)
            return;

        boolean isClick = true;
        if(isScrolling) {
            currentDistance = (float) Math.sqrt((scrollingStartX - x) * (scrollingStartX - x) + (scrollingStartY - y) * (scrollingStartY - y));
            if(currentDistance > clickTolerance)
                isClick = false;
            isScrolling = false;
            // Commits the drag; an upward drag has a negative offsetY, which increases the stored
            // scroll position.
            scrollOffsetY += -offsetY;
            if(scrollOffsetY < 0)
                scrollOffsetY = 0;
            offsetY = 0;
            currentDistance = 0.0f;
            invalidate();
        }

        int i = 0;
        // Without a move larger than the tolerance, the release goes to the child under the finger
        // at the committed scroll position.
        if(isClick) {
            for (Component c : _components) {

                Point p = componentPositions.get(i);

                if (y + scrollOffsetY >= p.y && y + scrollOffsetY < p.y + c.getComputedHeight(portrait)) {
                    c.onTouchEnd(portrait, x, y + scrollOffsetY - p.y);
                    touchInProgressComponent = null;
                    break;
                }

                i++;
            }
        }
    }

    @Override public void Draw(Canvas canvas, boolean portrait) {

        int left = 0;
        int width = getComputedWidth(portrait);
        int height = getClientHeight(portrait);

        // On a viewport change the children are re-measured, any drag or fling is cancelled, and
        // the scroll position is pulled back into range.
        if (oldWidth != width || oldHeight != height) {

            oldWidth = width;
            oldHeight = height;

            RecalculateSize(portrait);
            offsetY = 0;
            isScrolling = false;
            speed = 0.0f;
            lastSpeed[0] = 0.0f;
            lastSpeed[1] = 0.0f;
            lastSpeed[2] = 0.0f;
            if(scrollOffsetY < 0)
                scrollOffsetY = 0;
            else
            if(scrollOffsetY > totalHeight - oldHeight && totalHeight > oldHeight)
                scrollOffsetY = totalHeight - oldHeight;
        }

        float drawingOffsetY = scrollOffsetY - offsetY;

        int localOffsetY = 0;

        for(Component c : _components){

            left = c.getComputedLeft(portrait);

            canvas.save();
            canvas.translate(left, localOffsetY - drawingOffsetY);
            c.Draw(canvas, portrait);
            canvas.restore();

            localOffsetY += c.getComputedHeight(portrait);
        }

        // A child changed height since the last measurement; zeroing oldWidth forces a re-measure
        // on the redraw requested here.
        if(totalHeight != localOffsetY){
            oldWidth = 0;
            invalidate();
            return;
        }

        if(drawingOffsetY > totalHeight - oldHeight){
            drawingOffsetY = totalHeight - oldHeight;
            speed = 0.0f;
            lastSpeed[0] = 0.0f;
            lastSpeed[1] = 0.0f;
            lastSpeed[2] = 0.0f;
            invalidate();
        }

        // Fling step: for example, speed 2 px/ms over a 16 ms frame moves 32 px, and the result is
        // clamped to the scrollable range.
        if(speed != 0.0f && !isScrolling) {
            long currentTime = Time.GetCurrentTimeMilliseconds();
            // prevTime 0 means no earlier frame, so the first fling frame only records the time.
            if (prevTime != 0) {
                scrollOffsetY = scrollOffsetY + speed * (currentTime - prevTime);
                if (scrollOffsetY < 0)
                    scrollOffsetY = 0;
                else
                if (scrollOffsetY > totalHeight - oldHeight)
                    scrollOffsetY = totalHeight - oldHeight;

                // Speed shrinks by 1.025 each frame and stops below 0.1 px/ms; from 2 px/ms that
                // takes about 122 frames.
                speed /= 1.025f;
                if(Math.abs(speed) < 0.1)
                    speed = 0.0f;
            }

            prevTime = currentTime;
            if (drawingOffsetY < 0) {
                speed = 0.0f;
                lastSpeed[0] = 0.0f;
                lastSpeed[1] = 0.0f;
                lastSpeed[2] = 0.0f;
            }
            invalidate();
        } else{
            // Keeps prevTime current while idle, so a new fling measures from the latest frame.
            prevTime = Time.GetCurrentTimeMilliseconds();
        }
    }

    private void RecalculateSize(boolean portrait)
    {
        // Children are laid out top to bottom with no spacing, each top being the sum of the
        // earlier heights.
        componentPositions.clear();
        int y = 0;
        for(Component c : super._components){
            componentPositions.add(new Point(0, y));
            y += c.getComputedHeight(portrait);
        }
        totalHeight = y;
        isSizeCalculated = true;
    }
}
