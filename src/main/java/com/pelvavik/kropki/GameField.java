/*
 * Draws a square puzzle board and maps touches on it to a selected cell, working on a shared Game
 * object for board size, cell data, selection and dot pairs. All layout is done in a fixed 1000 by
 * 1000 virtual square, which Draw and onTouchStart scale and center into the component with the
 * same arithmetic, so a touch lands on the cell that is drawn under it. onTouchStart writes
 * game.selectedX and game.selectedY and then calls game.UpdateButtonsStatus. Draw reads that
 * selection, the per-cell bitmasks, and the black, white and empty pair lists. It paints cells,
 * dots, and then at most one red hint for the first conflict it finds.
 */
package com.pelvavik.kropki;

import com.pelvavik.engine.AppResources;
import com.pelvavik.engine.Canvas;
import com.pelvavik.engine.Component;
import com.pelvavik.engine.Font;
import com.pelvavik.engine.Math;
import com.pelvavik.engine.TextAlignment;
import com.pelvavik.engine.TextVerticalAlignment;

public class GameField extends Component {

    /**
     * Opaque white by default; a value of 0 makes Draw skip the full-component fill and leave
     * whatever is already behind it.
     */
    int bkgColor = 0xffffffff;

    /**
     * Margin in virtual units between the edge of the 1000-unit square and the grid; the
     * constructor overwrites it per board size before BLOCK_WIDTH is derived from it.
     */
    int BLOCK_SPACE = 55;

    int SIGN_MARGIN = 10;

    /**
     * Side of the virtual square; the height is taken equal to this in both Draw and onTouchStart,
     * so the board is always laid out as a square.
     */
    float GAME_FIELD_WIDTH = 1000;

    /**
     * Radius of the pair dots in virtual units, passed as both radii so the dots are circles.
     */
    int circleRadius = 20;

    /**
     * Shared state holder: supplies FIELDSIZE, posibilities, selectedX/selectedY and the blacks,
     * whites and empties pair lists, and receives UpdateButtonsStatus after a touch.
     */
    Game game;

    /**
     * Copied from game once in the constructor; later changes to game.FIELDSIZE are not seen here.
     */
    int FIELDSIZE;

    /**
     * Side of one cell in virtual units, fixed at construction.
     */
    float BLOCK_WIDTH;


    /**
     * Each font is fetched separately and given its own color and a size chosen by board size.
     */
    Font cellTextFont;
    Font redHintTextFont;
    Font draftTextFont;

