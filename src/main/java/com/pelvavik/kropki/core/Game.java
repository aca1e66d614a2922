/*
 * Runs the play screen for an N×N number grid (N from 4 to 9) where each digit 1..N appears once
 * per row and column, pairs marked white must differ by one, pairs marked black must have one
 * value double the other, and unmarked neighbours must do neither. The constructor loads the level
 * and solution, restores any saved game, parses the clue string into the whites, blacks and
 * empties lists, and builds the field, three sets of digit buttons and the dialogs. Each cell is a
 * bit mask in posibilities (bit d-1 for digit d, 1024 for a draft). processUP and FillEmptyCells
 * push packed undo entries and undoPressed pops them; each of the three marks the game in progress
 * and calls SaveGame. UpdateButtonsStatus mirrors the selected cell onto the buttons, and
 * isPlayerWon checks a full grid against the rules.
 */
package com.pelvavik.kropki.core;

import CS.System.Collections.Generic.List;
import CS.System.Collections.Generic.ListOfInt;
import CS.System.Convert;
import CS.System.Random;

import com.pelvavik.engine.AndroidUtils;
import com.pelvavik.engine.AppResources;
import com.pelvavik.engine.Button;
import com.pelvavik.engine.MessageFormat;
import com.pelvavik.engine.iHost;
import com.pelvavik.engine.iScreenView;
import com.pelvavik.engine.puzzles.PuzzleGameScreen;
import com.pelvavik.engine.puzzles.PuzzleHelpers;
import com.pelvavik.engine.puzzles.StartOverDialog;

