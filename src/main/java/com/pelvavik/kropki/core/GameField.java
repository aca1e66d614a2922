/*
 * Draws a square number-grid puzzle and turns touches into cell selection. It shows each cell's
 * number or pencil marks, black and white dots between neighbouring cells, the first rule conflict
 * found, and a hint animation. The constructor reads two display preferences from host local
 * storage and sizes the layout and fonts from the shared Game's FIELDSIZE. Draw and onTouchStart
 * map the same 1000-unit logical square onto the component with one uniform scale and centring
 * offset, so a touch lands on the cell drawn under it. Both read the Game's posibilities array
 * (indexed x*FIELDSIZE + y), selection and hint fields; only onTouchStart writes them.
 */
package com.pelvavik.kropki.core;

import com.pelvavik.engine.AppResources;
import com.pelvavik.engine.Color;
import com.pelvavik.engine.Component;
import com.pelvavik.engine.TextAlignment;
import com.pelvavik.engine.TextVerticalAlignment;
import com.pelvavik.engine.iCanvas;
import com.pelvavik.engine.iFont;
import com.pelvavik.engine.iHost;
import com.pelvavik.engine.puzzles.HighlightSelectedNumberOption;
import com.pelvavik.engine.puzzles.PuzzleHelpers;
import com.pelvavik.engine.puzzles.ShowErrorOption;

public class GameField extends Component{

    /**
     * Shared game state, read on every draw and changed by onTouchStart; this component holds no
     * board data of its own.
     */
    private Game game;

    /**
     * Margin in logical units between the edge of the 1000-unit square and the outer grid line;
     * reset per board size in the constructor.
     */
    private int BLOCK_SPACE = 55;
    /**
     * Side of the logical drawing square; every coordinate here is in these units before the
     * canvas scale is applied.
     */
    private float GAME_FIELD_WIDTH = 1000;
    /**
     * Side of one cell in logical units, derived once in the constructor from the margin and
     * FIELDSIZE.
     */
    private float BLOCK_WIDTH;

    /**
     * Radius of the black and white dots drawn on cell borders; shrinks as the board gets larger.
     */
    private int circleRadius = 20;

    /**
     * Decides when conflicts are outlined: Immediately checks on every draw, AtTheEnd only once
     * game.isAllFilled() is true, and any other value never checks.
     */
    private ShowErrorOption showErrorOption = ShowErrorOption.Immediately;
    /**
     * When Yes, every cell whose number equals the selected cell's number gets the highlight
     * background.
     */
    private HighlightSelectedNumberOption highlightSelectedNumberOption = HighlightSelectedNumberOption.Yes;

    private boolean canSelectInitialNumber = false;

    private iFont cellTextFont;
    private iFont redHintTextFont;
    private iFont draftTextFont;
    /**
     * Copy of game.FIELDSIZE taken at construction; the layout is not recomputed if the game's
     * size changes later.
     */
    private int FIELDSIZE;