    public GameField(Game game)
    {
        this.game = game;
        FIELDSIZE = game.FIELDSIZE;
        // Smaller margins and dots for larger boards; sizes 4 and 5 use the same values, and any
        // size outside 4 to 9 keeps the field initializers (55, 10, 20).
        if (FIELDSIZE == 4)
        {
            BLOCK_SPACE = 55;
            SIGN_MARGIN = 10;
            circleRadius = 20;
        }
        else
            if (FIELDSIZE == 5)
            {
                BLOCK_SPACE = 55;
                SIGN_MARGIN = 10;
                circleRadius = 20;
            }
            else
                if (FIELDSIZE == 6)
                {
                    BLOCK_SPACE = 35;
                    SIGN_MARGIN = 8;
                    circleRadius = 17;
                }
                else
                if (FIELDSIZE == 7)
                {
                    BLOCK_SPACE = 28;
                    SIGN_MARGIN = 5;
                    circleRadius = 16;
                }
                else
                if (FIELDSIZE == 8)
                {
                    BLOCK_SPACE = 24;
                    SIGN_MARGIN = 3;
                    circleRadius = 14;
                }
                else
                if (FIELDSIZE == 9)
                {
                    BLOCK_SPACE = 18;
                    SIGN_MARGIN = 2;
                    circleRadius = 12;
                }
        // Grid fills the square minus a margin on both sides, e.g. size 4 gives (1000 - 110) / 4 =
        // 222.5 and size 9 gives (1000 - 36) / 9 ≈ 107.1.
        BLOCK_WIDTH = (GAME_FIELD_WIDTH - BLOCK_SPACE * 2) / FIELDSIZE;
        cellTextFont = AppResources.getFont(AppResources.Fonts.arial);
        cellTextFont.setColor(0xff000000);
        // Solved-value text shrinks with board size; sizes 4, 5 and any unsupported size fall to
        // the default of 140.
        switch (FIELDSIZE)
        {
            case 6:
                cellTextFont.setSize(130);
                break;
            case 7:
                cellTextFont.setSize(110);
                break;
            case 8:
                cellTextFont.setSize(100);
                break;
            case 9:
                cellTextFont.setSize(90);
                break;
            default:
                cellTextFont.setSize(140);
        }
        // Uses exactly the same sizes as cellTextFont so a red hint covers the black digit already
        // drawn in the same cell.
        redHintTextFont = AppResources.getFont(AppResources.Fonts.arial);
        redHintTextFont.setColor(0xffff0000);
        switch (FIELDSIZE)
        {
            case 6:
                redHintTextFont.setSize(130);
                break;
            case 7:
                redHintTextFont.setSize(110);
                break;
            case 8:
                redHintTextFont.setSize(100);
                break;
            case 9:
                redHintTextFont.setSize(90);
                break;
            default:
                redHintTextFont.setSize(140);
        }
        draftTextFont = AppResources.getFont(AppResources.Fonts.arial);
        draftTextFont.setColor(0xff888888);
        // No default branch, so for a size outside 4 to 9 the draft font's size is never set here;
        // DrawDrafts draws nothing for such sizes anyway.
        switch (FIELDSIZE)
        {
            case 4:
                draftTextFont.setSize(90);
                break;
            case 5:
                draftTextFont.setSize(70);
                break;
            case 6:
                draftTextFont.setSize(60);
                break;
            case 7:
                draftTextFont.setSize(40);
                break;
            case 8:
                draftTextFont.setSize(35);
                break;
            case 9:
                draftTextFont.setSize(32);
                break;
        }
    }

    @Override
    public void onTouchStart(boolean portrait, float x, float y) {
        // Must stay identical to the transform in Draw, otherwise touch coordinates no longer
        // match the drawn cells.
        float computedWidth = getComputedWidth(portrait);
        float computedHeight = getComputedHeight(portrait);
        float GAME_FIELD_HEIGHT = GAME_FIELD_WIDTH;

        // Picks the smaller of height/1000 and width/1000 so the whole square fits; e.g. an 800 by
        // 1200 component starts at 1.2, 1200 exceeds 800, so zoom becomes 0.8.
        float zoom = computedHeight / GAME_FIELD_HEIGHT;
        if (zoom * GAME_FIELD_WIDTH > computedWidth)
            zoom = computedWidth / GAME_FIELD_WIDTH;

        // The component's size in virtual units; the surplus on each axis is split in half to
        // center the square, e.g. 800 by 1200 at zoom 0.8 gives 1000 by 1500, so transx = 0 and
        // transy = 250.
        float drawWidth = computedWidth / zoom;
        float drawHeight = computedHeight / zoom;
        float dx = drawWidth - GAME_FIELD_WIDTH;
        float dy = drawHeight - GAME_FIELD_HEIGHT;
        float transx = dx / 2;
        float transy = dy / 2;


        // Inverse of Draw's scale-then-translate, where screen = (virtual + trans) * zoom;
        // continuing the example, a touch at (400, 600) maps to (500, 500), the board's center.
        int X = (int) (x / zoom - transx);
        int Y = (int) (y / zoom - transy);

        // Touches outside the square return without touching the selection or calling
        // UpdateButtonsStatus; touches in the margin still pass and select the nearest edge cell.
        if (X < 0 || Y < 0)
            return;
        if (X > GAME_FIELD_WIDTH || Y > GAME_FIELD_HEIGHT)
            return;

        // Starts above any reachable distance (the square's diagonal is about 1414), so the first
        // cell checked always replaces it.
        double min_distance = 9999999;
        int xx = -1;
        int yy = -1;

        // Select the cell whose center is nearest to the touch point
        for (int x1 = 0; x1 < FIELDSIZE; x1++)
            for (int y1 = 0; y1 < FIELDSIZE; y1++)
            {
                double distX = X - (BLOCK_SPACE + x1 * BLOCK_WIDTH + BLOCK_WIDTH / 2);
                double distY = Y - (BLOCK_SPACE + y1 * BLOCK_WIDTH + BLOCK_WIDTH / 2);
                double d = Math.Sqrt(distX * distX + distY * distY);
                // Strict comparison keeps the first cell scanned on an exact tie, i.e. the lowest
                // x, then the lowest y.
                if (d < min_distance)
                {
                    min_distance = d;
                    xx = x1;
                    yy = y1;
                }
            }
        // Selection is stored on the shared Game, which Draw reads on the next frame to highlight
        // the cell.
        game.selectedX = xx;
        game.selectedY = yy;
        game.UpdateButtonsStatus();
    }