import java.util.Stack;

    public class Game extends PuzzleGameScreen{

        /**
         * Set by RecalculateBottomPanelSize from FIELDSIZE and isDeductionMode; the portrait value
         * is the space kept below the field and the landscape value the space kept to its right
         * for the digit buttons.
         */
        private int bottomPanelHeightPortrait = 0;
        private int bottomPanelHeightLandscape = 0;

        /**
         * -1 means no cell is selected; processUP returns at once on -1, so the digit buttons do
         * nothing until both are set.
         */
        public int selectedX = -1;
        public int selectedY = -1;
        /**
         * Cell that the right-number hint will fill when its animation ends; hintedX is the cell
         * index divided by FIELDSIZE and hintedY the remainder.
         */
        public int hintedX = -1;
        public int hintedY = -1;
        /**
         * Cell flagged by RewardHint_WrongNumber; undoPressed and RewardHint_ShowRightNumber reset
         * it to -1.
         */
        public int hintedWrongX = -1;
        public int hintedWrongY = -1;
        /**
         * Replaced in the constructor from the difficulty or the saved field; buttonsPosS has
         * layout rows only for 4 to 9.
         */
        public int FIELDSIZE=4;
        /**
         * Read from local storage under "isDeductionMode" with true as the default; true shows one
         * row of deduction buttons, false shows the single-digit and draft rows together.
         */
        private boolean isDeductionMode = false;

        /**
         * Indexed by FIELDSIZE, then by row, then by button. As onSizeChanged reads them, row 0 is
         * the portrait left offset, 1 the portrait bottom of the deduction and single buttons, 2
         * the landscape top offset, 3 and 4 the portrait and landscape side length, 5 and 6 the
         * portrait and landscape font size, 7 the landscape right edge of the deduction and single
         * buttons, 8 the portrait bottom of the draft buttons and 9 their landscape right edge.
         */
        private int[][][] buttonsPosS = new int[][][]{
                //FIELDSIZE=0
                null,
                //FIELDSIZE=1
                null,
                //FIELDSIZE=2
                null,
                //FIELDSIZE=3
                null,
                //FIELDSIZE=4
                new int[][]{
                        new int[]{  26, 140, 253, 367  },
                        new int[]{  5, 5, 5, 5  },
                        new int[]{  90, 225, 360, 494  },
                        new int[]{  86, 86, 86, 86  },
                        new int[]{  103, 103, 103, 103  },
                        new int[]{  58, 58, 58, 58  },
                        new int[]{  70, 70, 70, 70  },
                        new int[]{  7, 7, 7, 7  },
                        new int[]{  97, 97, 97, 97  },
                        new int[]{  120, 120, 120, 120  }
                },
                //FIELDSIZE=5
                new int[][]{
                        new int[]{  26, 117, 207, 298, 389  },
                        new int[]{  5, 5, 5, 5, 5  },
                        new int[]{  90, 198, 306, 413, 521  },
                        new int[]{  64, 64, 64, 64, 64  },
                        new int[]{  76, 76, 76, 76, 76  },
                        new int[]{  55, 55, 55, 55, 55  },
                        new int[]{  51, 51, 51, 51, 51  },
                        new int[]{  6, 6, 6, 6, 6  },
                        new int[]{  74, 74, 74, 74, 74  },
                        new int[]{  88, 88, 88, 88, 88  }
                },
                //FIELDSIZE=6
                new int[][]{
                        new int[]{  16, 93, 171, 248, 325, 402  },
                        new int[]{  5, 5, 5, 5, 5, 5  },
                        new int[]{  80, 171, 263, 354, 446, 538  },
                        new int[]{  60, 60, 60, 60, 60, 60  },
                        new int[]{  71, 71, 71, 71, 71, 71  },
                        new int[]{  55, 55, 55, 55, 55, 55  },
                        new int[]{  47, 47, 47, 47, 47, 47  },
                        new int[]{  6, 6, 6, 6, 6, 6  },
                        new int[]{  70, 70, 70, 70, 70, 70  },
                        new int[]{  82, 82, 82, 82, 82, 82  }
                },
                //FIELDSIZE=7
                new int[][]{
                        new int[]{  13, 79, 146, 213, 280, 346, 413  },
                        new int[]{  5, 5, 5, 5, 5, 5, 5  },
                        new int[]{  75, 154, 233, 312, 391, 471, 550  },
                        new int[]{  52, 52, 52, 52, 52, 52, 52  },
                        new int[]{  62, 62, 62, 62, 62, 62, 62  },
                        new int[]{  55, 55, 55, 55, 55, 55, 55  },
                        new int[]{  43, 43, 43, 43, 43, 43, 43  },
                        new int[]{  6, 6, 6, 6, 6, 6, 6  },
                        new int[]{  61, 61, 61, 61, 61, 61, 61  },
                        new int[]{  73, 73, 73, 73, 73, 73, 73  }
                },
                //FIELDSIZE=8
                new int[][]{
                        new int[]{  11, 70, 128, 187, 245, 304, 362, 421  },
                        new int[]{  5, 5, 5, 5, 5, 5, 5, 5  },
                        new int[]{  73, 143, 212, 282, 351, 421, 490, 560  },
                        new int[]{  46, 46, 46, 46, 46, 46, 46, 46  },
                        new int[]{  55, 55, 55, 55, 55, 55, 55, 55  },
                        new int[]{  46, 46, 46, 46, 46, 46, 46, 46  },
                        new int[]{  46, 46, 46, 46, 46, 46, 46, 46  },
                        new int[]{  6, 6, 6, 6, 6, 6, 6, 6  },
                        new int[]{  55, 55, 55, 55, 55, 55, 55, 55  },
                        new int[]{  65, 65, 65, 65, 65, 65, 65, 65  }
                },
                //FIELDSIZE=9
                new int[][]{
                        new int[]{  8, 60, 113, 165, 218, 270, 322, 375, 427  },
                        new int[]{  5, 5, 5, 5, 5, 5, 5, 5, 5  },
                        new int[]{  69, 131, 194, 256, 319, 381, 443, 505, 567  },
                        new int[]{  43, 43, 43, 43, 43, 43, 43, 43, 43  },
                        new int[]{  51, 51, 51, 51, 51, 51, 51, 51, 51  },
                        new int[]{  41, 41, 41, 41, 41, 41, 41, 41, 41  },
                        new int[]{  41, 41, 41, 41, 41, 41, 41, 41, 41  },
                        new int[]{  6, 6, 6, 6, 6, 6, 6, 6, 6  },
                        new int[]{  51, 51, 51, 51, 51, 51, 51, 51, 51  },
                        new int[]{  60, 60, 60, 60, 60, 60, 60, 60, 60  }
                }
        };

        /**
         * Each entry is (packed cell)*2048 + the cell's prior mask; masks stay below 2048, so the
         * low 11 bits always hold the old value.
         */
        public Stack<Long> undoStack;

        /**
         * Order matters here: the level is decoded first, a saved game may then replace the field,
         * size and solution, and only after that is the field parsed into clues and the GUI built
         * for the final FIELDSIZE.
         */
        public Game(iScreenView containerL, iHost host) {
            super(GameServer.theme, GameServer.isPaidApp(), containerL, host, GameServer.GameID, Helpers.APP_NAME, Helpers.DiffNames, Helpers.TotalLevels, GameServer.AppRunDaysCounterKey, Game.class, GameServer.hasHighlightSelectedNumberOption);

            host.setBannerSplitterBackgroundColor(GameServer.theme.BANNER_SPLITTER_COLOR);
            host.setNonClientBackgroundColor(GameServer.theme.NONCLIENT_AREA_COLOR);

            isDeductionMode = host.localStorage_getBooleanItem("isDeductionMode", true);

            String fieldStr,solutionStr;
            String[] leveldata = null;
            // Difficulty indices 0 to 5 give sizes 4 to 9; index 6 is also 9x9 but takes its data
            // from the bonus levels. Any other index leaves leveldata null.
            switch (_currentDiffIdx)
            {
                case 0:
                    FIELDSIZE = 4;
                    leveldata = Levels4x4.GetLevel(_gameID);
                    break;
                case 1:
                    FIELDSIZE = 5;
                    leveldata = Levels5x5.GetLevel(_gameID);
                    break;
                case 2:
                    FIELDSIZE = 6;
                    leveldata = Levels6x6.GetLevel(_gameID);
                    break;
                case 3:
                    FIELDSIZE = 7;
                    leveldata = Levels7x7.GetLevel(_gameID);
                    break;
                case 4:
                    FIELDSIZE = 8;
                    leveldata = Levels8x8.GetLevel(_gameID);
                    break;
                case 5:
                    FIELDSIZE = 9;
                    leveldata = Levels9x9.GetLevel(_gameID);
                    break;
                case 6:
                    FIELDSIZE = 9;
                    leveldata = PuzzleHelpers.GetBonusLevel(host, Helpers.APP_NAME, _gameID);
                    break;
            }
            String t = leveldata[0];    //base64(packedfield)
            String s = leveldata[1];    //base64(packedsolution)
            fieldStr = Helpers.UnpackLevel(FIELDSIZE, Convert.FromBase64String(t));
            solutionStr = Helpers.UnpackSolution(FIELDSIZE, Convert.FromBase64String(s));
            levelDefinition = fieldStr;
            solutionString = solutionStr;

            // A saved game overrides the freshly decoded level, so the saved field and solution
            // win over the level tables.
            SavedGame savedGame = (SavedGame) PuzzleHelpers.GetSavedGame(SavedGame.class, GameServer.GameID, host, playerUID, _currentDiff, _gameID);
            if (savedGame != null)
            {
                posibilities = savedGame.posibilities;
                levelDefinition = savedGame.field;
                // The size is recomputed from the saved field's length rather than trusted from
                // the difficulty, e.g. a 60-character field gives 6.
                FIELDSIZE = Game.GetFieldSizeFromFieldLength(levelDefinition.length());
                solutionString = savedGame.solution;
                isCheater = savedGame.isCheater;
                hintsUsed = savedGame.hints;
                userTotalClicks = savedGame.clicks[0];
                userClicksWithUndo = savedGame.clicks[1];
                playedSeconds = savedGame.playedSeconds;

                undoStack = savedGame.undo;
                // A missing stack starts empty; a version 0 save stores undo entries in a
                // different packing that undoPressed could not read, so they are repacked.
                if (undoStack == null) {
                    undoStack = new Stack<Long>();
                }else if (savedGame.v == 0) {
                    //convert undo entries from the old packing format
                    Stack<Long> s0 = new Stack<Long>();
                    // Stack iteration runs from bottom to top, and both copies push in that order,
                    // so the top entry stays on top after conversion.
                    for (Long u : this.undoStack) {
                            long pac=u;
                            // Old format: low 9 bits are the prior value, then 4 bits each for the
                            // two coordinates. Example: 9221 gives value 5, undoX 2, undoY 1,
                            // which repacks to (1*9+2)*2048+5 = 22533.
                            int position = (int) (pac % 512);
                            int undoX = (int) ((pac >> 9) % 16);
                            int undoY = (int) (((pac >> 9) >> 4) % 16);
                            s0.push((undoY * 9L + undoX) * 2048L + position);
                    }
                    undoStack = new Stack<Long>();
                    for (long u : s0) {
                        undoStack.push(u);
                    }
                }
            }
            else
            {
                // A new game starts with every cell empty (0) and no undo history.
                posibilities = new int[FIELDSIZE*FIELDSIZE];
                for (int i = 0; i < FIELDSIZE*FIELDSIZE; i++)
                    posibilities[i] = 0;
                undoStack = new Stack<Long>();
            }

            //analyze field and extract clues from it
            whites = new List<int[]>();    //contains col0,row0,col1,row1; so  should be 0-1 position
            blacks = new List<int[]>();
            // The clue string holds FIELDSIZE*(FIELDSIZE-1) horizontal pairs row by row, then as
            // many vertical pairs column by column; '1' marks a white pair, '2' a black one and
            // anything else no dot. Example: on 4x4 the horizontal part is 12 characters and the
            // vertical part starts at index 12.
            int s1 = 0;
            for (int irow = 0; irow < FIELDSIZE; irow++) {
                for (int icol = 0; icol < FIELDSIZE-1; icol++) {
                    if (levelDefinition.charAt(s1) == '1') {
                        whites.Add( new int[] { icol, irow, icol+1, irow });
                    }
                    else if (levelDefinition.charAt(s1) == '2') {
                        blacks.Add(new int[] { icol, irow, icol+1, irow });
                    }
                    s1++;
                }
            }
            for (int icol = 0; icol < FIELDSIZE; icol++) {
                for (int irow = 0; irow < FIELDSIZE-1; irow++) {
                    if (levelDefinition.charAt(s1) == '1') {
                        whites.Add(new int[] { icol, irow, icol, irow+1});
                    }
                    else if (levelDefinition.charAt(s1) == '2') {
                        blacks.Add(new int[] { icol, irow, icol, irow+1 });
                    }
                    s1++;
                }
            }
            // Collects every adjacent pair without a dot. This pass covers pairs whose element 0
            // differs, matching the horizontal clues, and the next pass pairs whose element 1
            // differs; each candidate is added only if no white or black pair has the same four
            // numbers.
            empties = new List<int[]>();
            for (int row=0;row<FIELDSIZE-1;row++)
                for (int col = 0; col < FIELDSIZE; col++)
                {
                    boolean found = false;
                    for (int[] line:whites){
                        if (line[0]==row && line[1]==col && line[2]==row+1 && line[3]==col){
                            found=true;
                        }
                    }
                    for (int[] line:blacks){
                        if (line[0]==row && line[1]==col && line[2]==row+1 && line[3]==col){
                            found=true;
                        }
                    }
                    if  (!found){
                        empties.Add( new int[] { row, col, row+1, col });
                    }
                }
            for (int row=0;row<FIELDSIZE-1;row++)
                for (int col = 0; col < FIELDSIZE; col++)
                {
                    boolean found = false;
                    for (int[] line:whites){
                        if (line[0]==col && line[1]==row && line[2]==col && line[3]==row+1){
                            found=true;
                        }
                    }
                    for (int[] line:blacks){
                        if (line[0]==col && line[1]==row && line[2]==col && line[3]==row+1){
                            found=true;
                        }
                    }
                    if  (!found){
                        empties.Add( new int[] { col, row, col, row+1 });
                    }
                }

            //build gui
            containerT.setBackgroundColor(GameServer.theme.GAME_BKG);
            // Must run before the field is sized below, since setRight and setBottom take the
            // panel sizes it computes.
            RecalculateBottomPanelSize();
            gameField = new GameField(this, host);
            gameField.setTop(60);
            gameField.setLeft(0);
            gameField.setRight(0, bottomPanelHeightLandscape);
            gameField.setBottom(bottomPanelHeightPortrait, 0);
            containerT.AddChild(gameField);
            header = new GameHeader(MessageFormat.Format(AppResources.getString(com.pelvavik.engine.puzzles.Strings.game_title), _currentLevelIdx));

            // All three button sets are always created; switching mode only changes which ones are
            // visible, so none are rebuilt.
            gameButtonsDeduction = new GameButton[FIELDSIZE];
            for (int b = 0; b < FIELDSIZE; b++) {
                final int buttonnumber = b+1;
                gameButtonsDeduction[b] = new GameButton("" + (buttonnumber));
                gameButtonsDeduction[b].setVisibility(isDeductionMode);
                // The handler reads selectedX and selectedY when touched, not when created, so it
                // acts on whatever cell is selected at that time.
                gameButtonsDeduction[b].setOnTouchStart(() -> {
                    Game.this.processUP(Game.this.selectedX, Game.this.selectedY, buttonnumber, false, true);
                    Game.this.invalidate();
                });
                containerT.AddChild(gameButtonsDeduction[b]);
            }
            // Single buttons place a final digit, passing isRegularDraft=false and
            // isDeductionClick=false.
            gameButtonsSingle = new GameButton[FIELDSIZE];
            for (int b=0;b<FIELDSIZE;b++){
                final int buttonnumber = b+1;
                gameButtonsSingle[b] = new GameButton(""+(buttonnumber));
                gameButtonsSingle[b].setVisibility(!isDeductionMode);
                gameButtonsSingle[b].setOnTouchStart(()->{
                    Game.this.processUP(Game.this.selectedX,Game.this.selectedY,buttonnumber,false,false);
                    Game.this.invalidate();
                });
                containerT.AddChild(gameButtonsSingle[b]);
            }
            // Draft buttons toggle a pencil mark, passing isRegularDraft=true.
            gameButtonsDraft = new GameDraftButton[FIELDSIZE];
            for (int b=0;b<FIELDSIZE;b++){
                final int buttonnumber = b+1;
                gameButtonsDraft[b] = new GameDraftButton(FIELDSIZE);
                gameButtonsDraft[b].setButtonId(buttonnumber);
                gameButtonsDraft[b].setVisibility(!isDeductionMode);
                gameButtonsDraft[b].setOnTouchStart(()->{
                    Game.this.processUP(Game.this.selectedX,Game.this.selectedY,buttonnumber,true,false);
                    Game.this.invalidate();
                });
                containerT.AddChild(gameButtonsDraft[b]);
            }
            startOverDialog = new StartOverDialog(GameServer.theme, 480, 630, 630, 630);
            startOverDialog.setLeft(0);
            startOverDialog.setTop(0);
            startOverDialog.setRight(0);
            startOverDialog.setBottom(0);
            startOverDialog.setVisibility(false);
            // Starting over deletes the saved game, clears this level's in-progress flag and
            // reloads the activity, so the level is read again without the save.
            startOverDialog.setOnOkClick(()->{
                PuzzleHelpers.DeleteSavedGame(GameServer.GameID, host, playerUID, _currentDiff, _gameID);
                Game.this.userClicksWithUndo = 0;
                inProgressGames[_gameID] = 0;
                PuzzleHelpers.SetInProgressGames(GameServer.GameID, host, playerUID, _currentDiff, inProgressGames);
                Game.this.header.hideUndo();
                startOverDialog.setVisibility(false);
                Game.this.host.ReloadActivity();
            });
            startOverDialog.setOnCancelClick(()->{
                startOverDialog.setVisibility(false);
            });
            containerT.AddChild(startOverDialog);

            // The paid app uses HintDialog, the free one RewardHintDialog; both get the same size
            // and full-screen anchoring below.
            if (GameServer.isPaidApp())
            {
                rewardHintDialog = new com.pelvavik.engine.puzzles.HintDialog(this, header, host, 480, 630, 630, 630);
            }else{
                rewardHintDialog = new com.pelvavik.engine.puzzles.RewardHintDialog(this, header, host, 480, 630, 630, 630);
            }
            rewardHintDialog.setLeft(0);
            rewardHintDialog.setTop(0);
            rewardHintDialog.setRight(0);
            rewardHintDialog.setBottom(0);
            rewardHintDialog.setVisibility(false);
            containerT.AddChild(rewardHintDialog);




            // A restored game with history shows the undo button straight away.
            if (undoStack.size() > 0)
                header.showUndo();

            // Each tick first counts the post-hint highlight down from 255 to 0, then advances a
            // running hint animation. While the highlight is above 120, processUP and undoPressed
            // ignore input.
            hintTimer.Start(10, () -> {
                if (hintedHightlightTimer > 0) {
                    hintedHightlightTimer--;
                    Game.this.invalidate();
                }
                if (hintAnimationStep >= 0) {
                    hintAnimationStep++;
                    // After 201 ticks the hint lands. hintAnimationStep must be reset to -1 before
                    // processUP, and the highlight stays at -1 until after it, or processUP's
                    // guards would reject the hinted digit.
                    if (hintAnimationStep > 200) {
                        hintAnimationStep = -1;
                        Game.this.processUP(Game.this.hintedX, Game.this.hintedY, hintCellNewValue, false, false);
                        hintCellNewValue = -1;
                        hintedHightlightTimer = 255;
                    }
                    Game.this.invalidate();
                }
            });
        }

        /**
         * Picks a random cell to fill with its solution digit, from the first nonempty of three
         * tiers: empty cells, then unsolved cells with more than one candidate, then single-valued
         * cells that do not equal the solution digit. Setting hintAnimationStep to 0 hands the
         * work to the timer started in the constructor.
         */
        @Override
        public void RewardHint_ShowRightNumber()
        {
            // Without a solution string there is nothing to compare against, and no hint is
            // counted.
            if (AndroidUtils.IsNullOrEmpty(solutionString))
                return;
            //find out the list of indices of cells where 1) no number placed yet. 2) possibilities amount > 1. 3) guessed number is incorrect (not all possibilities bits mathes to correct number)
            ListOfInt loi = new ListOfInt();
            for (int i = 0; i < FIELDSIZE*FIELDSIZE; i++)
            {
                if (posibilities[i] == 0)
                    loi.Add(i);
            }
            if (loi.size() == 0)
            {
                for (int i = 0; i < FIELDSIZE * FIELDSIZE; i++)
                {
                    if (posibilities[i] != 0 && (posibilities[i] & 0x200) == 0)//!solved
                    {
                        int amountOfFalse = 0;
                        // Only bits 0 to 8 are counted, so the 1024 draft flag never adds to the
                        // candidate total; 1029 (flag plus digits 1 and 3) counts 2.
                        for (int bit = 0; bit < 9; bit++)
                        {
                            if ((posibilities[i] & (1 << bit)) != 0)
                                amountOfFalse++;
                        }
                        if (amountOfFalse > 1)
                            loi.Add(i);
                    }
                }
            }
            if (loi.size() == 0)
            {
                for (int i = 0; i < FIELDSIZE * FIELDSIZE; i++)
                {
                    if (posibilities[i] != 0 && (posibilities[i] & 0x200) == 0)//!solved
                    {
                        int amountOfFalse = 0;
                        for (int bit = 0; bit < 9; bit++)
                        {
                            if ((posibilities[i] & (1 << bit)) != 0)
                                amountOfFalse++;
                        }
                        if (amountOfFalse == 1)
                        {
                            // The solution digit is the index of its character in
                            // Helpers.hexTable; the whole cell value, flag included, is compared
                            // with that digit's bit. Example: solution digit 3 gives 4, so a cell
                            // holding 2 is listed.
                            if (posibilities[i] != 1 << (Helpers.hexTable.indexOf(solutionString.charAt(i)) - 1))   //incorrect
                            {
                                loi.Add(i);
                            }
                        }
                    }
                }
            }
            //if we have posible hint
            if (loi.size() > 0)
            {
                // hintsUsed rises only when some candidate exists.
                int rnd = new Random().Next(loi.size());
                int rir = loi.get(rnd);
                this.hintsUsed++;
                selectedX = -1;
                selectedY = -1;
                // Splits the flat index the same way processUP builds it (FIELDSIZE*x + y); e.g.
                // on 5x5, index 13 gives hintedX 2 and hintedY 3.
                hintedX = (rir) / FIELDSIZE;    //x = row
                hintedY = (rir) % FIELDSIZE;
                // -1 keeps the timer's countdown and the 120 input lock off until the animation
                // ends.
                hintedHightlightTimer = -1;
                hintedWrongX = -1;
                hintedWrongY = -1;
                hintCellNewValue = Helpers.hexTable.indexOf(solutionString.charAt(rir));
                hintAnimationStep = 0;
            }

        }

        /**
         * Flags one random cell whose final digit is wrong, skipping empty cells, cells with the
         * 0x200 bit and drafts (0x400). If there is none, the no-errors dialog opens instead.
         */
        @Override
        public void RewardHint_WrongNumber()
        {
            if (AndroidUtils.IsNullOrEmpty(solutionString))
                return;
            //find out the list of indices of cells where 1) placed number is wrong.
            ListOfInt loi = new ListOfInt();
            for (int i = 0; i < FIELDSIZE * FIELDSIZE; i++)
            {
                if (posibilities[i] != 0 && (posibilities[i] & 0x200)==0 && (posibilities[i]&0x400)==0)
                {
                    int amountOfFalse = 0;
                    for (int bit = 0; bit < 9; bit++)
                    {
                        if ((posibilities[i] & (1 << bit)) != 0)
                            amountOfFalse++;
                    }
                    if (amountOfFalse == 1)
                    {
                        if (posibilities[i] != 1 << (Helpers.hexTable.indexOf(solutionString.charAt(i)) - 1))   //incorrect
                        {
                            loi.Add(i);
                        }
                    }
                }
            }
            //if we have posible hint
            if (loi.size() > 0)
            {
                if (loi.size() > 1) {
                    //exclude currently highlighted (if exists) - user should always has something to do
                    if (hintedWrongX != -1 && hintedWrongY != -1) {
                        // When more than one cell is wrong, the one already flagged is passed to
                        // loi.Remove so that a repeat hint can point somewhere else.
                        int tmpReachElement = hintedWrongX * FIELDSIZE + hintedWrongY;
                        loi.Remove(tmpReachElement);
                    }
                }
                int rnd = new Random().Next(loi.size());
                int rir = loi.get(rnd);
                this.hintsUsed++;
                selectedX = -1;
                selectedY = -1;
                // Same split as in RewardHint_ShowRightNumber; the selection is cleared so the
                // flagged cell stands out and the buttons show nothing selected.
                hintedWrongX = (rir) / FIELDSIZE;    //x = row
                hintedWrongY = (rir) % FIELDSIZE;
                selectedX = -1;
                selectedY = -1;
                UpdateButtonsStatus();
                Game.this.invalidate();
            }
            else
            {
                noErrorsDialog.setVisibility(true);
            }
        }


        /**
         * Writes a plain final digit into every cell from fieldstr; each case has the same body,
         * and a FIELDSIZE outside 4 to 9 leaves posibilities unchanged.
         */
        @Override
        public void FillField(String fieldstr)
        {
            switch (FIELDSIZE)
            {
                case 4:
                    for (int row = 0; row < 4; row++)
                    {
                        for (int col = 0; col < 4; col++)
                        {
                            // Shift binds looser than minus, so this is 1 << (index - 1); a
                            // character at index 3 gives 4, the bit for digit 3.
                            posibilities[4 * row + col] = (1 << Helpers.hexTable.indexOf(fieldstr.charAt(FIELDSIZE * row + col)) - 1);
                        }
                    }
                    break;
                case 5:
                    for (int row = 0; row < 5; row++)
                    {
                        for (int col = 0; col < 5; col++)
                        {
                            posibilities[5 * row + col] = (1 << Helpers.hexTable.indexOf(fieldstr.charAt(FIELDSIZE * row + col)) - 1);
                        }
                    }
                    break;
                case 6:
                    for (int row = 0; row < 6; row++)
                    {
                        for (int col = 0; col < 6; col++)
                        {
                            posibilities[6 * row + col] = (1 << Helpers.hexTable.indexOf(fieldstr.charAt(FIELDSIZE * row + col)) - 1);
                        }
                    }
                    break;
                case 7:
                    for (int row = 0; row < 7; row++)
                    {
                        for (int col = 0; col < 7; col++)
                        {
                            posibilities[7 * row + col] = (1 << Helpers.hexTable.indexOf(fieldstr.charAt(FIELDSIZE * row + col)) - 1);
                        }
                    }
                    break;
                case 8:
                    for (int row = 0; row < 8; row++)
                    {
                        for (int col = 0; col < 8; col++)
                        {
                            posibilities[8 * row + col] = (1 << Helpers.hexTable.indexOf(fieldstr.charAt(FIELDSIZE * row + col)) - 1);
                        }
                    }
                    break;
                case 9:
                    for (int row = 0; row < 9; row++)
                    {
                        for (int col = 0; col < 9; col++)
                        {
                            posibilities[9 * row + col] = (1 << Helpers.hexTable.indexOf(fieldstr.charAt(FIELDSIZE * row + col)) - 1);
                        }
                    }
                    break;
            }

        }

        /**
         * The deduction layout needs one row of buttons and the other two, so its panel is about
         * half as big, e.g. 100 against 192 in portrait on 4x4. A size outside 4 to 9 keeps the
         * previous values.
         */
        private void RecalculateBottomPanelSize(){
            switch (FIELDSIZE) {
                case 4:
                    bottomPanelHeightPortrait = isDeductionMode ? 100 : 192;
                    break;
                case 5:
                    bottomPanelHeightPortrait = isDeductionMode ? 77 : 145;
                    break;
                case 6:
                    bottomPanelHeightPortrait = isDeductionMode ? 73 : 137;
                    break;
                case 7:
                    bottomPanelHeightPortrait = isDeductionMode ? 64 : 120;
                    break;
                case 8:
                    bottomPanelHeightPortrait = isDeductionMode ? 58 : 107;
                    break;
                case 9:
                    bottomPanelHeightPortrait = isDeductionMode ? 55 : 100;
                    break;
            }
            switch (FIELDSIZE) {
                case 4:
                    bottomPanelHeightLandscape = isDeductionMode ? 120 : 234;
                    break;
                case 5:
                    bottomPanelHeightLandscape = isDeductionMode ? 90 : 174;
                    break;
                case 6:
                    bottomPanelHeightLandscape = isDeductionMode ? 86 : 163;
                    break;
                case 7:
                    bottomPanelHeightLandscape = isDeductionMode ? 77 : 143;
                    break;
                case 8:
                    bottomPanelHeightLandscape = isDeductionMode ? 70 : 129;
                    break;
                case 9:
                    bottomPanelHeightLandscape = isDeductionMode ? 65 : 120;
                    break;
            }
        }

        @Override
        public void onLoad(){
            super.onLoad();
            // The caption names the mode the button will switch to, so it is chosen from the
            // current isDeductionMode.
            gameMenuDialog.setChangeModeButtonCaption(AppResources.getString(isDeductionMode  ? com.pelvavik.engine.puzzles.Strings.goto_advanced_mode_button_text : com.pelvavik.engine.puzzles.Strings.goto_simple_mode_button_text));
            gameMenuDialog.setOnChangeModeClick(() -> {
                // XOR with true flips the flag; the new value is stored so the next game opens in
                // the same mode.
                isDeductionMode ^= true;    //xor
                Game.this.host.localStorage_setBooleanItem("isDeductionMode", isDeductionMode);
                gameMenuDialog.setChangeModeButtonCaption(AppResources.getString(isDeductionMode ? com.pelvavik.engine.puzzles.Strings.goto_advanced_mode_button_text : com.pelvavik.engine.puzzles.Strings.goto_simple_mode_button_text));
                gameMenuDialog.setVisibility(false);
                DeductionModeChanged();
            });
            // Fills every empty cell with all candidates, then closes the menu.
            gameMenuDialog.setOnFillEmptyCellsClick(AppResources.getString(com.pelvavik.engine.puzzles.Strings.fill_empty_cells_button_text),() -> {
                FillEmptyCells();
                gameMenuDialog.setVisibility(false);
            });
            header.showMenu();
        }

        /**
         * Turns each empty cell into a draft holding every digit 1..FIELDSIZE, e.g. 1024 | 15 =
         * 1039 on a 4x4 grid. Each cell gets its own undo entry, so undo reverts one cell at a
         * time. Each entry is counted in userClicksWithUndo, which undoPressed takes one off for;
         * userTotalClicks is not changed and no victory check runs.
         */
        private void FillEmptyCells()
        {
            for (int x = 0; x < FIELDSIZE; x++)
                for (int y = 0; y < FIELDSIZE; y++)
                {
                    if (posibilities[x + FIELDSIZE * y] == 0)
                    {
                        // Packs x*9+y while the cell is x + FIELDSIZE*y, so undoPressed decodes
                        // undoX=y, undoY=x and writes FIELDSIZE*y + x, the same cell. Example:
                        // x=1, y=2 on 4x4 gives 11*2048 = 22528 for cell 9.
                        long undoPacked = x * 9 +y;
                        undoPacked *= 2048;
                        undoPacked += posibilities[x + FIELDSIZE * y];
                        userClicksWithUndo++;
                        undoStack.push(undoPacked);
                        posibilities[x + FIELDSIZE * y] = 1024;
                        for (int i = 0; i < FIELDSIZE; i++)
                        {
                            posibilities[x + FIELDSIZE * y] |= (1 << i);
                        }
                    }
                }
            // Marks the level as in progress only on the first change, saving one write to
            // storage.
            if (inProgressGames[_gameID] != 1)
            {
                inProgressGames[_gameID] = 1;
                PuzzleHelpers.SetInProgressGames(GameServer.GameID, host, playerUID, _currentDiff, inProgressGames);
            }
            SaveGame();
            if (undoStack.size() == 0)
            {
                header.hideUndo();
            }
            else
            {
                header.showUndo();
            }
            UpdateButtonsStatus();
            EnableScreenIfRequired();
            invalidate();

        }

        /**
         * Only the panel space and visibility change; the buttons keep the positions onSizeChanged
         * gave them, since all three sets are laid out there.
         */
        private void DeductionModeChanged(){
            RecalculateBottomPanelSize();
            gameField.setRight(0,bottomPanelHeightLandscape);
            gameField.setBottom(bottomPanelHeightPortrait,0);
            for (int b=0;b<FIELDSIZE;b++){
                gameButtonsDeduction[b].setVisibility(isDeductionMode);
                gameButtonsSingle[b].setVisibility(!isDeductionMode);
                gameButtonsDraft[b].setVisibility(!isDeductionMode);
            }
        }

        @Override
        public void undoPressed()
        {
            // Undo is blocked after a win, during a hint animation and while the hint highlight is
            // above 120, the same guards as processUP.
            if (isWonMode)
                return;
            if (hintAnimationStep >= 0)
                return;
            if (hintedHightlightTimer > 120)
                return;

            if (undoStack.size() == 0)
                return;
            // Reverses the count added by processUP or FillEmptyCells; userTotalClicks keeps
            // counting.
            userClicksWithUndo--;
            long undoPullRes = undoStack.pop();
            // Undoes the packing from processUP: low 11 bits are the prior mask, and the rest is
            // y*9+x. Example: 22533 gives value 5, rest 11, undoX 11%9 = 2, undoY 11/9 = 1,
            // restoring cell FIELDSIZE*2+1.
            int position = (int) (undoPullRes % 2048);
            long undoPos = (long) CS.System.Math.Floor(undoPullRes / 2048.0F);
            int undoX = (int) (undoPos % 9);
            int undoY = (int) ((long) CS.System.Math.Floor(undoPos / 9.0F) % 9);
            posibilities[FIELDSIZE * undoX + undoY] = position;
            // The restored cell becomes the selection, so the buttons show what it holds again.
            this.selectedX = undoX;
            this.selectedY = undoY;
            // Ends any hint highlight and clears both hint markers, since the grid they referred
            // to has changed.
            hintedHightlightTimer = 0;
            hintedX = -1;
            hintedY = -1;
            hintedWrongX = -1;
            hintedWrongY = -1;
            if (inProgressGames[_gameID] != 1)
            {
                inProgressGames[_gameID] = 1;
                PuzzleHelpers.SetInProgressGames(GameServer.GameID, host, playerUID, _currentDiff, inProgressGames);
            }
            SaveGame();
            if (undoStack.size() == 0)
            {
                header.hideUndo();
            }
            else
            {
                header.showUndo();
            }
            UpdateButtonsStatus();
            EnableScreenIfRequired();
            invalidate();
        }

        /**
         * Applies a digit button to cell (x, y) in one of three ways: a draft toggle, a deduction
         * click or a plain placement. It then records the old value for undo, saves and checks for
         * a win.
         */
        public void processUP(int x, int y, int value, boolean isRegularDraft, boolean isDeductionClick) {
            if (isWonMode)
                return;
            if (hintAnimationStep >= 0)
                return;
            if (hintedHightlightTimer > 120)
                return;
            // Nothing happens without a selected cell or with a digit above the grid size.
            if (x == -1) return;
            if (y == -1) return;
            if (value < 0) return;
            if (value > FIELDSIZE) return;

            int position = FIELDSIZE * x + y;
            // The old value is captured before any change, because the undo entry must restore it.
            int UNDO0 = posibilities[position];
            if (isRegularDraft) {
                // Draft mode: toggles the digit's bit and sets the 1024 flag. If the cell already
                // holds exactly that plain digit, the bit is kept and the cell just becomes a
                // draft, e.g. 4 becomes 1028. A draft with no digits left (1024) turns back into
                // an empty cell.
                int BUT = 1 << value - 1;
                if (posibilities[position] != BUT){
                    if ((posibilities[position] & BUT) == 0)
                        posibilities[position] |= BUT;
                    else
                        posibilities[position] ^= BUT;
                }
                posibilities[position] |= 1024;
                if (posibilities[position] == 1024)
                    posibilities[position] = 0;
            } else if (isDeductionClick) {
                int BUT = 1 << value - 1;
                if (posibilities[position] == BUT)
                    posibilities[position] = 0;
                else if (posibilities[position] == (BUT | 1024))
                    posibilities[position] = 0;
                else if (posibilities[position] == 0)
                    posibilities[position] = BUT;
                else if ((posibilities[position] & BUT) == 0) {
                    posibilities[position] |= BUT;
                    posibilities[position] |= 1024;
                } else {
                    posibilities[position] ^= BUT;
                    // Each case is the 1024 flag plus one digit bit, reduced to that bit. Example:
                    // 1029 (digits 1 and 3) with 1 pressed becomes 1028, then plain 4, which is
                    // digit 3.
                    switch (posibilities[position])
                    {
                        case 1025:
                            posibilities[position] = 1;
                            break;
                        case 1026:
                            posibilities[position] = 2;
                            break;
                        case 1028:
                            posibilities[position] = 4;
                            break;
                        case 1032:
                            posibilities[position] = 8;
                            break;
                        case 1040:
                            posibilities[position] = 16;
                            break;
                        case 1056:
                            posibilities[position] = 32;
                            break;
                        case 1088:
                            posibilities[position] = 64;
                            break;
                        case 1152:
                            posibilities[position] = 128;
                            break;
                        case 1280:
                            posibilities[position] = 256;
                            break;
                    }
                }
            } else {
                // Single mode: places the digit, or clears the cell if it already holds exactly
                // that digit; any draft is replaced.
                int BUT = 1 << value - 1;
                if (posibilities[position] != BUT)
                    posibilities[position] = BUT;
                else
                    posibilities[position] = 0;
            }
            userTotalClicks++;
            userClicksWithUndo++;
            // The coordinates are packed in base 9 whatever FIELDSIZE is, which fits every size up
            // to 9. Example: x=2, y=1 with prior 0 packs to (1*9+2)*2048 = 22528.
            long undoPacked = y * 9+x;
            undoPacked *= 2048;
            undoPacked += UNDO0;
            undoStack.push(undoPacked);
            if (inProgressGames[_gameID] != 1)
            {
                inProgressGames[_gameID] = 1;
                PuzzleHelpers.SetInProgressGames(GameServer.GameID, host, playerUID, _currentDiff, inProgressGames);
            }
            SaveGame();
            header.showUndo();
            UpdateButtonsStatus();
            // A win is checked only here, after the save, so undo and FillEmptyCells never end the
            // game.
            CheckForVictory();
            EnableScreenIfRequired();
        }

        @Override
        public void SaveGame() {
            SavedGame savedGame = new SavedGame();
            // Version 1 marks the current undo packing; the constructor converts only saves with
            // version 0.
            savedGame.v = 1;
            savedGame.field = levelDefinition;
            savedGame.posibilities = posibilities;
            savedGame.clicks = new int[] { userTotalClicks , userClicksWithUndo };
            savedGame.playedSeconds = playedSeconds;
            savedGame.undo = undoStack;
            savedGame.solution = solutionString;
            savedGame.isCheater = isCheater;
            savedGame.hints = hintsUsed;
            PuzzleHelpers.SaveGame(SavedGame.class, GameServer.GameID, host, playerUID, _currentDiff, _gameID, savedGame);
        }

        @Override
        public void ClearSelection() {
            selectedX = -1;
            selectedY = -1;
        }

        /**
         * A win needs every cell to hold one final digit, each digit exactly once per row and per
         * column, and every clue pair and unmarked pair to keep its rule.
         */
        @Override
        public boolean isPlayerWon() {
            if (!isAllFilled())
                return false;
            //check columns
            for (int col = 0; col < FIELDSIZE; col++)
            {
                for (int digit = 1; digit <= FIELDSIZE; digit++)
                {
                    int control_count = 0;
                    for (int row = 0; row < FIELDSIZE; row++)
                    {
                        // 0x1ff keeps the nine digit bits, so the draft flag does not count;
                        // isAllFilled has already ruled drafts out.
                        if ((posibilities[col + FIELDSIZE * row] & 0x1ff) == (1 << digit - 1))
                            control_count++;
                    }
                    if (control_count!=1)
                    {
                        return false;
                    }
                }
            }
            //check rows
            for (int row = 0; row < FIELDSIZE; row++)
            {
                for (int digit = 1; digit <= FIELDSIZE; digit++)
                {
                    int control_count = 0;
                    for (int col = 0; col < FIELDSIZE; col++)
                    {
                        if ((posibilities[col + FIELDSIZE * row] & 0x1ff) == (1 << digit - 1))
                            control_count++;
                    }
                    if (control_count != 1)
                    {
                        return false;
                    }
                }
            }
            //whites
            for (int[] line:whites){
                //difference must be 1
                if (CS.System.Math.Abs(ConvertToRealNumber(posibilities[line[1] + FIELDSIZE * line[0]]) - ConvertToRealNumber(posibilities[line[3] + FIELDSIZE * line[2]])) != 1.0F)
                    return false;
            }
            //blacks
            for (int[] line:blacks){
                int v1 = ConvertToRealNumber(posibilities[line[1] + FIELDSIZE * line[0]]);
                int v2 = ConvertToRealNumber(posibilities[line[3] + FIELDSIZE * line[2]]);
                // A black pair needs a 1:2 ratio, e.g. 3 and 6 pass, 3 and 5 fail.
                if (CS.System.Math.Min(v1,v2)*2 != CS.System.Math.Max(v1,v2))
                    return false;
            }
            //empties
            for (int[] line:empties){
                int v1 = ConvertToRealNumber(posibilities[line[1] + FIELDSIZE * line[0]]);
                int v2 = ConvertToRealNumber(posibilities[line[3] + FIELDSIZE * line[2]]);
                // Unmarked neighbours fail if they would earn either dot; 2 and 4 fail, 2 and 5
                // pass.
                if (CS.System.Math.Min(v1,v2)*2 == CS.System.Math.Max(v1,v2) || CS.System.Math.Abs(v1-v2)==1.0F)   //<- game-specific
                    return false;
            }
            return true;
        }
        /**
         * ConvertToRealNumber returns 0 for empty and -1 for drafts and masks with several digits,
         * so only cells holding one final digit count as filled.
         */
        public boolean isAllFilled() {
            for (int row = 0; row < FIELDSIZE; row++)
                for (int col = 0; col < FIELDSIZE; col++)
                    if (ConvertToRealNumber(posibilities[col + FIELDSIZE * row]) <= 0)
                        return false;
            return true;
        }
        /**
         * Lights the buttons for the digits in the selected cell, or turns every button off when
         * nothing is selected.
         */
        @Override
        public void UpdateButtonsStatus() {
            if ((selectedX >= 0 && selectedY >= 0))//normal highlight
            {
                int s1 = posibilities[selectedY + FIELDSIZE * selectedX];
                for (int i = 0; i < FIELDSIZE; i++) {
                    // Plain digits light the single buttons and drafts (above 1024) light the
                    // draft buttons; deduction buttons light either way. Example: 1029 lights
                    // draft 1 and 3, singles stay off.
                    if (((1 << i) & s1) != 0 && s1 <= 1024)
                        gameButtonsSingle[i].setOn();
                    else
                        gameButtonsSingle[i].setOff();
                    if (((1 << i) & s1) != 0 && s1 > 1024)
                        gameButtonsDraft[i].setOn();
                    else
                        gameButtonsDraft[i].setOff();
                    if (((1 << i) & s1) != 0)
                        gameButtonsDeduction[i].setOn();
                    else
                        gameButtonsDeduction[i].setOff();
                }
            } else {//no highlight
                for (int i = 0; i < FIELDSIZE; i++) {
                    gameButtonsDeduction[i].setOff();
                    gameButtonsSingle[i].setOff();
                    gameButtonsDraft[i].setOff();
                }
            }
        }
        @Override
        public void onSizeChanged(int newWidth, int newHeight){
            // isPortrait is true when the height exceeds the width. In that case buttons sit in a
            // row along the bottom, otherwise in a column on the right.
            boolean isPortrait = newHeight > newWidth;
            // Centers a 480x630 design area in the client area; buttonsPos offsets are relative to
            // it. Example: a 600-wide portrait client gives LEFT 60, so button 2 on 4x4 sits at
            // 60+140 = 200.
            int LEFT = (containerT.getClientWidth(isPortrait) - 480) / 2;
            int TOP = (containerT.getClientHeight(isPortrait)- 630) / 2;
            // buttonsPosS has rows only for sizes 4 to 9.
            int[][] buttonsPos = buttonsPosS[FIELDSIZE];
            for (int i=0;i<FIELDSIZE;i++){
                Button btnD = gameButtonsDeduction[i];
                Button btnSinDraft = this.gameButtonsSingle[i];
                GameDraftButton btnDraft = this.gameButtonsDraft[i];
                if (isPortrait) {
                    btnD.setLeft(LEFT + buttonsPos[0][i]);
                    btnSinDraft.setLeft(LEFT + buttonsPos[0][i]);
                    btnDraft.setLeft(LEFT + buttonsPos[0][i]);
                    // Setting the top to null while a bottom is set leaves the button anchored to
                    // the bottom edge; draft buttons sit higher (97 against 5 on 4x4), above the
                    // single row.
                    btnD.setBottom(buttonsPos[1][i]);
                    btnD.setTop(null);
                    btnSinDraft.setBottom(buttonsPos[1][i]);
                    btnSinDraft.setTop(null);
                    btnDraft.setBottom(buttonsPos[8][i]);
                    btnDraft.setTop(null);
                }else{
                    btnD.setLeft(null);
                    // In landscape the buttons anchor to the right edge, the drafts further in
                    // (120 against 7 on 4x4), each set stacked down by the row 2 offsets.
                    btnD.setRight(buttonsPos[7][i]);
                    btnSinDraft.setLeft(null);
                    btnSinDraft.setRight(buttonsPos[7][i]);
                    btnDraft.setLeft(null);
                    btnDraft.setRight(buttonsPos[9][i]);
                    btnD.setTop(TOP + buttonsPos[2][i]);
                    btnSinDraft.setTop(TOP + buttonsPos[2][i]);
                    btnDraft.setTop(TOP + buttonsPos[2][i]);
                }
                btnD.setWidth(isPortrait ? buttonsPos[3][i] : buttonsPos[4][i]);
                btnSinDraft.setWidth(isPortrait ? buttonsPos[3][i] : buttonsPos[4][i]);
                btnDraft.setWidth(isPortrait ? buttonsPos[3][i] : buttonsPos[4][i]);
                btnD.setHeight(isPortrait ? buttonsPos[3][i] : buttonsPos[4][i]);
                btnSinDraft.setHeight(isPortrait ? buttonsPos[3][i] : buttonsPos[4][i]);
                btnDraft.setHeight(isPortrait ? buttonsPos[3][i] : buttonsPos[4][i]);
                // Only the deduction and single buttons get a font size here.
                btnD.setFontSize(isPortrait ? buttonsPos[5][i] : buttonsPos[6][i]);
                btnSinDraft.setFontSize(isPortrait ? buttonsPos[5][i] : buttonsPos[6][i]);
            }
        }

        /**
         * A field string holds 2*N*(N-1) pair characters, so 24, 40, 60, 84, 112 and 144 map to 4
         * to 9; any other length gives 0.
         */
        static int GetFieldSizeFromFieldLength(int x){
            switch (x) {
                case 144:
                    return 9;
                case 112:
                    return 8;
                case 84:
                    return 7;
                case 60:
                    return 6;
                case 40:
                    return 5;
                case 24:
                    return 4;
            }
            return 0;
        }

        /**
         * Maps a cell mask to its digit: 0 for an empty cell, d for the single bit d-1, and -1 for
         * a draft (1024 and above) or for several bits, e.g. 8 gives 4, 6 gives -1.
         */
        public int ConvertToRealNumber(int ip2)
        {
            if (ip2 >= 1024) {
                return -1;
            }
            ip2 &= 511;
            switch (ip2)
            {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 4:
                    return 3;
                case 8:
                    return 4;
                case 16:
                    return 5;
                case 32:
                    return 6;
                case 64:
                    return 7;
                case 128:
                    return 8;
                case 256:
                    return 9;
            }
            return -1;
        }

        private GameField gameField;
        /**
         * Deduction buttons, shown when isDeductionMode is true.
         */
        private GameButton[] gameButtonsDeduction;
        /**
         * Single-digit buttons, shown with the draft buttons outside deduction mode.
         */
        private GameButton[] gameButtonsSingle;
        /**
         * Draft buttons, created with FIELDSIZE and shown beside the single buttons.
         */
        private GameDraftButton[] gameButtonsDraft;
        /**
         * Each entry is {a0, b0, a1, b1} for two adjacent cells; isPlayerWon reads a cell as
         * FIELDSIZE*a + b.
         */
        public List<int[]> whites;
        public List<int[]> blacks;
        /**
         * Every adjacent pair that has no dot; isPlayerWon requires it to be neither one apart nor
         * in a 1:2 ratio.
         */
        public List<int[]> empties;
    }