    /**
     * Builds every size-dependent value once, so a new GameField is needed for a different board
     * size.
     */
    public GameField(Game pGame, iHost config){
        game = pGame;

        // Both options are stored as enum ordinals under fixed keys and turned back into enum
        // values with fromOrdinal.
        showErrorOption = ShowErrorOption.fromOrdinal(config.localStorage_getIntItem("showErrorOption"));
        highlightSelectedNumberOption = HighlightSelectedNumberOption.fromOrdinal(config.localStorage_getIntItem("highlightSelectedNumberOption"));
        if(highlightSelectedNumberOption == HighlightSelectedNumberOption.Yes){
            canSelectInitialNumber = true;
        }

        // Sizes outside 4..9 match no branch below and keep the field defaults of 55 and 20.
        FIELDSIZE = game.FIELDSIZE;

        if(FIELDSIZE == 4) {
            BLOCK_SPACE = 55;
            circleRadius=20;
        }else if(FIELDSIZE == 5){
            BLOCK_SPACE = 55;
            circleRadius=20;
        }else if(FIELDSIZE == 6) {
            BLOCK_SPACE = 35;
            circleRadius=17;
        }else if(FIELDSIZE == 7){
            BLOCK_SPACE = 28;
            circleRadius=16;
        }else if(FIELDSIZE == 8) {
            BLOCK_SPACE = 24;
            circleRadius=14;
        }else if(FIELDSIZE == 9){
            BLOCK_SPACE = 18;
            circleRadius=12;
        }
        GAME_FIELD_WIDTH = 1000;
        // Example: FIELDSIZE 6 gives (1000 - 70) / 6 = 155; FIELDSIZE 9 gives (1000 - 36) / 9 ≈
        // 107.1; FIELDSIZE 4 gives (1000 - 110) / 4 = 222.5.
        BLOCK_WIDTH = (GAME_FIELD_WIDTH - (BLOCK_SPACE*2))/FIELDSIZE;
        cellTextFont = AppResources.getFont(Fonts.arial);
        cellTextFont.setColor(GameServer.theme.GAMEFIELD_CELL_NUMBER_COLOR);
        // Sizes 4, 5 and any other size fall to the default of 140; larger boards get smaller
        // digits so they fit the narrower cells.
        switch(FIELDSIZE){
            case 6: cellTextFont.setSize(130);break;
            case 7: cellTextFont.setSize(110);break;
            case 8: cellTextFont.setSize(100);break;
            case 9: cellTextFont.setSize(90);break;
            default: cellTextFont.setSize(140);break;
        }

        // Same size table as cellTextFont, so a conflicting number redrawn on top of a cell covers
        // the normal digit exactly.
        redHintTextFont = AppResources.getFont(Fonts.arial);
        redHintTextFont.setColor(-65536);
        switch(FIELDSIZE){
            case 6: redHintTextFont.setSize(130);break;
            case 7: redHintTextFont.setSize(110);break;
            case 8: redHintTextFont.setSize(100);break;
            case 9: redHintTextFont.setSize(90);break;
            default: redHintTextFont.setSize(140);break;
        }

        // Pencil-mark sizes for 4..9; with no default, any other size keeps whatever size the font
        // came with.
        draftTextFont = AppResources.getFont(Fonts.arial);
        draftTextFont.setColor(-7829368);
        switch(FIELDSIZE){
            case 4: draftTextFont.setSize(90);break;
            case 5: draftTextFont.setSize(70);break;
            case 6: draftTextFont.setSize(60);break;
            case 7: draftTextFont.setSize(40);break;
            case 8: draftTextFont.setSize(35);break;
            case 9: draftTextFont.setSize(32);break;
        }
    }

    @Override
    public void onTouchStart(boolean portrait, float x, float y) {
        if(game.isWonMode){
            return;
        }

        if(game.hintAnimationStep >= 0){
            return;
        }

        if(game.hintedHightlightTimer > 120){
            return;
        }

        // Same fit as Draw: the scale is the smaller of h/1000 and w/1000, and the offsets centre
        // the square on the other axis.
        float w = this.getComputedWidth(portrait);
        float h = this.getComputedHeight(portrait);
        float scale = (h/GAME_FIELD_WIDTH);
        if(scale*GAME_FIELD_WIDTH > w) scale = (w/GAME_FIELD_WIDTH);
        float movex = ((w/scale-GAME_FIELD_WIDTH)/2);
        float movey = ((h/scale - GAME_FIELD_WIDTH)/2);
        // Example: w=800, h=1200 gives scale 0.8, movex 0, movey (1500 - 1000) / 2 = 250; a touch
        // at (400, 600) maps to logical (500, 500).
        x=(int) (x/scale-movex);
        y=(int) (y/scale-movey);


        // Touches in the letterbox bands outside the logical square are ignored; touches inside
        // the margin still reach the nearest edge cell below.
        if(x < 0) return;
        if(y < 0) return;
        if(x > GAME_FIELD_WIDTH) return;
        if(y > GAME_FIELD_WIDTH) return;

        // Picks the cell whose centre is closest by Euclidean distance; the strict < keeps the
        // first cell found on ties, the one with lower i and then lower j.
        int min_x=-1;int min_y=-1;
        double min_dist = 9999999;
        for(int i = 0;i < FIELDSIZE; i++){
            for(int j = 0;j < FIELDSIZE; j++){
                double r0 = x - (BLOCK_SPACE + i*BLOCK_WIDTH + BLOCK_WIDTH/2);
                double r1 = y - (BLOCK_SPACE + j*BLOCK_WIDTH + BLOCK_WIDTH/2);
                double r = CS.System.Math.Sqrt(r0*r0 + r1*r1);
                if(r < min_dist) {
                    min_dist=r;
                    min_x = i;
                    min_y = j;
                }
            }
        }

        // initial numbers cannot be selected
        if((game.posibilities[min_x*FIELDSIZE + min_y] & 0x200) != 0){
            return;
        }
        // Selection changes only when the nearest cell lacks the 0x200 bit; otherwise the previous
        // selection stays.
        game.selectedX = min_x;
        game.selectedY = min_y;

        // A new selection clears all hint state, so the hint colouring and the wrong-hint cell
        // vanish on the next draw.
        game.hintedHightlightTimer = 0;
        game.hintedX = -1;
        game.hintedY = -1;
        game.hintedWrongX = -1;
        game.hintedWrongY = -1;

        // Lets the game refresh its controls for the newly selected cell.
        game.UpdateButtonsStatus();
    }

