/*
 * Runs a chain-shooting puzzle on a canvas. loadLevel builds a random chain of path sprites for
 * the current stage and wraps it in a Chain. updateGame advances that chain, moves fired shots and
 * splices any shot that hits a chain ball into it, and paintGame draws the scene from the same
 * state. handleInput and handleKey turn keys into aiming, firing, pausing and leaving. The balls
 * vector, shooter, angle, stage, lives and gameState are shared by all of these, and loadLevel
 * must run before the first update or paint because it creates shooter, ballRow and background.
 * Level data is indexed by (stage - 1) % 17, so stages past 17 reuse earlier layouts.
 */
package game;

import bbs.framework.starter.BBSStarter;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Background;
import unnamed.BaseCanvas;
import unnamed.CommandBar;
import unnamed.GameState;
import unnamed.KeyState;
import unnamed.RecordStoreHelper;
import unnamed.ResourceUtil;
import unnamed.Screen;
import unnamed.SpeechBubble;

public final class BallPuzzleGame extends BaseCanvas
{
    /**
     * Set while any visible ball has reached the path end; it selects the "Life Lost" or "Last
     * Life" text and is cleared by a rebuild, by the pause message or by leaving the game.
     */
    private boolean lifeLost;
    private Random random;
    /**
     * Base chain length, 6 on the wide layout and 4 otherwise, to which maxBallsPerRow adds a
     * stage-dependent amount.
     */
    private int ballsPerRow;
    private Aimer shooter;
    private Chain ballRow;
    /**
     * The chain of balls, also handed to the Chain in ballRow; the first and last elements are
     * hidden end balls that are never painted or hit-tested, so a size of 2 means the chain is
     * cleared.
     */
    private Vector balls;
    private Image ballSheet;
    private Image hunterSheet;
    private Image shadowSheet;
    private Image livesSheet;
    private Image headSheet;
    private Image dotSheet;
    private Image pauseButton;
    private Image playButton;
    private Image backButton;
    private LevelData levels;
    private SpeechBubble tutorial;
    private Offset dotPoint;
    private Offset origin;
    /**
     * Counts updates since the last reset; it paces the chain through ballRow.state and blocks
     * firing during the first 10 updates.
     */
    private int frameCount;
    /**
     * Minimum gap in milliseconds between two shots, checked against lastShotTime.
     */
    private int shotDelayMs;
    private long lastShotTime;
    private int lives;
    /**
     * Aim in degrees, kept between 0 and 360 in steps of 2 by the left and right keys and passed
     * to the shooter every update.
     */
    private int angle;
    private boolean started;
    private boolean wideScreen;
    private boolean tutorialDone;
    /**
     * True when the shooter sits in the upper half of the screen; together with reverseKeys it
     * swaps what left and right do to the angle.
     */
    private boolean reverseAim;
    public boolean reverseKeys;
    
    /**
     * Loads every sprite sheet up front and derives the layout from their sizes, so the level code
     * only reads these fields.
     */
    public BallPuzzleGame(final BBSStarter starter) {
        super(starter);
        this.lifeLost = false;
        this.origin = new Offset(0, 0);
        this.shotDelayMs = 900;
        this.lives = 3;
        this.started = false;
        this.wideScreen = false;
        this.tutorialDone = false;
        this.reverseAim = false;
        this.reverseKeys = false;
        this.dotPoint = new Offset(0, 0);
        this.random = new Random();
        this.levels = new LevelData();
        this.tutorial = new SpeechBubble();
        this.ballSheet = ResourceUtil.loadImage("sprites/balls.png", true);
        this.hunterSheet = ResourceUtil.loadImage("sprites/hunter.png", true);
        this.livesSheet = ResourceUtil.loadImage("sprites/live.png", true);
        this.headSheet = ResourceUtil.loadImage("menu/head.png", true);
        this.dotSheet = ResourceUtil.loadImage("sprites/dotz.png", true);
        // The width of the hunter sheet alone decides the wide layout, which widens the chain and
        // shifts the path dots.
        if (this.hunterSheet.getWidth() == 420) {
            this.wideScreen = true;
        }
        else {
            this.wideScreen = false;
        }
        if (this.wideScreen) {
            this.ballsPerRow = 6;
        }
        else {
            this.ballsPerRow = 4;
        }
        // The shadow image is loaded only for the 120-pixel ball sheet, and paintGame tests the
        // same height before drawing it, so both checks must stay in step.
        if (this.ballSheet.getHeight() == 120) {
            this.shadowSheet = ResourceUtil.loadImage("sprites/ballshadow.png", true);
        }
        this.balls = new Vector();
    }
    