    @Override
    public void Draw(Canvas canvas, boolean portrait) {
        // Filled before save and scale, so it covers the whole component, not just the square.
        if (bkgColor != 0)
            canvas.drawColor(bkgColor);

        // Paired with the restore at the end of Draw so the scale and translate do not leak into
        // later drawing.
        canvas.save();

        float computedWidth = getComputedWidth(portrait);
        float computedHeight = getComputedHeight(portrait);
        float GAME_FIELD_HEIGHT = GAME_FIELD_WIDTH;

        float zoom = computedHeight / GAME_FIELD_HEIGHT;
        if (zoom * GAME_FIELD_WIDTH > computedWidth)
            zoom = computedWidth / GAME_FIELD_WIDTH;

        float drawWidth = computedWidth / zoom;
        float drawHeight = computedHeight / zoom;
        float dx = drawWidth - GAME_FIELD_WIDTH;
        float dy = drawHeight - GAME_FIELD_HEIGHT;
        float transx = dx / 2;
        float transy = dy / 2;

        // Scale is applied first, so the translation is in virtual units; swapping the two calls
        // would break the centering and the inverse used in onTouchStart.
        canvas.scale(zoom, zoom);
        canvas.translate(transx, transy);


        for (int x = 0; x < FIELDSIZE; x++)
            for (int y = 0; y < FIELDSIZE; y++)
            {
                // Cells are stored column by column: x is the column, y the row, and the index is
                // y + x * FIELDSIZE. Each value is a bitmask where bit k-1 marks digit k as a
                // candidate.
                int possibilities = game.posibilities[y + x * FIELDSIZE];
                // A positive result is drawn as the cell's single value; otherwise the candidate
                // bits are drawn as small grey drafts.
                int val = game.ConvertToRealNumber(possibilities);

                float XX = BLOCK_SPACE + x * BLOCK_WIDTH;
                float YY = BLOCK_SPACE + y * BLOCK_WIDTH;

                // The yellow fill goes first so the border and text are painted over it.
                if (game.selectedX == x && game.selectedY == y)
                {
                    canvas.drawFilledRect(XX, YY, BLOCK_WIDTH, BLOCK_WIDTH, 0xffffff00);
                    canvas.drawRect(XX, YY, BLOCK_WIDTH, BLOCK_WIDTH, 0xff000000, 3);
                    if (val > 0)
                        canvas.drawText("" + val, XX + BLOCK_WIDTH / 2, YY + BLOCK_WIDTH / 2, cellTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER);
                    else
                    {
                        DrawDrafts(canvas, XX, YY, possibilities);
                    }
                }
                else
                {
                    canvas.drawRect(XX, YY, BLOCK_WIDTH, BLOCK_WIDTH, 0xff000000, 3);
                    if (val > 0)
                        canvas.drawText("" + val, XX + BLOCK_WIDTH / 2, YY + BLOCK_WIDTH / 2, cellTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER);
                    else
                    {
                        DrawDrafts(canvas, XX, YY, possibilities);
                    }
                }
            }
        // The thick outer frame is drawn after the cells so it covers their outer borders.
        canvas.drawRect(BLOCK_SPACE, BLOCK_SPACE, BLOCK_WIDTH * FIELDSIZE, BLOCK_WIDTH * FIELDSIZE, 0xff000000, 10);

        // Each pair is [x1, y1, x2, y2]; a dot is drawn only when the second cell is directly
        // right of or directly below the first, and other orderings are skipped.
        for (int[] point : game.blacks)
            if (point[0] == point[2] - 1)
            {
                // Centered on the shared vertical edge, e.g. size 4 with pair [1, 2, 2, 2] gives x
                // = 55 + 222.5 + 222.5 = 500 and y = 55 + 445 + 111.25 = 611.25.
                canvas.drawFilledElipse(BLOCK_SPACE + point[0] * BLOCK_WIDTH + BLOCK_WIDTH, BLOCK_SPACE + point[1] * BLOCK_WIDTH + BLOCK_WIDTH / 2, circleRadius, circleRadius, 0xff000000);
                canvas.drawElipse(BLOCK_SPACE + point[0] * BLOCK_WIDTH + BLOCK_WIDTH, BLOCK_SPACE + point[1] * BLOCK_WIDTH + BLOCK_WIDTH / 2, circleRadius, circleRadius, 0xff000000, 4);
            }
            else if (point[1] == point[3] - 1)
            {
                // Vertical neighbours: the dot sits on the shared horizontal edge, at the column's
                // center and the bottom of the upper cell.
                canvas.drawFilledElipse(BLOCK_SPACE + point[0] * BLOCK_WIDTH + BLOCK_WIDTH / 2, BLOCK_SPACE + point[1] * BLOCK_WIDTH + BLOCK_WIDTH, circleRadius, circleRadius, 0xff000000);
                canvas.drawElipse(BLOCK_SPACE + point[0] * BLOCK_WIDTH + BLOCK_WIDTH / 2, BLOCK_SPACE + point[1] * BLOCK_WIDTH + BLOCK_WIDTH, circleRadius, circleRadius, 0xff000000, 4);
            }
        // Same placement as the black dots but filled white, with the same black ring so they show
        // on the white background.
        for (int[] point : game.whites)
            if (point[0] == point[2] - 1)
            {
                canvas.drawFilledElipse(BLOCK_SPACE + point[0] * BLOCK_WIDTH + BLOCK_WIDTH, BLOCK_SPACE + point[1] * BLOCK_WIDTH + BLOCK_WIDTH / 2, circleRadius, circleRadius, 0xffffffff);
                canvas.drawElipse(BLOCK_SPACE + point[0] * BLOCK_WIDTH + BLOCK_WIDTH, BLOCK_SPACE + point[1] * BLOCK_WIDTH + BLOCK_WIDTH / 2, circleRadius, circleRadius, 0xff000000, 4);
            }
            else if (point[1] == point[3] - 1)
            {
                canvas.drawFilledElipse(BLOCK_SPACE + point[0] * BLOCK_WIDTH + BLOCK_WIDTH / 2, BLOCK_SPACE + point[1] * BLOCK_WIDTH + BLOCK_WIDTH, circleRadius, circleRadius, 0xffffffff);
                canvas.drawElipse(BLOCK_SPACE + point[0] * BLOCK_WIDTH + BLOCK_WIDTH / 2, BLOCK_SPACE + point[1] * BLOCK_WIDTH + BLOCK_WIDTH, circleRadius, circleRadius, 0xff000000, 4);
            }
        // cont is set by the first conflict found and stops every later search, so the priority is
        // column duplicate, then row duplicate, then white pair, then black pair, then empty pair.
        // TipX/TipY and TipX1/TipY1 hold the two cells, while TipXX or TipYY mark a whole column
        // or row.
        boolean cont = false;
        int TipX = -1;
        int TipY = -1;
        int TipX1 = -1;
        int TipY1 = -1;
        int TipXX = -1;
        int TipYY = -1;
        // Column check: within column x, compares each row y with every later row y1, which each
        // counts as a value only when ConvertToRealNumber is positive. The first equal pair found
        // in scan order wins, and TipXX outlines that column.
        for (int x = 0; x < FIELDSIZE; x++)
            for (int y = 0; y < FIELDSIZE; y++)
                for (int y1 = y + 1; y1 < FIELDSIZE; y1++)
                {
                    if (cont == false)
                    {
                        int number1 = game.ConvertToRealNumber(game.posibilities[y1 + x * FIELDSIZE]);
                        int number2 = game.ConvertToRealNumber(game.posibilities[y + x * FIELDSIZE]);
                        if (number1 > 0 && number2 > 0)
                            if (number1 == number2)
                            {
                                TipX = x;
                                TipX1 = x;
                                TipXX = x;
                                TipY1 = y;
                                TipY = y1;
                                cont = true;
                            }
                    }
                }
        // Row check: here x is the row and y, x1 are two columns with x1 > y; the index x + col *
        // FIELDSIZE reads column col, row x. A match fills the tips with the row in TipY and TipY1
        // and sets TipYY to outline that row.
        for (int x = 0; x < FIELDSIZE; x++)
            for (int y = 0; y < FIELDSIZE; y++)
                for (int x1 = y + 1; x1 < FIELDSIZE; x1++)
                {
                    if (cont == false)
                    {
                        int number1 = game.ConvertToRealNumber(game.posibilities[x + x1 * FIELDSIZE]);
                        int number2 = game.ConvertToRealNumber(game.posibilities[x + y * FIELDSIZE]);
                        if (number1 > 0 && number2 > 0)
                            if (number1 == number2)
                            {
                                TipY = x;
                                TipY1 = x;
                                TipYY = x;
                                TipX1 = y;
                                TipX = x1;
                                cont = true;
                            }
                    }
                }

        // A white pair is flagged when both values are known and differ by anything but 1, e.g. 3
        // and 5.
        for (int[] ptr : game.whites)
        {
            if (cont == false)
            {
                int X1 = ptr[0];
                int Y1 = ptr[1];
                int X2 = ptr[2];
                int Y2 = ptr[3];
                int number1 = game.ConvertToRealNumber(game.posibilities[Y1 + X1 * FIELDSIZE]);
                int number2 = game.ConvertToRealNumber(game.posibilities[Y2 + X2 * FIELDSIZE]);
                if (number1 > 0 && number2 > 0)
                    if (Math.Abs(number1 - number2) != 1)
                    {
                        TipY1 = Y2;
                        TipX = X1;
                        TipY = Y1;
                        TipX1 = X2;
                        cont = true;
                    }
            }
        }
        // A black pair is flagged when both values are known and the larger is not twice the
        // smaller, e.g. 3 and 5 are flagged while 3 and 6 are not.
        for (int[] ptr : game.blacks)
        {
            if (cont == false)
            {
                int X1 = ptr[0];
                int Y1 = ptr[1];
                int X2 = ptr[2];
                int Y2 = ptr[3];
                int number1 = game.ConvertToRealNumber(game.posibilities[Y1 + X1 * FIELDSIZE]);
                int number2 = game.ConvertToRealNumber(game.posibilities[Y2 + X2 * FIELDSIZE]);
                if (number1 > 0 && number2 > 0)
                    if (2 * Math.Min(number1, number2) != Math.Max(number1, number2))
                    {
                        TipY1 = Y2;
                        TipX = X1;
                        TipY = Y1;
                        TipX1 = X2;
                        cont = true;
                    }
            }
        }
        // A pair listed as empty is flagged when its values would satisfy either dot rule, e.g. 3
        // and 4, or 2 and 4, while 2 and 5 pass.
        for (int[] ptr : game.empties)
        {
            if (cont == false)
            {
                int X1 = ptr[0];
                int Y1 = ptr[1];
                int X2 = ptr[2];
                int Y2 = ptr[3];
                int number1 = game.ConvertToRealNumber(game.posibilities[Y1 + X1 * FIELDSIZE]);
                int number2 = game.ConvertToRealNumber(game.posibilities[Y2 + X2 * FIELDSIZE]);
                if (number1 > 0 && number2 > 0)
                    if (2 * Math.Min(number1, number2) == Math.Max(number1, number2) || Math.Abs(number1 - number2) == 1)
                    {
                        TipY1 = Y2;
                        TipX = X1;
                        TipY = Y1;
                        TipX1 = X2;
                        cont = true;
                    }
            }
        }


        //Поставим красные подсказки
        if (TipX != -1 && TipY != -1)
        {
            // Redraws the conflicting cell's value in red on top of the black digit; both cells of
            // a conflict get this treatment.
            int val = game.ConvertToRealNumber(game.posibilities[TipY + TipX * FIELDSIZE]);
            String number1 = "" + val;
            canvas.drawText("" + number1,
                    BLOCK_SPACE + TipX * BLOCK_WIDTH + BLOCK_WIDTH / 2,
                    (int)(BLOCK_SPACE + TipY * BLOCK_WIDTH + BLOCK_WIDTH / 2),
                    redHintTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
        }
        if (TipX1 != -1 && TipY1 != -1)
        {
            int val = game.ConvertToRealNumber(game.posibilities[TipY1 + TipX1 * FIELDSIZE]);
            String number1 = "" + val;
            canvas.drawText("" + number1,
                    BLOCK_SPACE + TipX1 * BLOCK_WIDTH + BLOCK_WIDTH / 2,
                    (int)(BLOCK_SPACE + TipY1 * BLOCK_WIDTH + BLOCK_WIDTH / 2),
                    redHintTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
        }

        //Нарисуем подсказку на горизонтали или вертикали
        if (TipXX >= 0)
            canvas.drawRoundRect(BLOCK_SPACE + TipXX * BLOCK_WIDTH, BLOCK_SPACE + 0 * BLOCK_WIDTH, BLOCK_WIDTH, BLOCK_WIDTH * FIELDSIZE, 15, 15, 0xffff0000, 15);
        else
        if (TipYY >= 0)
            canvas.drawRoundRect( BLOCK_SPACE + 0 * BLOCK_WIDTH, BLOCK_SPACE + TipYY * BLOCK_WIDTH, BLOCK_WIDTH * FIELDSIZE, BLOCK_WIDTH, 15, 15, 0xffff0000, 15);
        else
        if (TipX != -1 && TipY != -1 && TipX1 != -1 && TipY1 != -1)
            if (TipY == TipY1)
            {
                // Same row means a horizontal pair, so the outline spans two cells from the left
                // one, e.g. TipX = 3 and TipX1 = 2 give xmin = 2 covering columns 2 and 3. This
                // relies on the pair being adjacent.
                int xmin = Math.Min(TipX, TipX1);
                int xmax = Math.Max(TipX, TipX1);
                canvas.drawRoundRect(BLOCK_SPACE + xmin * BLOCK_WIDTH, BLOCK_SPACE + TipY * BLOCK_WIDTH, BLOCK_WIDTH * 2, BLOCK_WIDTH, 15, 15, 0xffff0000, 15);
            }
            else if (TipX == TipX1)
            {
                // Same column means a vertical pair, outlined two cells tall from the upper one.
                int ymin = Math.Min(TipY, TipY1);
                int ymax = Math.Max(TipY, TipY1);
                canvas.drawRoundRect(BLOCK_SPACE + TipX * BLOCK_WIDTH, BLOCK_SPACE + ymin * BLOCK_WIDTH, BLOCK_WIDTH, BLOCK_WIDTH * 2, 15, 15, 0xffff0000, 15);
            }



        // Undoes the save above so the component's caller gets the canvas back without this
        // field's transform.
        canvas.restore();
    }

    /**
     * Places each candidate digit k at a fixed fraction of the cell when bit k-1 of possibilities
     * is set, with a separate layout per board size. Sizes outside 4 to 9 draw nothing.
     */
    private void DrawDrafts(Canvas canvas, float xx, float yy, int possibilities)
    {
        switch (FIELDSIZE)
        {
            // Two by two grid at the quarter points of the cell.
            case 4:
                if ((possibilities & 0x01) != 0)
                    canvas.drawText("1", xx + BLOCK_WIDTH * 0.25f,
                            yy + BLOCK_WIDTH * 0.25f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x02) != 0)
                    canvas.drawText("2", xx + BLOCK_WIDTH *
                                    0.75f, yy + BLOCK_WIDTH * 0.25f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x04) != 0)
                    canvas.drawText("3", xx + BLOCK_WIDTH * 0.25f,
                            yy + BLOCK_WIDTH * 0.75f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x08) != 0)
                    canvas.drawText("4", xx + BLOCK_WIDTH * 0.75f,
                            yy + BLOCK_WIDTH * 0.75f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                break;
            // Digits 1 to 3 on an upper row and 4 to 5 on a lower row, placed between them.
            case 5:
                if ((possibilities & 0x01) != 0)
                    canvas.drawText("1", xx + BLOCK_WIDTH * 0.20f,
                            yy + BLOCK_WIDTH * 0.30f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x02) != 0)
                    canvas.drawText("2", xx + BLOCK_WIDTH * 0.50f,
                            yy + BLOCK_WIDTH * 0.30f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x04) != 0)
                    canvas.drawText("3", xx + BLOCK_WIDTH * 0.80f,
                            yy + BLOCK_WIDTH * 0.30f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x08) != 0)
                    canvas.drawText("4", xx + BLOCK_WIDTH * 0.33f,
                            yy + BLOCK_WIDTH * 0.70f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x10) != 0)
                    canvas.drawText("5", xx + BLOCK_WIDTH * 0.66f,
                            yy + BLOCK_WIDTH * 0.70f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                break;
            // Three columns on two rows.
            case 6:
                if ((possibilities & 0x01) != 0)
                    canvas.drawText("1", xx + BLOCK_WIDTH * 0.22f, yy + BLOCK_WIDTH * 0.30f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x02) != 0)
                    canvas.drawText("2", xx + BLOCK_WIDTH * 0.50f, yy + BLOCK_WIDTH * 0.30f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x04) != 0)
                    canvas.drawText("3", xx + BLOCK_WIDTH * 0.78f,
                            yy + BLOCK_WIDTH * 0.30f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x08) != 0)
                    canvas.drawText("4", xx + BLOCK_WIDTH * 0.22f, yy + BLOCK_WIDTH * 0.70f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x10) != 0)
                    canvas.drawText("5", xx + BLOCK_WIDTH * 0.50f,
                            yy + BLOCK_WIDTH * 0.70f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x20) != 0)
                    canvas.drawText("6", xx + BLOCK_WIDTH * 0.78f,
                            yy + BLOCK_WIDTH * 0.70f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                break;
            // Rows of two, three and two digits, with the middle row at half height.
            case 7:
                if ((possibilities & 0x01) != 0)
                    canvas.drawText("1", xx + BLOCK_WIDTH * 0.36f,
                            yy + BLOCK_WIDTH * 0.24f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x02) != 0)
                    canvas.drawText("2", xx + BLOCK_WIDTH * 0.64f,
                            yy + BLOCK_WIDTH * 0.24f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x04) != 0)
                    canvas.drawText("3", xx + BLOCK_WIDTH * 0.23f,
                            yy + BLOCK_WIDTH * 0.50f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x08) != 0)
                    canvas.drawText("4", xx + BLOCK_WIDTH * 0.50f,
                            yy + BLOCK_WIDTH * 0.50f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x10) != 0)
                    canvas.drawText("5", xx + BLOCK_WIDTH * 0.77f,
                            yy + BLOCK_WIDTH * 0.50f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x20) != 0)
                    canvas.drawText("6", xx + BLOCK_WIDTH * 0.36f,
                            yy + BLOCK_WIDTH * 0.76f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x40) != 0)
                    canvas.drawText("7", xx + BLOCK_WIDTH * 0.64f,
                            yy + BLOCK_WIDTH * 0.76f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                break;
            // Rows of three, two and three digits.
            case 8:
                if ((possibilities & 0x01) != 0)
                    canvas.drawText("1", xx + BLOCK_WIDTH * 0.22f,
                            yy + BLOCK_WIDTH * 0.24f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x02) != 0)
                    canvas.drawText("2", xx + BLOCK_WIDTH * 0.50f,
                            yy + BLOCK_WIDTH * 0.26f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x04) != 0)
                    canvas.drawText("3", xx + BLOCK_WIDTH * 0.78f,
                            yy + BLOCK_WIDTH * 0.24f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x08) != 0)
                    canvas.drawText("4", xx + BLOCK_WIDTH * 0.34f,
                            yy + BLOCK_WIDTH * 0.50f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x10) != 0)
                    canvas.drawText("5", xx + BLOCK_WIDTH * 0.65f,
                            yy + BLOCK_WIDTH * 0.50f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x20) != 0)
                    canvas.drawText("6", xx + BLOCK_WIDTH * 0.22f,
                            yy + BLOCK_WIDTH * 0.76f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x40) != 0)
                    canvas.drawText("7", xx + BLOCK_WIDTH * 0.50f,
                            yy + BLOCK_WIDTH * 0.74f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x80) != 0)
                    canvas.drawText("8", xx + BLOCK_WIDTH * 0.78f,
                            yy + BLOCK_WIDTH * 0.76f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                break;
            // Three by three grid; the middle column is nudged slightly toward the center
            // vertically.
            case 9:
                if ((possibilities & 0x01) != 0)
                    canvas.drawText("1", xx + BLOCK_WIDTH * 0.22f,
                            yy + BLOCK_WIDTH * 0.23f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x02) != 0)
                    canvas.drawText("2", xx + BLOCK_WIDTH * 0.50f,
                            yy + BLOCK_WIDTH * 0.25f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x04) != 0)
                    canvas.drawText("3", xx + BLOCK_WIDTH * 0.78f,
                            yy + BLOCK_WIDTH * 0.23f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x08) != 0)
                    canvas.drawText("4", xx + BLOCK_WIDTH * 0.24f,
                            yy + BLOCK_WIDTH * 0.50f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x10) != 0)
                    canvas.drawText("5", xx + BLOCK_WIDTH * 0.5f,
                            yy + BLOCK_WIDTH * 0.50f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x20) != 0)
                    canvas.drawText("6", xx + BLOCK_WIDTH * 0.76f,
                            yy + BLOCK_WIDTH * 0.50f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x40) != 0)
                    canvas.drawText("7", xx + BLOCK_WIDTH * 0.22f,
                            yy + BLOCK_WIDTH * 0.77f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x80) != 0)
                    canvas.drawText("8", xx + BLOCK_WIDTH * 0.50f,
                            yy + BLOCK_WIDTH * 0.75f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
                if ((possibilities & 0x100) != 0)
                    canvas.drawText("9", xx + BLOCK_WIDTH * 0.78f,
                            yy + BLOCK_WIDTH * 0.77f, draftTextFont, TextAlignment.CENTER,  TextVerticalAlignment.CENTER);
               break;
        }
    }

    /**
     * Set to 0 to stop Draw from clearing the component before drawing the board.
     */
    public void setBackgroundColor(int bkgColor)
    {
        this.bkgColor = bkgColor;
    }
}