    @Override
    public void Draw(iCanvas canvas, boolean portrait) {

        // Filled before save and scale so the background covers the whole component, including the
        // bands outside the centred square.
        canvas.drawColor(GameServer.theme.GAME_BKG);

        canvas.save();

        float w = this.getComputedWidth(portrait);
        float h = this.getComputedHeight(portrait);
        // Example: a 1200 x 800 landscape area gives scale 0.8, movex (1500 - 1000) / 2 = 250 and
        // movey 0, centring the board horizontally.
        float scale = (h/GAME_FIELD_WIDTH);
        if(scale*GAME_FIELD_WIDTH > w) scale = (w/GAME_FIELD_WIDTH);
        float movex = ((w/scale-GAME_FIELD_WIDTH)/2);
        float movey = ((h/scale - GAME_FIELD_WIDTH)/2);
        canvas.scale(scale, scale);
        canvas.translate(movex, movey);

        // -2 means no number is highlighted; it is kept when the option is off, nothing is
        // selected, or the selected cell converts to a value below 1.
        int HIGHLIGHT_NUMBER = -2;
        if(highlightSelectedNumberOption == HighlightSelectedNumberOption.Yes) {
            if (game.selectedX >= 0 && game.selectedY >= 0) {
                int filterValue = game.posibilities[game.selectedY + (FIELDSIZE * game.selectedX)];
                HIGHLIGHT_NUMBER = game.ConvertToRealNumber(filterValue);
                if (HIGHLIGHT_NUMBER < 1) {
                    HIGHLIGHT_NUMBER = -2;
                }
            }
        }

        // i runs across columns and j down rows, matching the x*FIELDSIZE + y index used in
        // onTouchStart.
        for(int i=0;i<FIELDSIZE;i++){
            for(int j=0;j<FIELDSIZE;j++){
                int posibility = game.posibilities[i*FIELDSIZE + j];
                int realNumber = game.ConvertToRealNumber(posibility);

                float x_pos = BLOCK_SPACE + i*BLOCK_WIDTH;
                float y_pos = BLOCK_SPACE + j*BLOCK_WIDTH;

                // Background priority for a cell: hinted cell, then wrong-hint cell, then selected
                // cell, then same number as the selection, else only a border.
                if(game.hintedX == i && game.hintedY == j && (game.hintedHightlightTimer > 0 || game.hintAnimationStep >= 0)){
                    if(game.hintAnimationStep < 0) {
                        // While the hint animation runs (step >= 0) the hinted cell gets no fill;
                        // afterwards its green fill uses the timer value as alpha.
                        canvas.drawFilledRect(x_pos, y_pos, BLOCK_WIDTH, BLOCK_WIDTH, Color.argb(game.hintedHightlightTimer, 0, 127, 14));
                    }
                }else if(game.hintedWrongX == i && game.hintedWrongY == j){
                    canvas.drawFilledRect(x_pos, y_pos, BLOCK_WIDTH, BLOCK_WIDTH, Color.argb(128, 255, 0, 0));
                }else if(game.selectedX == i && game.selectedY == j){
                    canvas.drawFilledRect(x_pos, y_pos, BLOCK_WIDTH, BLOCK_WIDTH, GameServer.theme.GAMEFIELD_BKG_SELECTED);
                    canvas.drawRect(x_pos, y_pos, BLOCK_WIDTH, BLOCK_WIDTH, GameServer.theme.GAMEFIELD_BORDER_CELL, 3);
                }else if(realNumber == HIGHLIGHT_NUMBER){
                    canvas.drawFilledRect(x_pos, y_pos, BLOCK_WIDTH, BLOCK_WIDTH, GameServer.theme.HIGHLIGHTED_CELL_BKG);
                    canvas.drawRect(x_pos, y_pos, BLOCK_WIDTH, BLOCK_WIDTH, GameServer.theme.GAMEFIELD_BORDER_CELL, 3);
                }else{
                    canvas.drawRect(x_pos, y_pos, BLOCK_WIDTH, BLOCK_WIDTH, GameServer.theme.GAMEFIELD_BORDER_CELL, 3);
                }
                canvas.drawRect(x_pos, y_pos, BLOCK_WIDTH, BLOCK_WIDTH, GameServer.theme.GAMEFIELD_BORDER_CELL, 3);

                // Cells with a positive number show it; all others show pencil marks from the same
                // bit mask.
                if(realNumber > 0){
                    canvas.drawText(""+realNumber, x_pos+BLOCK_WIDTH/2, y_pos + BLOCK_WIDTH/2, cellTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }else{
                    // драфты
                    DrawDrafts(canvas, x_pos, y_pos, posibility);
                }
            }
        }

        //frame
        canvas.drawRect(BLOCK_SPACE, BLOCK_SPACE, BLOCK_WIDTH*FIELDSIZE, BLOCK_WIDTH*FIELDSIZE, GameServer.theme.GAMEFIELD_BORDER_OUTER, 10);

        // Each entry is {x1, y1, x2, y2}. A dot is drawn only when the second cell is directly
        // right of or below the first; other orientations draw nothing.
        for(int[] pair : game.blacks){
            int x1 = pair[0];
            int y1 = pair[1];
            int x2 = pair[2];
            int y2 = pair[3];
            // Dot on the vertical edge at column x1+1. Example: FIELDSIZE 6 and pair (1,2,2,2) put
            // it at x = 35 + 155 + 155 = 345, y = 35 + 310 + 77.5 = 422.5.
            if(x1 == x2 - 1) {
                canvas.drawFilledElipse(BLOCK_SPACE + x1*BLOCK_WIDTH + BLOCK_WIDTH, BLOCK_SPACE + y1*BLOCK_WIDTH + BLOCK_WIDTH/2, circleRadius, circleRadius, GameServer.theme.GAMEFIELD_BLACKDOT_BKG);
                canvas.drawElipse(BLOCK_SPACE + x1*BLOCK_WIDTH + BLOCK_WIDTH, BLOCK_SPACE + y1*BLOCK_WIDTH + BLOCK_WIDTH/2, circleRadius, circleRadius, GameServer.theme.GAMEFIELD_BLACKDOT_BORDER, 4);
            }else if(y1 == y2 - 1){
                canvas.drawFilledElipse(BLOCK_SPACE + x1*BLOCK_WIDTH + BLOCK_WIDTH/2, BLOCK_SPACE + y1*BLOCK_WIDTH + BLOCK_WIDTH, circleRadius, circleRadius, GameServer.theme.GAMEFIELD_BLACKDOT_BKG);
                canvas.drawElipse(BLOCK_SPACE + x1*BLOCK_WIDTH + BLOCK_WIDTH/2, BLOCK_SPACE + y1*BLOCK_WIDTH + BLOCK_WIDTH, circleRadius, circleRadius, GameServer.theme.GAMEFIELD_BLACKDOT_BORDER, 4);
            }
        }

        // Same placement rules as the black dots, with the white theme colours.
        for(int[] pair : game.whites){
            int x1 = pair[0];
            int y1 = pair[1];
            int x2 = pair[2];
            int y2 = pair[3];
            if(x1 == x2 - 1) {
                canvas.drawFilledElipse(BLOCK_SPACE + x1*BLOCK_WIDTH + BLOCK_WIDTH, BLOCK_SPACE + y1*BLOCK_WIDTH + BLOCK_WIDTH/2, circleRadius, circleRadius, GameServer.theme.GAMEFIELD_WHITEDOT_BKG);
                canvas.drawElipse(BLOCK_SPACE + pair[0]*BLOCK_WIDTH + BLOCK_WIDTH, BLOCK_SPACE + pair[1]*BLOCK_WIDTH + BLOCK_WIDTH/2, circleRadius, circleRadius, GameServer.theme.GAMEFIELD_WHITEDOT_BORDER, 4);
            }else if(y1 == y2 - 1){
                canvas.drawFilledElipse(BLOCK_SPACE + x1*BLOCK_WIDTH + BLOCK_WIDTH/2, BLOCK_SPACE + y1*BLOCK_WIDTH + BLOCK_WIDTH, circleRadius, circleRadius, GameServer.theme.GAMEFIELD_WHITEDOT_BKG);
                canvas.drawElipse(BLOCK_SPACE + pair[0]*BLOCK_WIDTH + BLOCK_WIDTH/2, BLOCK_SPACE + pair[1]*BLOCK_WIDTH + BLOCK_WIDTH, circleRadius, circleRadius, GameServer.theme.GAMEFIELD_WHITEDOT_BORDER, 4);
            }
        }


        // A showErrorOption other than Immediately or AtTheEnd leaves test false, so no conflict
        // is ever shown.
        boolean test=false;
        switch(showErrorOption){
            case Immediately: test=true; break;
            case AtTheEnd:
                if(game.isAllFilled()){
                    test=true;
                }
                break;
        }

        // Finds the first conflict only; gotIt stops every later loop. A,B and C,D are the two
        // offending cells, and ver or hor records a repeated column or row.
        if(test){
            int A=-1,B=-1,C=-1,D=-1;
            int hor=-1, ver=-1;
            boolean gotIt = false;

            // Column check: for each x, compares every pair of filled cells y < yi; a repeated
            // number sets ver to that column.
            for(int x=0;x<FIELDSIZE && !gotIt;x++) {
                for (int y = 0; y < FIELDSIZE && !gotIt; y++) {
                    for (int yi = y + 1; yi < FIELDSIZE && !gotIt; yi++) {
                        int v1 = game.ConvertToRealNumber(game.posibilities[x * FIELDSIZE + yi]);
                        int v2 = game.ConvertToRealNumber(game.posibilities[x * FIELDSIZE + y]);
                        if ((v1 > 0) && (v2 > 0)) {
                            if ((v1 == v2)) {
                                A = x;
                                B = yi;
                                C = A;
                                D = y;
                                gotIt = true;
                                ver = A;
                            }
                        }
                    }
                }
            }

            // Row check, run only if no column conflict was found; a repeated number sets hor to
            // that row.
            for(int y = 0;y < FIELDSIZE && !gotIt; y++){
                for(int x = 0; x < FIELDSIZE && !gotIt; x++){
                    for(int xi = x + 1; xi < FIELDSIZE && !gotIt; xi++){
                        int v1 = game.ConvertToRealNumber(game.posibilities[xi*FIELDSIZE + y]);
                        int v2 = game.ConvertToRealNumber(game.posibilities[x*FIELDSIZE + y]);
                        if((v1>0) && (v2>0)){
                            if((v1 == v2)){
                                A=xi;
                                B=y;
                                C=x;
                                D=B;
                                gotIt = true;
                                hor = B;
                            }
                        }
                    }
                }
            }

            // A white pair conflicts when both cells are filled and their numbers are not
            // consecutive, e.g. 4 and 6 differ by 2.
            for(int[] pair: game.whites){
                if(!gotIt){
                    int x1 = pair[0];
                    int y1 = pair[1];
                    int x2 = pair[2];
                    int y2 = pair[3];

                    int v0 = game.ConvertToRealNumber(game.posibilities[x1*FIELDSIZE + y1]);
                    int v1 = game.ConvertToRealNumber(game.posibilities[x2*FIELDSIZE + y2]);
                    if((v0 > 0) && (v1 > 0)){
                        if(CS.System.Math.Abs(v0-v1) != 1){
                            A=x1;
                            B=y1;
                            C=x2;
                            D=y2;
                            gotIt=true;
                        }
                    }
                }
            }

            // A black pair conflicts unless the larger number is twice the smaller: 3 and 6 pass,
            // 3 and 5 fail since 3*2 = 6 ≠ 5.
            for(int[] pair:game.blacks){
                if(!gotIt) {
                    int x1 = pair[0];
                    int y1 = pair[1];
                    int x2 = pair[2];
                    int y2 = pair[3];

                    int v0 = game.ConvertToRealNumber(game.posibilities[x1 * FIELDSIZE + y1]);
                    int v1 = game.ConvertToRealNumber(game.posibilities[x2 * FIELDSIZE + y2]);
                    if ((v0 > 0) && (v1 > 0)) {
                        if (CS.System.Math.Min(v0, v1)*2 != CS.System.Math.Max(v0, v1)) {
                            A = x1;
                            B = y1;
                            C = x2;
                            D = y2;
                            gotIt = true;
                        }
                    }
                }
            }


            // A pair in game.empties conflicts when its numbers would satisfy either dot rule: 2
            // and 3 (consecutive) or 2 and 4 (double) fail, 2 and 5 pass.
            for(int[] pair:game.empties){
                if(!gotIt) {
                    int x1 = pair[0];
                    int y1 = pair[1];
                    int x2 = pair[2];
                    int y2 = pair[3];

                    int v0 = game.ConvertToRealNumber(game.posibilities[x1 * FIELDSIZE + y1]);
                    int v1 = game.ConvertToRealNumber(game.posibilities[x2 * FIELDSIZE + y2]);
                    if ((v0 > 0) && (v1 > 0)) {
                        if (CS.System.Math.Min(v0, v1)*2 == CS.System.Math.Max(v0, v1) || (CS.System.Math.Abs(v0-v1) == 1)) {
                            A = x1;
                            B = y1;
                            C = x2;
                            D = y2;
                            gotIt = true;
                        }
                    }
                }
            }

            // Both conflicting numbers are redrawn in the hint font over the normal digits; A and
            // C stay -1 when no conflict was found, so nothing is drawn.
            if(A != -1 && B != -1){
                String s0 = ""+game.ConvertToRealNumber(game.posibilities[A*FIELDSIZE + B]);

                canvas.drawText(s0, BLOCK_SPACE + A*BLOCK_WIDTH + BLOCK_WIDTH/2, (int) (BLOCK_SPACE + B*BLOCK_WIDTH + BLOCK_WIDTH/2), redHintTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
            }

            if(C != -1 && D != -1){
                String s1 = ""+game.ConvertToRealNumber(game.posibilities[C*FIELDSIZE + D]);

                canvas.drawText(s1, BLOCK_SPACE + C*BLOCK_WIDTH + BLOCK_WIDTH/2, (int) (BLOCK_SPACE + D*BLOCK_WIDTH + BLOCK_WIDTH/2), redHintTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
            }


            // ошибки
            if(ver >= 0){
                // A column duplicate outlines the whole column and a row duplicate the whole row,
                // with rounded corners of radius 15 and stroke width 15.
                canvas.drawRoundRect(BLOCK_SPACE+ver*BLOCK_WIDTH, BLOCK_SPACE+0*BLOCK_WIDTH, BLOCK_WIDTH, BLOCK_WIDTH*FIELDSIZE, 15, 15, -65536, 15);
            }else if(hor >= 0){
                canvas.drawRoundRect(BLOCK_SPACE+0*BLOCK_WIDTH, BLOCK_SPACE+hor*BLOCK_WIDTH, BLOCK_WIDTH*FIELDSIZE, BLOCK_WIDTH, 15, 15, -65536, 15);
            }else if(A!=-1 && B!=-1 && C!=-1 && D!=-1){
                // For a dot or empties pair the outline is two cells long starting at the smaller
                // index; pairs that share neither a row nor a column get no outline.
                if(B == D){
                    int orig_x = CS.System.Math.Min(A, C);

                    canvas.drawRoundRect(BLOCK_SPACE+orig_x*BLOCK_WIDTH, BLOCK_SPACE+B*BLOCK_WIDTH, BLOCK_WIDTH*2, BLOCK_WIDTH, 15, 15, -65536, 15);
                }else if(A == C){
                    int orig_y = CS.System.Math.Min(B, D);

                    canvas.drawRoundRect(BLOCK_SPACE+A*BLOCK_WIDTH, BLOCK_SPACE+orig_y*BLOCK_WIDTH, BLOCK_WIDTH, BLOCK_WIDTH*2, 15, 15, -65536, 15);
                }
            }

        }


        // Drawn last so the hint animation sits above numbers and conflict outlines; it runs while
        // the timer is positive or an animation step is active.
        if(game.hintedX != -1 && game.hintedY != -1){
            if(game.hintedHightlightTimer > 0 || game.hintAnimationStep >= 0) {
                PuzzleHelpers.DrawHintAnimation(canvas, BLOCK_SPACE + game.hintedX * BLOCK_WIDTH, BLOCK_SPACE + game.hintedY * BLOCK_WIDTH, BLOCK_WIDTH, game.hintAnimationStep);
            }
        }

        // Undoes the scale and translate from save() so later components draw in unscaled
        // coordinates.
        canvas.restore();
    }

    /**
     * Bit k-1 of the mask marks pencil digit k, placed at a fixed fraction of the cell for each
     * board size; only bits up to FIELDSIZE are read, and sizes outside 4..9 draw nothing.
     */
    private void DrawDrafts(iCanvas canvas, float x, float y, int posibilities){
        switch(FIELDSIZE){
            // 2 x 2 layout. Example: mask 0x5 draws "1" at the top-left quarter point (0.25, 0.25)
            // and "3" at the bottom-left one (0.25, 0.75).
            case 4:
                if((posibilities & 0x1) != 0){
                    canvas.drawText("1", x + (BLOCK_WIDTH * 0.25f), y + (BLOCK_WIDTH * 0.25f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x2) != 0){
                    canvas.drawText("2", x + (BLOCK_WIDTH * 0.75f), y + (BLOCK_WIDTH * 0.25f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x4) != 0){
                    canvas.drawText("3", x + (BLOCK_WIDTH * 0.25f), y + (BLOCK_WIDTH * 0.75f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x8) != 0){
                    canvas.drawText("4", x + (BLOCK_WIDTH * 0.75f), y + (BLOCK_WIDTH * 0.75f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                break;
            // Three digits across the upper row at y 0.3, then 4 and 5 centred below at x 0.33 and
            // 0.66.
            case 5:
                if((posibilities & 0x1) != 0){
                    canvas.drawText("1", x + (BLOCK_WIDTH * 0.2f), y + (BLOCK_WIDTH * 0.3f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x2) != 0){
                    canvas.drawText("2", x + (BLOCK_WIDTH * 0.5f), y + (BLOCK_WIDTH * 0.3f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x4) != 0){
                    canvas.drawText("3", x + (BLOCK_WIDTH * 0.8f), y + (BLOCK_WIDTH * 0.3f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x8) != 0){
                    canvas.drawText("4", x + (BLOCK_WIDTH * 0.33f), y + (BLOCK_WIDTH * 0.7f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x10) != 0){
                    canvas.drawText("5", x + (BLOCK_WIDTH * 0.66f), y + (BLOCK_WIDTH * 0.7f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                break;
            // 3 x 2 layout; with BLOCK_WIDTH 155, "1" sits at x + 34.1, y + 46.5.
            case 6:
                if((posibilities & 0x1) != 0){
                    canvas.drawText("1", x + (BLOCK_WIDTH * 0.22f), y + (BLOCK_WIDTH * 0.3f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x2) != 0){
                    canvas.drawText("2", x + (BLOCK_WIDTH * 0.5f), y + (BLOCK_WIDTH * 0.3f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x4) != 0){
                    canvas.drawText("3", x + (BLOCK_WIDTH * 0.78f), y + (BLOCK_WIDTH * 0.3f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x8) != 0){
                    canvas.drawText("4", x + (BLOCK_WIDTH * 0.22f), y + (BLOCK_WIDTH * 0.7f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x10) != 0){
                    canvas.drawText("5", x + (BLOCK_WIDTH * 0.5f), y + (BLOCK_WIDTH * 0.7f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x20) != 0){
                    canvas.drawText("6", x + (BLOCK_WIDTH * 0.78f), y + (BLOCK_WIDTH * 0.7f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                break;
            // Rows of 2, 3 and 2 digits, with 4 at the cell centre.
            case 7:
                if((posibilities & 0x1) != 0){
                    canvas.drawText("1", x + (BLOCK_WIDTH * 0.36f), y + (BLOCK_WIDTH * 0.24f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x2) != 0){
                    canvas.drawText("2", x + (BLOCK_WIDTH * 0.64f), y + (BLOCK_WIDTH * 0.24f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x4) != 0){
                    canvas.drawText("3", x + (BLOCK_WIDTH * 0.23f), y + (BLOCK_WIDTH * 0.5f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x8) != 0){
                    canvas.drawText("4", x + (BLOCK_WIDTH * 0.5f), y + (BLOCK_WIDTH * 0.5f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x10) != 0){
                    canvas.drawText("5", x + (BLOCK_WIDTH * 0.77f), y + (BLOCK_WIDTH * 0.5f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x20) != 0){
                    canvas.drawText("6", x + (BLOCK_WIDTH * 0.36f), y + (BLOCK_WIDTH * 0.76f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x40) != 0){
                    canvas.drawText("7", x + (BLOCK_WIDTH * 0.64f), y + (BLOCK_WIDTH * 0.76f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                break;
            // Rows of 3, 2 and 3 digits; the middle row holds 4 and 5, slightly off centre.
            case 8:
                if((posibilities & 0x1) != 0){
                    canvas.drawText("1", x + (BLOCK_WIDTH * 0.22f), y + (BLOCK_WIDTH * 0.24f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x2) != 0){
                    canvas.drawText("2", x + (BLOCK_WIDTH * 0.5f), y + (BLOCK_WIDTH * 0.26f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x4) != 0){
                    canvas.drawText("3", x + (BLOCK_WIDTH * 0.78f), y + (BLOCK_WIDTH * 0.24f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x8) != 0){
                    canvas.drawText("4", x + (BLOCK_WIDTH * 0.34f), y + (BLOCK_WIDTH * 0.5f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x10) != 0){
                    canvas.drawText("5", x + (BLOCK_WIDTH * 0.65f), y + (BLOCK_WIDTH * 0.5f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x20) != 0){
                    canvas.drawText("6", x + (BLOCK_WIDTH * 0.22f), y + (BLOCK_WIDTH * 0.76f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x40) != 0){
                    canvas.drawText("7", x + (BLOCK_WIDTH * 0.5f), y + (BLOCK_WIDTH * 0.74f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x80) != 0){
                    canvas.drawText("8", x + (BLOCK_WIDTH * 0.78f), y + (BLOCK_WIDTH * 0.76f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                break;
            // 3 x 3 layout in reading order, with 5 at the exact centre (0.5, 0.5).
            case 9:
                if((posibilities & 0x1) != 0){
                    canvas.drawText("1", x + (BLOCK_WIDTH * 0.22f), y + (BLOCK_WIDTH * 0.23f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x2) != 0){
                    canvas.drawText("2", x + (BLOCK_WIDTH * 0.5f), y + (BLOCK_WIDTH * 0.25f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x4) != 0){
                    canvas.drawText("3", x + (BLOCK_WIDTH * 0.78f), y + (BLOCK_WIDTH * 0.23f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x8) != 0){
                    canvas.drawText("4", x + (BLOCK_WIDTH * 0.24f), y + (BLOCK_WIDTH * 0.5f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x10) != 0){
                    canvas.drawText("5", x + (BLOCK_WIDTH * 0.5f), y + (BLOCK_WIDTH * 0.5f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x20) != 0){
                    canvas.drawText("6", x + (BLOCK_WIDTH * 0.76f), y + (BLOCK_WIDTH * 0.5f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x40) != 0){
                    canvas.drawText("7", x + (BLOCK_WIDTH * 0.22f), y + (BLOCK_WIDTH * 0.77f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x80) != 0){
                    canvas.drawText("8", x + (BLOCK_WIDTH * 0.5f), y + (BLOCK_WIDTH * 0.75f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                if((posibilities & 0x100) != 0){
                    canvas.drawText("9", x + (BLOCK_WIDTH * 0.78f), y + (BLOCK_WIDTH * 0.77f), draftTextFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER, true);
                }
                break;
        }
    }
}