    /**
     * Font names are returned in this order; the numbers passed to drawText later pick from this
     * list.
     */
    public final String[] getFontNames() {
        return new String[] { "dweebogothicred", "dweebogothicwhite", "couriernew" };
    }
    
    public final Screen createState() {
        return new MenuScreen(this);
    }
    
    public final CommandBar createCommands() {
        return new GreenBar(this, 4);
    }
    
    public final GameState createLoader() {
        return new BlankMenu(this);
    }
    
    /**
     * Rebuilds the whole level for the current stage: shooter, a chain with no run of three, the
     * initial angle, the Chain wrapper and the background. Shooter positions are in twentieths of
     * the screen and chain starts in tenths; for example shooter x 10 on a 240-pixel width gives
     * 10 * (240 / 20) = 120.
     */
    public final void loadLevel() {
        final int width = this.getWidth();
        final int height = this.getHeight();
        // Only stage 7 sets the level flag; every other stage clears it.
        if (this.stage == 7) {
            this.setLevelFlag(true);
        }
        else {
            this.clearLevelFlag();
        }
        // The hunter sheet is cut into 6 by 3 frames and the ball sheet into 6 by 4 frames. The
        // shooter gets its pixel position from the level's shooter position.
        this.shooter = new Aimer(this.hunterSheet, this.ballSheet, this.hunterSheet.getWidth() / 6, this.hunterSheet.getHeight() / 3, this.levels.shooterPositions[(this.stage - 1) % 17].x * (width / 20), this.levels.shooterPositions[(this.stage - 1) % 17].y * (height / 20), this.levels.paths[(this.stage - 1) % 17], width, height);
        this.shooter.setPosition(this.levels.shooterPositions[(this.stage - 1) % 17].x * (width / 20), this.levels.shooterPositions[(this.stage - 1) % 17].y * (height / 20));
        if (this.stage == 1) {
            this.tutorial.layoutLines(this, new String[] { "Use RIGHT, LEFT To AIM.", "Press FIRE To SHOOT !", "LineUp 3 Eggs of Same Color!", "Try and Smash Them All!" }, 0, 2000, 3);
        }
        this.balls = new Vector();
        this.pauseButton = ResourceUtil.loadImage("menu/pause.png", true);
        this.playButton = ResourceUtil.loadImage("menu/play.png", true);
        this.backButton = ResourceUtil.loadImage("menu/back.png", true);
        // build a fresh chain until it has no run of three equal colours
        int rebuild = 1;
        while (rebuild == 1) {
            this.balls.removeAllElements();
            // The chain holds ballsPerRow + maxBallsPerRow balls, including both hidden ends; on
            // the narrow layout at stage 3 that is 4 + 3 = 7 balls, 5 of them visible.
            for (int j = 0; j < this.ballsPerRow + this.maxBallsPerRow(); ++j) {
                // Direction 1 lays balls out to the right, half a frame width apart. Direction 2
                // lays them out to the left, direction 3 upward and direction 4 downward.
                if (this.levels.directions[(this.stage - 1) % 17] == 1) {
                    this.balls.addElement(new PathSprite(this.ballSheet, this.ballSheet.getWidth() / 6, this.ballSheet.getHeight() / 4, this.levels.chainStarts[(this.stage - 1) % 17].x * (width / 10) + j * this.ballSheet.getWidth() / 6 / 2, this.levels.chainStarts[(this.stage - 1) % 17].y * (height / 10), this.levels.paths[(this.stage - 1) % 17], randomIndex(colorsForLevel(this.stage - 1), this.random), width, height, this.shooter.ballSpeed));
                }
                if (this.levels.directions[(this.stage - 1) % 17] == 2) {
                    this.balls.addElement(new PathSprite(this.ballSheet, this.ballSheet.getWidth() / 6, this.ballSheet.getHeight() / 4, this.levels.chainStarts[(this.stage - 1) % 17].x * (width / 10) - j * this.ballSheet.getWidth() / 6 / 2, this.levels.chainStarts[(this.stage - 1) % 17].y * (height / 10), this.levels.paths[(this.stage - 1) % 17], randomIndex(colorsForLevel(this.stage - 1), this.random), width, height, this.shooter.ballSpeed));
                }
                if (this.levels.directions[(this.stage - 1) % 17] == 3) {
                    // The vertical spacing evaluates as ((j * h) / 4 / 3) << 1, two thirds of a
                    // frame height; with h = 120 and j = 2 that is 240 / 4 / 3 = 20, shifted to 40
                    // pixels.
                    this.balls.addElement(new PathSprite(this.ballSheet, this.ballSheet.getWidth() / 6, this.ballSheet.getHeight() / 4, this.levels.chainStarts[(this.stage - 1) % 17].x * (width / 10), this.levels.chainStarts[(this.stage - 1) % 17].y * (height / 10) - (j * this.ballSheet.getHeight() / 4 / 3 << 1), this.levels.paths[(this.stage - 1) % 17], randomIndex(colorsForLevel(this.stage - 1), this.random), width, height, this.shooter.ballSpeed));
                }
                if (this.levels.directions[(this.stage - 1) % 17] == 4) {
                    this.balls.addElement(new PathSprite(this.ballSheet, this.ballSheet.getWidth() / 6, this.ballSheet.getHeight() / 4, this.levels.chainStarts[(this.stage - 1) % 17].x * (width / 10), this.levels.chainStarts[(this.stage - 1) % 17].y * (height / 10) + (j * this.ballSheet.getHeight() / 4 / 3 << 1), this.levels.paths[(this.stage - 1) % 17], randomIndex(colorsForLevel(this.stage - 1), this.random), width, height, this.shooter.ballSpeed));
                }
            }
            // The run count includes the hidden ends, so a triple that touches an end ball also
            // forces a rebuild; types 1,1,2,2,2 reach a run of 3 and the chain is rolled again.
            int run = 1;
            int longestRun = 1;
            // Longest run of equal types over the whole vector, ends included.
            for (int j = 0; j < this.balls.size() - 1; ++j) {
                if (((PathSprite)this.balls.elementAt(j)).type == ((PathSprite)this.balls.elementAt(j + 1)).type) {
                    ++run;
                }
                else {
                    if (longestRun < run) {
                        longestRun = run;
                    }
                    run = 1;
                }
            }
            // A run that lasts to the last element is never closed inside the loop, so it is
            // folded in here.
            longestRun = Math.max(longestRun, run);
            if (longestRun >= 3) {
                rebuild = 1;
            }
            else {
                rebuild = 0;
            }
        }
        ((PathSprite)this.balls.firstElement()).setVisible(false);
        ((PathSprite)this.balls.lastElement()).setVisible(false);
        // Shooter y is in twentieths, so y / 2 < 5 means y < 10, the upper half; those shooters
        // start at angle 360 with reversed aim and the rest start at 180.
        if (this.levels.shooterPositions[(this.stage - 1) % 17].y / 2 < 5) {
            this.angle = 360;
            this.reverseAim = true;
        }
        else {
            this.angle = 180;
            this.reverseAim = false;
        }
        // The Chain shares this balls vector, so later inserts and removals made through ballRow
        // are seen here and in paintGame.
        this.ballRow = new Chain(this.levels.pathEnds[(this.stage - 1) % 17], this.balls, this.ballSheet.getHeight());
        this.background = new Background();
        this.loader.update(this);
        // Background sets change every five stages: stages 1 to 5 use set 1, 6 to 10 set 2, 11 to
        // 15 set 3, 16 to 20 set 4 and 21 onward set 5.
        this.background.load(this, (this.stage < 6) ? 1 : ((this.stage < 11) ? 2 : ((this.stage < 16) ? 3 : ((this.stage < 21) ? 4 : 5))), 4, 0, 0, 2, false);
        // The scroll limit is the background size minus the screen size in each axis.
        this.background.maxOffsetX = this.background.width - this.screenWidth;
        this.background.maxOffsetY = this.background.height - this.screenHeight;
        this.loader.update(this);
    }
    
    /**
     * Draws back to front: background, lives panel, path dots, chain, buttons, shooter and shots,
     * then messages and the stage 1 tutorial on top. State 9 draws only the completion text and
     * returns.
     */
    public final void paintGame(final Graphics graphics) {
        if (this.gameState == 9) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.drawText(graphics, this.screenWidth / 2, this.screenHeight / 2, "Game Completed", null, 1, Graphics.HCENTER);
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.background.paint(this, graphics);
        graphics.setColor(85, 85, 85);
        // The rounded panel behind the lives is three life icons wide, whatever the current life
        // count is.
        graphics.fillRoundRect(this.screenWidth / 40, 5, this.livesSheet.getWidth() * 3, this.livesSheet.getHeight() - 15, 20, 20);
        for (int i = 0; i < this.lives; ++i) {
            graphics.drawImage(this.livesSheet, this.screenWidth / 40 + i * this.livesSheet.getWidth(), 0, 0);
        }
        graphics.setColor(20, 255, 255);
        // Every path point except the last gets a dot, scaled to tenths of the screen. Odd points
        // are drawn slightly lower (3 pixels lower on the wide layout, 2 on the narrow one), and
        // the wide layout also moves every dot 10 pixels right.
        for (int i = 0; i < this.levels.paths[(this.stage - 1) % 17].size() - 1; ++i) {
            this.dotPoint = (Offset)this.levels.paths[(this.stage - 1) % 17].elementAt(i);
            if (this.wideScreen) {
                if (i % 2 == 0) {
                    graphics.drawImage(this.dotSheet, this.dotPoint.x * (this.screenWidth / 10) + 10, this.dotPoint.y * (this.screenHeight / 10) + 7, 0);
                }
                else {
                    graphics.drawImage(this.dotSheet, this.dotPoint.x * (this.screenWidth / 10) + 10, this.dotPoint.y * (this.screenHeight / 10) + 10, 0);
                }
            }
            else if (i % 2 == 0) {
                graphics.drawImage(this.dotSheet, this.dotPoint.x * (this.screenWidth / 10), this.dotPoint.y * (this.screenHeight / 10), 0);
            }
            else {
                graphics.drawImage(this.dotSheet, this.dotPoint.x * (this.screenWidth / 10), this.dotPoint.y * (this.screenHeight / 10) + 2, 0);
            }
        }
        // Balls are drawn from last to first so earlier balls overlap later ones; index 0 and the
        // last index are the hidden ends and are skipped. Shadows sit 2 pixels down and right of
        // each ball.
        for (int i = this.balls.size() - 1; i >= 0; --i) {
            if (i != 0 && i != this.balls.size() - 1) {
                if (this.ballSheet.getHeight() == 120) {
                    graphics.drawImage(this.shadowSheet, ((PathSprite)this.balls.elementAt(i)).getX() + 2, ((PathSprite)this.balls.elementAt(i)).getY() + 2, 0);
                }
                ((PathSprite)this.balls.elementAt(i)).paint(graphics);
            }
        }
        // State 6 is the paused state toggled by handleKey, so the play icon replaces the pause
        // icon there.
        if (this.gameState == 6) {
            graphics.drawImage(this.playButton, 5, this.screenHeight - this.playButton.getHeight(), 0);
        }
        else {
            graphics.drawImage(this.pauseButton, 5, this.screenHeight - this.pauseButton.getHeight(), 0);
        }
        graphics.drawImage(this.backButton, this.screenWidth - 30, this.screenHeight - this.backButton.getHeight(), 0);
        this.shooter.paint(graphics);
        this.shooter.paintAim(graphics);
        // Every shot but the last is drawn in the loop, then the first and last are drawn again so
        // both end up on top.
        for (int i = 0; i < this.shooter.segments.size() - 1; ++i) {
            ((PathSprite)this.shooter.segments.elementAt(i)).paint(graphics);
        }
        ((PathSprite)this.shooter.segments.firstElement()).paint(graphics);
        ((PathSprite)this.shooter.segments.lastElement()).paint(graphics);
        // The message depends on lives left after a loss: two or more shows "Life Lost" and
        // exactly one shows "Last Life".
        if (this.lifeLost) {
            if (this.lives >= 2) {
                this.drawText(graphics, this.screenWidth / 2, this.screenHeight / 2, "Life Lost", null, 2, Graphics.HCENTER);
            }
            if (this.lives == 1) {
                this.drawText(graphics, this.screenWidth / 2, this.screenHeight / 2, "Last Life", null, 2, Graphics.HCENTER);
            }
        }
        // Showing the pause text also clears lifeLost, so the loss message does not come back
        // after resuming.
        if (this.gameState == 6 && this.started) {
            this.lifeLost = false;
            this.drawText(graphics, this.screenWidth / 2, this.screenHeight / 2, "Pause", null, 2, Graphics.HCENTER);
        }
        // State 8 covers everything drawn so far with a black screen and the game over text.
        if (this.gameState == 8) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.drawText(graphics, this.screenWidth / 2, this.screenHeight / 2, "GAME OVER", null, 2, Graphics.HCENTER);
        }
        // On stage 1, until the tutorial reaches its fifth line, the game is held in state 6 with
        // the head and speech bubble drawn. Once the condition fails, started becomes true and
        // never goes back to false in this class.
        if (this.stage == 1 && this.tutorial.getCurrentLine() != 4 && !this.started) {
            this.gameState = 6;
            graphics.drawImage(this.headSheet, 0, this.screenHeight - this.headSheet.getHeight(), 0);
            this.tutorial.paint(this, graphics, 0, this.screenHeight - this.headSheet.getHeight(), true);
        }
        else {
            this.started = true;
        }
        // The switch to running state 5 happens once, the first paint after the tutorial is
        // finished.
        if (this.started && this.stage == 1 && this.tutorial.isFinished() && !this.tutorialDone) {
            this.tutorialDone = true;
            this.gameState = 5;
        }
        if (this.stage == 1 && this.tutorial.getCurrentLine() != 4 && !this.started) {
            this.gameState = 6;
            graphics.drawImage(this.headSheet, 0, this.screenHeight - this.headSheet.getHeight(), 0);
            this.tutorial.paint(this, graphics, 0, this.screenHeight - this.headSheet.getHeight(), true);
        }
        else {
            this.started = true;
        }
    }
    
    /**
     * Advances one frame unless paused: moves the chain, flies shots and splices any that hit a
     * ball, handles balls reaching the path end, and moves to the next stage when the chain is
     * empty.
     */
    public final void updateGame() {
        if (this.gameState == 6) {
            return;
        }
        ++this.frameCount;
        // The chain moves only on frames that are multiples of ballRow.state; for example, with
        // state 3 it moves on frames 3, 6, 9 and so on.
        if (this.frameCount % this.ballRow.state == 0) {
            this.ballRow.update(this.frameCount);
        }
        this.shooter.aim(this.angle);
        for (int i = 0; i < this.shooter.segments.size(); ++i) {
            // Mode 2 marks a shot that has left the shooter; only those are steered along the
            // angle and tested against the chain.
            if (((PathSprite)this.shooter.segments.elementAt(i)).mode == 2) {
                ((PathSprite)this.shooter.segments.elementAt(i)).alignReference(this.angle);
                // Only visible chain balls (excluding the sentinels) can be hit by a flying shot. The
                // frames' boxes are tested: MicroEmulator's pixel-level test looks for frames 16 and
                // up (type 6 and the removal animation) outside the sheet and throws.
                for (int j = 1; j < this.balls.size() - 1; ++j) {
                    if (((PathSprite)this.shooter.segments.elementAt(i)).collidesWith((PathSprite)this.balls.elementAt(j), false)) {
                        final PathSprite shot = (PathSprite)this.shooter.segments.elementAt(i);
                        final PathSprite hit = (PathSprite)this.balls.elementAt(j);
                        // The new ball takes the hit ball's position, path index and step but the
                        // shot's colour, so it carries on along the path where the hit ball is.
                        final PathSprite joined = new PathSprite(this.ballSheet, this.ballSheet.getWidth() / 6, this.ballSheet.getHeight() / 4, hit.getX(), hit.getY(), this.levels.paths[(this.stage - 1) % 17], shot.type, this.screenWidth, this.screenHeight, this.shooter.ballSpeed);
                        joined.pathIndex = hit.pathIndex;
                        joined.step = hit.step;
                        this.shooter.segments.removeElement(shot);
                        // A hit on the first visible ball inserts at its own index, in front of
                        // it; any other hit inserts one place after the hit ball.
                        if (j == 1) {
                            this.ballRow.insertNode(joined, j);
                        }
                        else {
                            this.ballRow.insertNode(joined, j + 1);
                        }
                        System.gc();
                        // One hit uses the shot up.
                        break;
                    }
                }
            }
            // Shots that have left the screen are dropped from the shooter's list.
            if (((PathSprite)this.shooter.segments.elementAt(i)).outOfBounds) {
                this.shooter.segments.removeElementAt(i);
            }
        }
        // A visible ball whose path index has reached the level's path end costs a life. The chain
        // is set active and the shooter hidden, but the outcome waits until the last visible ball
        // (index size - 2) also gets there.
        for (int i = 1; i < this.balls.size() - 1; ++i) {
            if (((PathSprite)this.balls.elementAt(i)).pathIndex >= this.levels.pathEnds[(this.stage - 1) % 17]) {
                this.lifeLost = true;
                // With no lives left, the last ball arriving switches to game over state 8 instead
                // of rebuilding.
                if (this.lives <= 0) {
                    this.ballRow.active = true;
                    this.shooter.visible = false;
                    if (i == this.balls.size() - 2) {
                        this.gameState = 8;
                    }
                }
                else {
                    this.ballRow.active = true;
                    this.shooter.visible = false;
                    if (i == this.balls.size() - 2) {
                        // Vibration is optional, and any failure from the device call is ignored.
                        if (this.vibraOn) {
                            try {
                                Display.getDisplay(this.midlet).vibrate(200);
                            }
                            catch (Exception ex) {}
                        }
                        // After losing a life the chain and shooter are rebuilt for the same
                        // stage, the same way loadLevel does it, including the reroll until no run
                        // of three exists.
                        --this.lives;
                        try {
                            this.balls.removeAllElements();
                            this.lifeLost = false;
                            final int width = this.getWidth();
                            final int height = this.getHeight();
                            int rebuild = 1;
                            while (rebuild == 1) {
                                this.balls.removeAllElements();
                                for (int l = 0; l < this.ballsPerRow + this.maxBallsPerRow(); ++l) {
                                    if (this.levels.directions[(this.stage - 1) % 17] == 1) {
                                        this.balls.addElement(new PathSprite(this.ballSheet, this.ballSheet.getWidth() / 6, this.ballSheet.getHeight() / 4, this.levels.chainStarts[(this.stage - 1) % 17].x * (width / 10) + l * this.ballSheet.getWidth() / 6 / 2, this.levels.chainStarts[(this.stage - 1) % 17].y * (height / 10), this.levels.paths[(this.stage - 1) % 17], randomIndex(colorsForLevel(this.stage - 1), this.random), width, height, this.shooter.ballSpeed));
                                    }
                                    if (this.levels.directions[(this.stage - 1) % 17] == 2) {
                                        this.balls.addElement(new PathSprite(this.ballSheet, this.ballSheet.getWidth() / 6, this.ballSheet.getHeight() / 4, this.levels.chainStarts[(this.stage - 1) % 17].x * (width / 10) - l * this.ballSheet.getWidth() / 6 / 2, this.levels.chainStarts[(this.stage - 1) % 17].y * (height / 10), this.levels.paths[(this.stage - 1) % 17], randomIndex(colorsForLevel(this.stage - 1), this.random), width, height, this.shooter.ballSpeed));
                                    }
                                    if (this.levels.directions[(this.stage - 1) % 17] == 3) {
                                        this.balls.addElement(new PathSprite(this.ballSheet, this.ballSheet.getWidth() / 6, this.ballSheet.getHeight() / 4, this.levels.chainStarts[(this.stage - 1) % 17].x * (width / 10), this.levels.chainStarts[(this.stage - 1) % 17].y * (height / 10) - (l * this.ballSheet.getHeight() / 4 / 3 << 1), this.levels.paths[(this.stage - 1) % 17], randomIndex(colorsForLevel(this.stage - 1), this.random), width, height, this.shooter.ballSpeed));
                                    }
                                    if (this.levels.directions[(this.stage - 1) % 17] == 4) {
                                        this.balls.addElement(new PathSprite(this.ballSheet, this.ballSheet.getWidth() / 6, this.ballSheet.getHeight() / 4, this.levels.chainStarts[(this.stage - 1) % 17].x * (width / 10), this.levels.chainStarts[(this.stage - 1) % 17].y * (height / 10) + (l * this.ballSheet.getHeight() / 4 / 3 << 1), this.levels.paths[(this.stage - 1) % 17], randomIndex(colorsForLevel(this.stage - 1), this.random), width, height, this.shooter.ballSpeed));
                                    }
                                }
                                int run = 1;
                                int longestRun = 1;
                                for (int j = 0; j < this.balls.size() - 1; ++j) {
                                    if (((PathSprite)this.balls.elementAt(j)).type == ((PathSprite)this.balls.elementAt(j + 1)).type) {
                                        ++run;
                                    }
                                    else {
                                        if (longestRun < run) {
                                            longestRun = run;
                                        }
                                        run = 1;
                                    }
                                }
                                longestRun = Math.max(longestRun, run);
                                if (longestRun >= 3) {
                                    rebuild = 1;
                                }
                                else {
                                    rebuild = 0;
                                }
                            }
                            ((PathSprite)this.balls.firstElement()).setVisible(false);
                            ((PathSprite)this.balls.lastElement()).setVisible(false);
                            this.shooter = new Aimer(this.hunterSheet, this.ballSheet, this.hunterSheet.getWidth() / 6, this.hunterSheet.getHeight() / 3, this.levels.shooterPositions[(this.stage - 1) % 17].x * (width / 20), this.levels.shooterPositions[(this.stage - 1) % 17].y * (height / 20), this.levels.paths[(this.stage - 1) % 17], width, height);
                            this.shooter.setPosition(this.levels.shooterPositions[(this.stage - 1) % 17].x * (width / 20), this.levels.shooterPositions[(this.stage - 1) % 17].y * (height / 20));
                            // The angle is reset like in loadLevel. reverseAim is not touched,
                            // which is fine because the stage and therefore the shooter position
                            // are unchanged.
                            if (this.levels.shooterPositions[(this.stage - 1) % 17].y / 2 < 5) {
                                this.angle = 360;
                            }
                            else {
                                this.angle = 180;
                            }
                            // A new Chain replaces the old one over the fresh balls, so the
                            // movement and active state from before the loss are not carried over.
                            this.ballRow = new Chain(this.levels.pathEnds[(this.stage - 1) % 17], this.balls, this.ballSheet.getHeight());
                            System.gc();
                        }
                        catch (Exception ex) {}
                    }
                }
            }
        }
        // Two or fewer balls means only the hidden ends remain and the stage is cleared. Stage 25
        // is the last one and ends the game in state 9.
        if (this.balls.size() <= 2) {
            if (this.stage == 25) {
                this.gameState = 9;
                return;
            }
            this.gameState = 7;
            this.frameCount = 0;
            this.balls.removeAllElements();
            if (this.stage == 25) {
                this.gameState = 9;
            }
            if (this.stage < 25) {
                ++this.stage;
            }
            if (this.gameState == 7) {
                // The highest stage reached is kept under the key "Stage"; an empty stored value
                // counts as stage 1. For example, a stored "4" with the stage now 3 keeps 4.
                final RecordStoreHelper recordStoreHelper = new RecordStoreHelper("Hunter");
                final String saved = recordStoreHelper.load("Stage");
                int savedStage = 1;
                if (!saved.equals("")) {
                    savedStage = Integer.parseInt(saved);
                }
                recordStoreHelper.save("Stage", String.valueOf(Math.max(this.stage, savedStage)));
                recordStoreHelper.close();
                // After saving, the game moves to state 3.
                this.gameState = 3;
            }
        }
    }
    
    /**
     * Key code 1 toggles between pause and resume, but only after the tutorial has started play
     * and only in states 5 and 6. Key code 2 leaves to screen 2 from those same states.
     */
    protected final void handleKey(final int n) {
        switch (n) {
            case 1: {
                if (!this.started) {
                    break;
                }
                if (this.gameState == 5 || this.gameState == 6) {
                    if (this.gameState != 6) {
                        this.pause();
                        break;
                    }
                    this.resume();
                    break;
                }
                else {
                    break;
                }
            }
            case 2: {
                if (this.gameState != 5 && this.gameState != 6) {
                    break;
                }
                this.frameCount = 0;
                this.lifeLost = false;
                this.showScreen(2);
                break;
            }
        }
    }
    
    /**
     * All input is ignored until started is set by paintGame. Fire shoots while running, or
     * restarts from game over or completion; pause toggles, back leaves, and left and right turn
     * the aim.
     */
    public final void handleInput(final KeyState keys) {
        if (this.started) {
            // A shot needs running state 5, a visible shooter, more than 10 frames since the last
            // reset and more than shotDelayMs since the previous shot.
            if (keys.firePressed && this.gameState == 5 && this.shooter.visible && this.frameCount > 10) {
                if (System.currentTimeMillis() - this.lastShotTime > this.shotDelayMs) {
                    ((PathSprite)this.shooter.segments.lastElement()).mode = 2;
                    // With 7 or fewer chain entries, so at most 5 visible balls, the next ball
                    // takes a colour still present in the chain. Longer chains get any colour of
                    // the level.
                    if (this.balls.size() <= 7) {
                        if (this.ballSheet.getHeight() == 120) {
                            // The spawn offset from the shooter's reference pixel is 14 pixels for
                            // the 120-pixel ball sheet and 7 for the other sheet.
                            this.shooter.segments.addElement(new PathSprite(this.ballSheet, this.ballSheet.getWidth() / 6, this.ballSheet.getHeight() / 4, this.shooter.getRefPixelX() - 14, this.shooter.getRefPixelY() - 14, this.levels.paths[(this.stage - 1) % 17], this.pickFreeColor(), this.screenWidth, this.screenHeight, this.shooter.ballSpeed));
                        }
                        else {
                            this.shooter.segments.addElement(new PathSprite(this.ballSheet, this.ballSheet.getWidth() / 6, this.ballSheet.getHeight() / 4, this.shooter.getRefPixelX() - 7, this.shooter.getRefPixelY() - 7, this.levels.paths[(this.stage - 1) % 17], this.pickFreeColor(), this.screenWidth, this.screenHeight, this.shooter.ballSpeed));
                        }
                    }
                    else if (this.ballSheet.getHeight() == 120) {
                        this.shooter.segments.addElement(new PathSprite(this.ballSheet, this.ballSheet.getWidth() / 6, this.ballSheet.getHeight() / 4, this.shooter.getRefPixelX() - 14, this.shooter.getRefPixelY() - 14, this.levels.paths[(this.stage - 1) % 17], randomIndex(colorsForLevel(this.stage - 1), this.random), this.screenWidth, this.screenHeight, this.shooter.ballSpeed));
                    }
                    else {
                        this.shooter.segments.addElement(new PathSprite(this.ballSheet, this.ballSheet.getWidth() / 6, this.ballSheet.getHeight() / 4, this.shooter.getRefPixelX() - 7, this.shooter.getRefPixelY() - 7, this.levels.paths[(this.stage - 1) % 17], randomIndex(colorsForLevel(this.stage - 1), this.random), this.screenWidth, this.screenHeight, this.shooter.ballSpeed));
                    }
                    this.lastShotTime = System.currentTimeMillis();
                }
            }
            // Fire in game over or completion resets lives to 3 and returns to state 1.
            if (keys.firePressed && this.gameState == 8) {
                this.frameCount = 0;
                this.lives = 3;
                this.lifeLost = false;
                this.gameState = 1;
            }
            if (keys.firePressed && this.gameState == 9) {
                this.frameCount = 0;
                this.lives = 3;
                this.lifeLost = false;
                this.gameState = 1;
            }
            if (keys.pausePressed) {
                if (this.gameState != 6) {
                    this.pause();
                }
                else {
                    this.resume();
                }
            }
            if (keys.backPressed) {
                this.frameCount = 0;
                this.showScreen(2);
            }
            // Each press moves the angle by 2 degrees and wraps at the ends: left at 0 jumps to
            // 360, and right at 358 or 360 jumps to 0. With both reverseAim and reverseKeys set,
            // the two keys swap directions.
            if (keys.leftPressed && this.shooter.visible && this.gameState != 6) {
                if (this.reverseAim && this.reverseKeys) {
                    if (this.angle < 358) {
                        this.angle += 2;
                    }
                    else {
                        this.angle = 0;
                    }
                }
                else if (this.angle > 0) {
                    this.angle -= 2;
                }
                else {
                    this.angle = 360;
                }
            }
            if (keys.rightPressed && this.shooter.visible && this.gameState != 6) {
                if (this.reverseAim && this.reverseKeys) {
                    if (this.angle > 0) {
                        this.angle -= 2;
                    }
                    else {
                        this.angle = 360;
                    }
                }
                else if (this.angle < 358) {
                    this.angle += 2;
                }
                else {
                    this.angle = 0;
                }
            }
        }
    }
    
    /**
     * nextInt can be negative, and % keeps its sign, so abs yields 0 to n - 1 and the result is 1
     * to n. For example, -7 % 4 = -3, abs gives 3, and the result is 4.
     */
    private static int randomIndex(final int n, final Random random) {
        return Math.abs(random.nextInt() % n) + 1;
    }
    
    /**
     * Takes the zero-based stage: stages 1 to 5 use 4 colours, 6 to 10 use 5, and 11 onward use 6.
     */
    private static int colorsForLevel(final int n) {
        if (n >= 10) {
            return 6;
        }
        if (n >= 5 && n < 10) {
            return 5;
        }
        return 4;
    }
    
    /**
     * Extra balls grow with the stage up to 6 on wide screens and 5 on narrow ones.
     */
    private int maxBallsPerRow() {
        // The extra count equals the stage until the cap; for example, stage 3 gives 3 and stage 9
        // on the wide layout gives 6.
        if (this.wideScreen) {
            if (this.stage > 6) {
                return 6;
            }
            return this.stage;
        }
        else {
            if (this.stage > 5) {
                return 5;
            }
            return this.stage;
        }
    }
    
    // picks a random colour that is still present in the chain
    private int pickFreeColor() {
        final Vector<Integer> chainColors = new Vector<Integer>();
        // Only visible balls are collected; the hidden ends at both ends of the vector are
        // skipped.
        for (int i = 1; i < this.balls.size() - 1; ++i) {
            chainColors.addElement(new Integer(((PathSprite)this.balls.elementAt(i)).type));
        }
        // Colours are drawn at random from the level's range and retried until one matches a
        // collected chain colour, so the result is always a colour present in the chain.
        while (true) {
            final int color = randomIndex(colorsForLevel(this.stage - 1), this.random);
            for (int j = 0; j < chainColors.size(); ++j) {
                if (chainColors.elementAt(j).intValue() == color) {
                    return color;
                }
            }
        }
    }
}
