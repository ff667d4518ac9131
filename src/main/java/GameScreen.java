/*
 * Runs a side-scrolling riding game on a MIDP canvas. startGame starts a worker thread that calls
 * updateGame once per Midlet.frameTime and requests a repaint, and paint draws the current state.
 * loadResources must run first: it loads the images, works out frame widths and offsets into
 * GameTables and static fields, builds the three object lists and calls resetGame. updateGame
 * scrolls six background layers, advances the horse's jump or death animation, moves obstacles,
 * pickups and arrows, spawns new ones at random and turns collisions into score, health, lives and
 * gems. Key presses set jump, duck and shoot timers, fire arrows, and close or act on the modal
 * dialog, which freezes updates while open unless the game is over.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
extends BaseCanvas
implements Runnable {
    /**
     * Per-difficulty percentages indexed by Midlet.level - 1. hazardChance is the base chance that
     * a spawn comes from the three hazard groups, plus 2 per stage. The two tier tables are
     * cumulative cut-offs that choose among those groups, as pickObjectType shows.
     */
    private static final byte hazardChance[] = new byte[]{20, 30, 40};
    private static final byte firstTierChance[] = new byte[]{65, 55, 45};
    private static final byte secondTierChance[] = new byte[]{90, 85, 80};
    /**
     * Cumulative percentages indexed by stage 0..10 for pickByStage. At stage 0 firstTypeChance is
     * 100, so only the first type appears; by stage 10 the split is 33, 34 and 33 percent.
     */
    private static final byte firstTypeChance[] = new byte[]{100, 85, 75, 68, 56, 48, 43, 40, 37, 35, 33};
    private static final byte secondTypeChance[] = new byte[]{100, 100, 100, 100, 92, 84, 78, 74, 71, 69, 67};
    /**
     * Weighted draw table for ordinary spawns, where repeated entries raise a type's odds.
     * pickObjectType indexes it with randomInRange(0, 58), matching its 59 entries.
     */
    private static final byte commonTypes[] = new byte[]{0, 0, 1, 1, 1, 3, 3, 3, 3, 3, 7, 7, 7, 7, 7, 7, 7, 8, 8, 8, 8, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 10, 10, 10, 10, 10, 11, 11, 11, 11, 11, 14, 14, 14, 14, 15, 15, 15, 17, 18, 14, 19, 19, 19, 19, 19, 14, 14, 19};
    /**
     * Pickup draw table of 17 entries: eight 0s, five 1s, two 2s and one each of 3 and 4. A drawn
     * 4 is re-rolled to 3 or 4 in updateGame.
     */
    private static final byte pickupTypes[] = new byte[]{0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 0, 3, 4};
    /**
     * Frames in one minute of play; drives the stage timer and the sun's pace.
     */
    private static int framesPerMinute;
    /**
     * Frames between one-pixel steps of the sun, set in resetGame.
     */
    private static int sunRiseInterval;
    /**
     * Y position of in-game messages, 4 px under the health bar.
     */
    private static int hudOffset;
    /**
     * Prefix sums of GameTables.horseFrameWidths giving each frame's x in the horse strip;
     * riderFrameOffsets and arrowFrameOffsets are built the same way.
     */
    private static int horseFrameOffsets[];
    private static int horseHeight;
    private static int riderFrameOffsets[];
    private static int riderHeight;
    /**
     * horseX at the start position. horseX marks the horse's right edge, so this puts its left
     * edge at x 20 in frame 0.
     */
    private static int startX;
    private static int flashFrameWidth;
    private static int flashFrameHeight;
    private static int arrowFrameHeight;
    private static int arrowFrameOffsets[];
    private static int sunFrameWidth;
    private static int sunFrameHeight;
    /**
     * True while a kind-2 sprite is in sprites; it blocks a second one from spawning until the
     * first scrolls off.
     */
    private boolean hazardActive;
    /**
     * Rises by one each framesPerMinute frames of living play, capped at 10; indexes the stage
     * tables and picks the sun frame.
     */
    private int stage;
    /**
     * stage / 2 capped at 4; selects which layer 0 and 1 images loadBackground uses.
     */
    private int backgroundLevel;
    private int stageTimer;
    private int dlgHeight;
    private int dlgY;
    /**
     * Set once the type-23 finish sprite has been added, so it is added only once per game.
     */
    private boolean finishSpawned;
    // index + 1 of the finish marker, removed once its dialog is closed
    private int finishIndex;
    private Image buttons;
    private Image layers[];
    private Image healthImage;
    private Image healthBarImage;
    private Image horseImage;
    private Image riderImage;
    private Image objectImages[];
    private Image shadowImage;
    private Image flashImage;
    private Image arrowImage;
    private Image sunImage;
    private Vector sprites;
    private Vector arrows;
    private Vector pickups;
    /**
     * Flips on every update. Sprites advance their animation on every other frame, and a hurt
     * horse is drawn only on alternate frames.
     */
    private boolean blink;
    /**
     * Frames of ducking left, 15 per DOWN press; while positive, kind-3 hits give points instead
     * of damage.
     */
    private int duckTimer;
    /**
     * Frames until another arrow may be fired, 10 per shot; while positive the rider shows frame
     * 4.
     */
    private int shootTimer;
    /**
     * 0 on the ground; otherwise counts frames since UP was pressed.
     */
    private byte jumpPhase;
    /**
     * Horse and rider frames for jump phases 4..12, indexed by jumpPhase - jumpDelay.
     * jumpHorseFrames also supplies the rider's falling frames during death.
     */
    private byte jumpHorseFrames[] = new byte[]{4, 4, 4, 5, 5, 5, 6, 6, 6, 6};
    private byte jumpRiderFrames[] = new byte[]{1, 2, 3, 0, 1, 2, 3, 0, 1};
    private byte jumpDelay = 4;
    /**
     * Right edge of the horse in screen x; drawing and collision subtract the current frame width.
     */
    private int horseX;
    private int horseY;
    private int horseFrame;
    private int riderFrame;
    /**
     * Top of the sun. It moves down one pixel each sunRiseInterval frames until stage 10.
     */
    private int sunY;
    private int sunTimer;
    /**
     * 0 when no flash is shown, else 1..4 for the frame being drawn.
     */
    private int flashFrame;
    private int flashX;
    private int flashY;
    /**
     * Rider's offset from the horse while thrown off during death, reset on respawn.
     */
    private int fallOffsetX;
    private int fallOffsetY;
    public boolean pausedByNotify = false;
    private Midlet midlet;
    private volatile Thread gameThread = null;
    /**
     * Play time carried across stopGame and startGame, so timeStart resumes where it left off.
     */
    private long timeElapsed;
    private long timeStart;
    public byte maxHealth;
    public byte health;
    public byte lives;
    public int score;
    public int numgems;
    /**
     * 0 when not hurt; otherwise counts through 1..19, the frames of invulnerability during which
     * the horse blinks.
     */
    private byte hurtTimer;
    /**
     * 0 while alive. After die it counts the frames of the fall, respawning at 46, or holding at
     * 12 once the game is over.
     */
    private byte deathPhase;
    private boolean gameOver;
    public boolean suspended = false;
    private boolean initialized;
    private long playTime;
    /**
     * -1 when no message is shown; otherwise frames since showMessage, with the message hidden at
     * 20.
     */
    private byte messageTimer = -1;
    /**
     * Shared by dialogs and short messages, so a message replaces dialog text and the other way
     * round.
     */
    private String text;
    private boolean dialogOpen;
    public MusicPlayer mp;

    public GameScreen(Midlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Must run before startGame or paint. It fills GameTables sizes and the static frame metrics,
     * and creates the three vectors before resetGame clears them.
     */
    public final void loadResources() {
        this.mp = new MusicPlayer();
        framesPerMinute = 60000 / Midlet.frameTime;
        try {
            this.buttons = Image.createImage("/images/mbutton.png");
            GameTables.layerHeights = new int[6];
            GameTables.layerOffsets = new int[6];
            this.layers = new Image[6];
            for (int i = 0; i < 6; ++i) {
                this.layers[i] = Image.createImage("/images/layer" + i + ".png");
                GameTables.layerHeights[i] = this.layers[i].getHeight();
                GameTables.layerOffsets[i] = 0;
            }
            this.healthImage = Image.createImage("/images/health.png");
            this.healthBarImage = Image.createImage("/images/health_bar.png");
            this.horseImage = Image.createImage("/images/horse.png");
            horseHeight = this.horseImage.getHeight();
            horseFrameOffsets = new int[10];
            // Each offset is the sum of the widths before it; for example, widths 30 and 32 give
            // offsets 0, 30 and 62.
            for (int i = 1; i < 10; ++i) {
                horseFrameOffsets[i] = horseFrameOffsets[i - 1] + GameTables.horseFrameWidths[i - 1];
            }
            this.riderImage = Image.createImage("/images/mongol.png");
            riderHeight = this.riderImage.getHeight();
            riderFrameOffsets = new int[10];
            for (int i = 1; i < 10; ++i) {
                riderFrameOffsets[i] = riderFrameOffsets[i - 1] + GameTables.riderFrameWidths[i - 1];
            }
            this.objectImages = new Image[24];
            GameTables.objectWidths = new int[24];
            GameTables.objectHeights = new int[24];
            for (int i = 0; i < 24; ++i) {
                this.objectImages[i] = Image.createImage("/images/object" + i + ".png");
                // Object strips hold objectFrameCounts[i] equal frames side by side, so one frame
                // is the strip width divided by that count.
                GameTables.objectWidths[i] = this.objectImages[i].getWidth() / GameTables.objectFrameCounts[i];
                GameTables.objectHeights[i] = this.objectImages[i].getHeight();
            }
            hudOffset = 4 + this.healthBarImage.getHeight();
            this.shadowImage = Image.createImage("/images/shadow.png");
            this.flashImage = Image.createImage("/images/flash.png");
            // The flash strip holds four frames, shown as flashFrame 1..4.
            flashFrameWidth = this.flashImage.getWidth() / 4;
            flashFrameHeight = this.flashImage.getHeight();
            this.arrowImage = Image.createImage("/images/arrow.png");
            arrowFrameHeight = this.arrowImage.getHeight();
            arrowFrameOffsets = new int[10];
            arrowFrameOffsets[0] = 0;
            for (int i = 1; i < 10; ++i) {
                arrowFrameOffsets[i] = GameTables.arrowFrameWidths[i - 1] + arrowFrameOffsets[i - 1];
            }
            this.sunImage = Image.createImage("/images/sun.png");
            // Three sun frames, chosen in drawBackground by stage / 4, so stages 0-3, 4-7 and 8-10
            // use frames 0, 1 and 2.
            sunFrameWidth = this.sunImage.getWidth() / 3;
            sunFrameHeight = this.sunImage.getHeight();
        }
        catch (Exception exception) {
        }
        this.sprites = new Vector();
        this.pickups = new Vector();
        this.arrows = new Vector();
        this.resetGame();
    }

    /**
     * Starts a new game. It is called from loadResources and on SOFT_LEFT after game over, and it
     * relies on the frame sizes loadResources filled in.
     */
    private void resetGame() {
        this.maxHealth = 5;
        this.health = this.maxHealth;
        this.lives = 3;
        this.score = 0;
        this.numgems = 0;
        this.hazardActive = false;
        this.finishSpawned = false;
        this.messageTimer = -1;
        startX = 20 + GameTables.horseFrameWidths[0];
        // Places the horse so its bottom sits at the vertical middle of layer 4.
        GameTables.groundY = GameTables.layerY[4] + GameTables.layerHeights[4] / 2 - horseHeight;
        this.horseX = startX;
        this.horseY = GameTables.groundY;
        this.horseFrame = 0;
        this.riderFrame = 0;
        this.hurtTimer = 0;
        this.fallOffsetX = 0;
        this.fallOffsetY = 0;
        this.deathPhase = 0;
        this.jumpPhase = 0;
        this.stageTimer = 0;
        this.stage = 0;
        this.backgroundLevel = 0;
        this.sunTimer = 0;
        this.sunY = 5;
        // Spaces the sun's steps so it travels most of layer 0's height in about nine minutes. For
        // example, 1200 frames per minute over 85 px of travel gives 10800 / 85 = 127 frames per
        // pixel.
        sunRiseInterval = framesPerMinute * 9 / (GameTables.layerHeights[0] - this.sunY - sunFrameWidth / 2);
        this.gameOver = false;
        this.sprites.removeAllElements();
        this.pickups.removeAllElements();
        this.arrows.removeAllElements();
        for (int i = 0; i < 6; ++i) {
            GameTables.layerOffsets[i] = 0;
        }
        // Opens the start dialog, which holds updates until FIRE closes it.
        this.showDialog(Midlet.strings[22]);
        this.loadBackground(0);
    }

    /**
     * Drops every image reference held by this screen, then asks for a garbage collection.
     */
    public final void unloadImages() {
        try {
            this.buttons = null;
            this.healthImage = null;
            this.healthBarImage = null;
            this.horseImage = null;
            this.riderImage = null;
            this.shadowImage = null;
            this.flashImage = null;
            this.arrowImage = null;
            this.sunImage = null;
            for (int i = 0; i < 6; ++i) {
                this.layers[i] = null;
            }
            for (int i = 0; i < 24; ++i) {
                this.objectImages[i] = null;
            }
        }
        catch (Exception exception) {
        }
        System.gc();
    }

    public final synchronized void startGame() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
        // Backdates timeStart by the stored timeElapsed so a resumed game keeps its clock. Music
        // plays only when Midlet.musicOn is set.
        this.timeStart = System.currentTimeMillis() - this.timeElapsed;
        try {
            if (Midlet.musicOn) {
                this.mp.PlaySong();
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Saves the elapsed time for the next startGame, stops the loop in run by clearing gameThread,
     * then stops the music.
     */
    public final synchronized void stopGame() {
        try {
            this.timeElapsed = System.currentTimeMillis() - this.timeStart;
            this.gameThread = null;
        }
        catch (Exception exception) {
        }
        try {
            this.mp.StopSong();
        }
        catch (Exception exception) {
        }
    }

    public final void run() {
        Thread currentThread = Thread.currentThread();
        try {
            // The loop ends once stopGame clears gameThread or startGame replaces it, so an
            // old thread exits at its next check.
            while (currentThread == this.gameThread) {
                long frameStart = System.currentTimeMillis();
                // Updates only while the canvas is visible and not suspended; otherwise the loop
                // idles at the frame rate.
                if (this.isShown() && !this.suspended) {
                    try {
                        Thread.sleep(1L);
                        this.updateGame();
                    }
                    catch (Exception exception) {
                        // An exception from one update is printed, and the loop carries on with
                        // the next frame.
                        exception.printStackTrace();
                    }
                    this.requestRepaint();
                }
                long spent = System.currentTimeMillis() - frameStart;
                if (spent < Midlet.frameTime) {
                    // Waits out the rest of the frame. wait releases this object's lock, so the
                    // synchronized startGame and stopGame can run meanwhile; a frame that overran
                    // yields instead.
                    synchronized (this) {
                        this.wait(Midlet.frameTime - spent);
                        continue;
                    }
                }
                Thread.yield();
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Advances the game by one frame. It does nothing while loading or suspended, and nothing
     * while a dialog is open unless the game is over, so the game-over fall keeps running behind
     * its dialog.
     */
    private void updateGame() {
        if (!(Midlet.loading || this.suspended || this.dialogOpen && !this.gameOver)) {
            this.playTime += Midlet.frameTime;
            if (this.messageTimer > -1) {
                // Message time stands still during death, so a message stays up until the rider is
                // back.
                if (this.deathPhase == 0) {
                    ++this.messageTimer;
                }
                if (this.messageTimer >= 20) {
                    this.hideMessage();
                }
            }
            if (this.hurtTimer > 0) {
                ++this.hurtTimer;
                if (this.hurtTimer >= 20) {
                    this.hurtTimer = 0;
                }
            }
            // While the horse is alive, the flash drifts left with layer 4 so it stays on the
            // object it marks; it ends after frame 4.
            if (this.flashFrame > 0) {
                if (this.deathPhase == 0) {
                    this.flashX -= GameTables.layerSpeeds[4];
                }
                ++this.flashFrame;
                if (this.flashFrame > 4) {
                    this.flashFrame = 0;
                }
            }
            if (this.duckTimer > 0) {
                --this.duckTimer;
            }
            if (this.shootTimer > 0) {
                --this.shootTimer;
            }
            if (this.deathPhase == 0) {
                ++this.stageTimer;
                // framesPerMinute is 60000 / frameTime, e.g. 1200 at 50 ms, so the
                // stage rises about once a minute.
                if (this.stageTimer > framesPerMinute) {
                    this.stageTimer = 0;
                    ++this.stage;
                    // The eleventh stage-up caps stage at 10 and adds the finish sprite, type 23,
                    // once.
                    if (this.stage > 10) {
                        this.stage = 10;
                        if (!this.finishSpawned) {
                            this.sprites.addElement(new Sprite(23));
                            this.finishSpawned = true;
                        }
                    } else if (this.stage > 0 && Midlet.paymentEnabled) {
                        this.showDialog(Midlet.strings[40]);
                    }
                    // Background levels change at stages 2, 4, 6 and 8, and images are reloaded
                    // only on a change.
                    int level = this.stage / 2;
                    if (level > 4) {
                        level = 4;
                    }
                    if (this.backgroundLevel != level) {
                        this.backgroundLevel = level;
                        this.loadBackground(this.backgroundLevel);
                    }
                }
            }
            // The sun stops moving once stage reaches 10.
            if (this.stage < 10) {
                ++this.sunTimer;
                if (this.sunTimer > sunRiseInterval) {
                    this.sunTimer = 0;
                    ++this.sunY;
                }
            }
            if (this.deathPhase == 0) {
                GameScreen.scrollLayers();
                ++this.horseFrame;
                if (this.jumpPhase > 0) {
                    ++this.jumpPhase;
                }
                // Phases below jumpDelay, including 0 on the ground, cycle gallop frames 0..3 for
                // both horse and rider. A horseFrame below 4 is what later checks treat as being
                // on the ground.
                if (this.jumpPhase < this.jumpDelay) {
                    if (this.horseFrame > 3) {
                        this.horseFrame = 0;
                    }
                    this.riderFrame = this.horseFrame;
                } else {
                    // jumpPhase becomes 1 on the key press, then 2, 3 and 4 on the next frames, so
                    // the horse gallops three more frames before it leaves the ground. Phases
                    // 4..13 read GameTables.jumpOffsets 0..9.
                    this.horseY += GameTables.jumpOffsets[this.jumpPhase - this.jumpDelay];
                    // After phase 12 the jump ends. Phase 13 has already applied the last offset,
                    // and the horse returns to gallop frame 0.
                    if (this.jumpPhase > 8 + this.jumpDelay) {
                        this.horseFrame = 0;
                        this.riderFrame = 0;
                        this.jumpPhase = 0;
                    } else {
                        this.horseFrame = this.jumpHorseFrames[this.jumpPhase - this.jumpDelay];
                        this.riderFrame = this.jumpRiderFrames[this.jumpPhase - this.jumpDelay];
                    }
                }
            } else {
                // die set deathPhase to 1, so the first step here is phase 2, which reads
                // fallOffsets[0] and jumpHorseFrames[0].
                ++this.deathPhase;
                // Once the game is over the phase is held at 12, where the rider has finished
                // falling, so the respawn below is never reached.
                if (this.gameOver && this.deathPhase > 12) {
                    this.deathPhase = 12;
                }
                // Phases 2..4 show horse frames 7..9 and push the horse 5 px right each frame.
                if (this.deathPhase < 5) {
                    this.horseFrame = this.deathPhase + 5;
                    this.horseX += 5;
                }
                // Phases 2..11 move the rider 10 px right per frame, drop it along fallOffsets,
                // and use the jump horse frames plus 2 as rider frames.
                if (this.deathPhase < 12) {
                    this.fallOffsetX += 10;
                    this.fallOffsetY += GameTables.fallOffsets[this.deathPhase - 2];
                    this.riderFrame = this.jumpHorseFrames[this.deathPhase - 2] + 2;
                }
                // At phase 46 the player respawns at startX with full health and blinking
                // invulnerability. Layers scroll 7 extra steps and each sprite moves 6 times. Then
                // a dialog pauses play: strings[35] if the finish sprite is out, else strings[23].
                if (this.deathPhase > 45) {
                    this.horseFrame = 0;
                    this.riderFrame = 0;
                    this.hurtTimer = 1;
                    this.fallOffsetX = 0;
                    this.fallOffsetY = 0;
                    this.horseX = startX;
                    this.deathPhase = 0;
                    this.health = this.maxHealth;
                    this.jumpPhase = 0;
                    for (int i = 0; i < 7; ++i) {
                        GameScreen.scrollLayers();
                    }
                    for (int i = 0; i < this.sprites.size(); ++i) {
                        Sprite sprite = (Sprite)this.sprites.elementAt(i);
                        for (int j = 0; j < 6; ++j) {
                            sprite.move(0);
                        }
                    }
                    if (this.finishSpawned) {
                        this.showDialog(Midlet.strings[35]);
                        return;
                    }
                    this.showDialog(Midlet.strings[23]);
                    return;
                }
            }
            this.blink = !this.blink;
            // Each removal below decrements i, so the element that shifts into slot i is not
            // skipped.
            for (int i = 0; i < this.sprites.size(); ++i) {
                Sprite sprite = (Sprite)this.sprites.elementAt(i);
                if (!this.blink) {
                    sprite.nextFrame();
                }
                sprite.move(this.deathPhase);
                // A sprite leaves when it is fully past the left edge, or when it moves on its own
                // and is past the right edge. Leaving unconsumed awards its objectScores value, so
                // dodged objects score while objects that hit the horse do not.
                if (sprite.x <= -sprite.getWidth() || sprite.speed() != 0 && sprite.x > Midlet.screenWidth) {
                    if (!sprite.consumed) {
                        this.addScore(GameTables.objectScores[sprite.type]);
                    }
                    // A kind-2 sprite leaving lets the next one spawn.
                    if (sprite.kind() == 2) {
                        this.hazardActive = false;
                    }
                    this.sprites.removeElementAt(i);
                    --i;
                }
            }
            for (int i = 0; i < this.pickups.size(); ++i) {
                Bounce pickup = (Bounce)this.pickups.elementAt(i);
                pickup.advance(this.deathPhase == 0);
                // A pickup still on screen is kept unless the living horse overlaps it. Collected
                // pickups fall through to removal, and so do pickups past the left edge, with no
                // effect.
                if (pickup.x > -Midlet.itemHeight) {
                    if (this.deathPhase != 0 || !Collision.doRectsIntersect(this.horseX - GameTables.horseFrameWidths[this.horseFrame], this.horseY, GameTables.horseFrameWidths[this.horseFrame], horseHeight, pickup.x, pickup.y, Midlet.itemHeight, Midlet.itemHeight)) continue;
                    this.showMessage(Midlet.strings[pickup.type + 1]);
                    // Types 0, 1 and 2 give 10, 25 and 100 points, type 3 refills health and type
                    // 4 adds a life; the message shown is strings[type + 1].
                    if (pickup.type == 0) {
                        this.addScore(10);
                    } else if (pickup.type == 1) {
                        this.addScore(25);
                    } else if (pickup.type == 2) {
                        this.addScore(100);
                    } else if (pickup.type == 3) {
                        this.health = this.maxHealth;
                    } else if (pickup.type == 4) {
                        ++this.lives;
                    }
                }
                this.pickups.removeElementAt(i);
                --i;
            }
            for (int i = 0; i < this.arrows.size(); ++i) {
                Bouncer arrow = (Bouncer)this.arrows.elementAt(i);
                arrow.advance();
                // An arrow is kept while its top is at or above layer 4's top and removed once it
                // goes lower. While kept, it is tested against type-19 sprites only.
                if (arrow.posY <= GameTables.layerY[4]) {
                    for (int j = 0; j < this.sprites.size(); ++j) {
                        Sprite sprite = (Sprite)this.sprites.elementAt(j);
                        if (sprite.type != 19 || !Collision.doRectsIntersect(sprite.x, sprite.y, sprite.getWidth(), sprite.getHeight(), arrow.posX, arrow.posY, GameTables.arrowFrameWidths[arrow.getFrame()], arrowFrameHeight)) continue;
                        this.showMessage(Midlet.strings[6]);
                        // Each hit is worth 50 points and one gem. Every tenth gem resets the
                        // count and adds a life, and its message replaces the first one.
                        this.addScore(50);
                        ++this.numgems;
                        if (this.numgems >= 10) {
                            this.numgems = 0;
                            ++this.lives;
                            this.showMessage(Midlet.strings[5]);
                        }
                        this.showFlash(sprite.x + sprite.getWidth() / 2, sprite.y + sprite.getHeight() / 2);
                        // Removing at j does not disturb the inner loop because it breaks at once;
                        // i is decremented for the removed arrow.
                        this.sprites.removeElementAt(j);
                        this.arrows.removeElementAt(i);
                        --i;
                        break;
                    }
                    continue;
                }
                this.arrows.removeElementAt(i);
                --i;
            }
            if (this.deathPhase == 0) {
                // A spawn is tried when randomInRange(1, 8) returns 1.
                if (this.midlet.randomInRange(1, 8) == 1) {
                    int type = this.pickObjectType();
                    Sprite sprite = new Sprite(type);
                    if (type == 14 || type == 19) {
                        // Types 14 and 19 are shifted vertically by randomInRange(0, 10) - 5; for
                        // example, a roll of 2 moves one up 3 px.
                        sprite.y += this.midlet.randomInRange(0, 10) - 5;
                    }
                    // The new sprite is dropped if it would be a second kind-2 sprite or overlaps
                    // one on the same layer. A type 15 brings a type 16 partner that skips the
                    // overlap test.
                    if (!(this.hazardActive && sprite.kind() == 2 || this.overlapsExisting(sprite))) {
                        this.sprites.addElement(sprite);
                        if (type == 15) {
                            this.sprites.addElement(new Sprite(type + 1));
                        }
                        if (sprite.kind() == 2) {
                            this.hazardActive = true;
                        }
                    }
                }
                // A pickup is tried when randomInRange(1, 35) returns 1. It enters at the right
                // edge at a y between 170 and 230.
                if (this.midlet.randomInRange(1, 35) == 1) {
                    int type = pickupTypes[this.midlet.randomInRange(0, 16)];
                    // The single 4 entry is split between types 3 and 4.
                    if (type == 4) {
                        type = this.midlet.randomInRange(3, 4);
                    }
                    this.pickups.addElement(new Bounce(type, Midlet.screenWidth, this.midlet.randomInRange(170, 230)));
                }
                for (int i = 0; i < this.sprites.size(); ++i) {
                    Sprite sprite = (Sprite)this.sprites.elementAt(i);
                    // Reaching the finish sprite scores 1000, records the score and ends the frame
                    // at the dialog. finishIndex stores i + 1 so the FIRE handler can remove the
                    // sprite, and the index stays valid because updates pause while that dialog is
                    // open.
                    if (sprite.type == 23) {
                        if (!Collision.doIntervalsIntersect(40, this.horseX - 40, sprite.x, sprite.getWidth())) continue;
                        this.addScore(1000);
                        this.midlet.recordScore(this.stage, this.score);
                        this.showDialog(Midlet.strings[33]);
                        this.finishIndex = i + 1;
                        return;
                    }
                    if (sprite.layer() != 4) continue;
                    // Kinds 1 and 2 only hit a horse on a gallop frame, so from phase 4 a jump
                    // clears them.
                    if (this.horseFrame < 4) {
                        if (sprite.kind() == 1 && this.hurtTimer == 0) {
                            if (!Collision.doIntervalsIntersect(40, this.horseX - 40, sprite.x, sprite.getWidth())) continue;
                            // The flash goes at x 40 when the sprite starts left of 40, else at
                            // horseX. Marking the sprite consumed denies its score when it leaves,
                            // and hurtTimer then blocks repeat hits.
                            if (40 > sprite.x) {
                                this.showFlash(40, sprite.y + sprite.getHeight() / 2);
                            } else {
                                this.showFlash(this.horseX, sprite.y + sprite.getHeight() / 2);
                            }
                            sprite.consumed = true;
                            this.takeDamage(1);
                            continue;
                        }
                        if (sprite.kind() == 2) {
                            // A kind-2 sprite kills only when sprite.x lies in a window
                            // layerSpeeds[4] px wide, ending at horseX.
                            if (this.horseX - sprite.x < 0 || this.horseX - sprite.x >= GameTables.layerSpeeds[4]) continue;
                            this.showFlash(this.horseX, sprite.y + sprite.getHeight() / 2);
                            sprite.consumed = true;
                            this.die();
                            return;
                        }
                    }
                    // Kind-3 sprites on layer 4 are resolved once they pass left of horseX,
                    // whether the horse is airborne or not. They cause damage unless the horse is
                    // hurt or ducking, in which case they give their score, and either way they
                    // are removed.
                    if (sprite.kind() != 3 || sprite.x >= this.horseX) continue;
                    if (this.hurtTimer == 0 && this.duckTimer == 0) {
                        this.takeDamage(1);
                    } else {
                        this.addScore(GameTables.objectScores[sprite.type]);
                    }
                    this.showFlash(sprite.x, sprite.y + sprite.getHeight() / 2);
                    this.sprites.removeElementAt(i);
                    --i;
                }
            }
        }
    }

    /**
     * Moves every layer left by its speed and wraps a negative offset by adding screenWidth; for
     * example, offset 2 at speed 5 on a 240 px screen becomes 237.
     */
    private static void scrollLayers() {
        for (int i = 0; i < 6; ++i) {
            GameTables.layerOffsets[i] -= GameTables.layerSpeeds[i];
            if (GameTables.layerOffsets[i] < 0) {
                GameTables.layerOffsets[i] += Midlet.screenWidth;
            }
        }
    }

    /**
     * Centres the four-frame flash on (x, y) and starts it at frame 1.
     */
    private void showFlash(int x, int y) {
        this.flashX = x - flashFrameWidth / 2;
        this.flashY = y - flashFrameHeight / 2;
        this.flashFrame = 1;
    }

    /**
     * Ignored while dying. Health reaching 0 or below means death at once; otherwise hurtTimer
     * starts the blinking invulnerable spell, and ducking is cancelled.
     */
    private void takeDamage(int amount) {
        if (this.deathPhase > 0) {
            return;
        }
        this.duckTimer = 0;
        this.health -= amount;
        if (this.health <= 0) {
            this.die();
            return;
        }
        this.hurtTimer = 1;
    }

    /**
     * Puts the horse back in its start pose and begins the death animation. Lives start at 3, so
     * the fourth death takes lives to -1, which clamps to 0, records the score and shows the
     * game-over dialog.
     */
    private void die() {
        this.hurtTimer = 0;
        this.horseFrame = 0;
        this.horseX = startX;
        this.horseY = GameTables.groundY;
        this.jumpPhase = 0;
        this.duckTimer = 0;
        this.shootTimer = 0;
        this.health = 0;
        --this.lives;
        this.deathPhase = 1;
        if (this.lives < 0) {
            this.lives = 0;
            this.midlet.recordScore(this.stage, this.score);
            this.gameOver = true;
            // strings[10 + stage] covers stages 0..10 with strings 10..20.
            this.showDialog(Midlet.strings[0] + Midlet.strings[10 + this.stage] + Midlet.strings[21]);
        }
    }

    public final void requestRepaint() {
        this.repaint();
    }

    /**
     * Draw order sets the layering: background, shadow, sprites behind the horse, horse and rider,
     * sprites in front, pickups, arrows, flash, HUD, then the dialog or message.
     */
    public final void paint(Graphics g) {
        Midlet.drawingPaused = false;
        // The first paint switches to full screen and passes the real canvas size to
        // Midlet.setScreenSize.
        if (!this.initialized) {
            this.setFullScreen(true);
            Midlet.setScreenSize(this.getWidth(), this.getHeight());
            this.initialized = true;
        }
        if (Midlet.loading) {
            Midlet.drawingPaused = true;
            Midlet.drawTitle(g);
            return;
        }
        this.drawBackground(g);
        // The shadow is drawn only on gallop frames, so it disappears during a jump or the death
        // fall.
        if (this.horseFrame < 4) {
            this.drawShadow(g);
        }
        this.drawSprites(g, false);
        // While hurt, the horse is drawn on alternate frames to blink, but it is always drawn
        // while a dialog is open.
        if (this.hurtTimer == 0 || this.blink || this.dialogOpen) {
            this.drawHorse(g);
        }
        this.drawSprites(g, true);
        this.drawPickups(g);
        this.drawArrows(g);
        this.drawFlash(g);
        this.drawHud(g);
        if (this.dialogOpen && !this.gameOver) {
            this.drawDialog(g);
        }
        if (this.gameOver) {
            this.drawDialog(g);
            this.midlet.drawIcon(g, 0, 5, Midlet.screenHeight - 5 - this.midlet.softKeyImage.getHeight());
            this.midlet.drawIcon(g, 1, Midlet.screenWidth - 5 - this.midlet.softKeyImage.getWidth(), Midlet.screenHeight - 5 - this.midlet.softKeyImage.getHeight());
        } else if (!this.dialogOpen) {
            if (this.messageTimer > -1) {
                this.drawMessage(g);
            }
            // The button image sits in the lower right only during normal play.
            g.drawImage(this.buttons, Midlet.screenWidth - 2 - this.buttons.getWidth(), Midlet.screenHeight - 2 - this.buttons.getHeight(), 0);
        }
    }

    private void drawBackground(Graphics g) {
        this.drawLayer(g, 0);
        // The sun is drawn after layer 0, so layers 1..5 cover it as it sinks; stage / 4 picks its
        // frame.
        g.drawRegion(this.sunImage, this.stage / 4 * sunFrameWidth, 0, sunFrameWidth, sunFrameHeight, 0, Midlet.screenWidth / 2, this.sunY, 0);
        for (int i = 1; i < 6; ++i) {
            this.drawLayer(g, i);
        }
    }

    /**
     * The code treats each layer image as screenWidth wide and, when scrolled, draws it in two
     * parts. With offset 60 on 240 px, image columns 0..179 go to x 60..239 and columns 180..239
     * go to x 0..59.
     */
    private void drawLayer(Graphics g, int layer) {
        if (GameTables.layerOffsets[layer] == 0) {
            g.drawImage(this.layers[layer], 0, GameTables.layerY[layer], 0);
        } else {
            g.drawRegion(this.layers[layer], 0, 0, Midlet.screenWidth - GameTables.layerOffsets[layer], GameTables.layerHeights[layer], 0, GameTables.layerOffsets[layer], GameTables.layerY[layer], 0);
            g.drawRegion(this.layers[layer], Midlet.screenWidth - GameTables.layerOffsets[layer], 0, GameTables.layerOffsets[layer], GameTables.layerHeights[layer], 0, 0, GameTables.layerY[layer], 0);
        }
    }

    private void drawSprites(Graphics g, boolean front) {
        for (int i = 0; i < this.sprites.size(); ++i) {
            Sprite sprite = (Sprite)this.sprites.elementAt(i);
            if (sprite.inFront() != front) continue;
            // Picks the sprite's current frame from its horizontal strip at frame * width.
            g.drawRegion(this.objectImages[sprite.type], sprite.frame * sprite.getWidth(), 0, sprite.getWidth(), sprite.getHeight(), 0, sprite.x, sprite.y, 0);
        }
    }

    private void drawPickups(Graphics g) {
        for (int i = 0; i < this.pickups.size(); ++i) {
            Bounce pickup = (Bounce)this.pickups.elementAt(i);
            g.drawRegion(Midlet.itemsImage, pickup.type * Midlet.itemHeight, 0, Midlet.itemHeight, Midlet.itemHeight, 0, pickup.x, pickup.y, 0);
        }
    }

    private void drawArrows(Graphics g) {
        for (int i = 0; i < this.arrows.size(); ++i) {
            Bouncer arrow = (Bouncer)this.arrows.elementAt(i);
            int frame = arrow.getFrame();
            g.drawRegion(this.arrowImage, arrowFrameOffsets[frame], 0, GameTables.arrowFrameWidths[frame], arrowFrameHeight, 0, arrow.posX, arrow.posY, 0);
        }
    }

    private void drawShadow(Graphics g) {
        g.drawRegion(this.shadowImage, horseFrameOffsets[this.horseFrame], 0, GameTables.horseFrameWidths[this.horseFrame], this.shadowImage.getHeight(), 0, this.horseX - GameTables.horseFrameWidths[this.horseFrame], this.horseY + horseHeight - this.shadowImage.getHeight(), 0);
    }

    private void drawHorse(Graphics g) {
        // horseX is the right edge, so the frame is drawn at horseX minus its width.
        g.drawRegion(this.horseImage, horseFrameOffsets[this.horseFrame], 0, GameTables.horseFrameWidths[this.horseFrame], horseHeight, 0, this.horseX - GameTables.horseFrameWidths[this.horseFrame], this.horseY, 0);
        // Ducking and shooting override the rider frame here, at paint time; updateGame sets it
        // again from horseFrame on the next frame.
        if (this.duckTimer > 0) {
            this.riderFrame = 5;
        } else if (this.shootTimer > 0) {
            this.riderFrame = 4;
        }
        // The rider sits at a per-horse-frame offset from the horse's left edge, plus the fall
        // offsets during death.
        g.drawRegion(this.riderImage, riderFrameOffsets[this.riderFrame], 0, GameTables.riderFrameWidths[this.riderFrame], riderHeight, 0, this.horseX - GameTables.horseFrameWidths[this.horseFrame] + GameTables.riderOffsetsX[this.horseFrame] + this.fallOffsetX, this.horseY + GameTables.riderOffsetsY[this.horseFrame] + this.fallOffsetY, 0);
    }

    private void drawFlash(Graphics g) {
        if (this.flashFrame > 0) {
            g.drawRegion(this.flashImage, (this.flashFrame - 1) * flashFrameWidth, 0, flashFrameWidth, flashFrameHeight, 0, this.flashX, this.flashY, 0);
        }
    }

    private void drawHud(Graphics g) {
        g.drawImage(this.healthBarImage, 2, 2, 0);
        if (this.health > 0) {
            // The health bar's width is proportional to health, multiplied before dividing to keep
            // integer precision; for example, a 50 px image at 3 of 5 health draws 30 px.
            g.drawRegion(this.healthImage, 0, 0, this.healthImage.getWidth() * this.health / this.maxHealth, this.healthImage.getHeight(), 0, 6, 5, 0);
        }
        g.drawRegion(Midlet.itemsImage, Midlet.itemHeight * 4, 0, Midlet.itemHeight, Midlet.itemHeight, 0, 2, 2 + this.healthBarImage.getHeight(), 0);
        // The lives count is drawn beside item frame 4, and the score and gem count at the top
        // right beside frames 0 and 5.
        Midlet.font.drawText(g, "X" + this.lives, 4 + Midlet.itemHeight, 4 + this.healthBarImage.getHeight(), 0, false);
        g.drawRegion(Midlet.itemsImage, 0, 0, Midlet.itemHeight, Midlet.itemHeight, 0, Midlet.screenWidth - Midlet.itemHeight - 2, 2, 0);
        Midlet.font.drawText(g, "" + this.score, Midlet.screenWidth - Midlet.itemHeight - 4, 3, 2, false);
        g.drawRegion(Midlet.itemsImage, Midlet.itemHeight * 5, 0, Midlet.itemHeight, Midlet.itemHeight, 0, Midlet.screenWidth - Midlet.itemHeight - 2, 4 + Midlet.itemHeight, 0);
        Midlet.font.drawText(g, "" + this.numgems + "/10", Midlet.screenWidth - Midlet.itemHeight - 4, 6 + Midlet.itemHeight, 2, false);
    }

    private void drawDialog(Graphics g) {
        Midlet.drawFrame(g, this.dlgY, this.dlgHeight);
        Midlet.font.drawText(g, this.text, Midlet.screenWidth / 2, this.dlgY, Midlet.screenWidth - 10, 1, false);
    }

    /**
     * Opens the modal dialog; it stops updateGame and takes FIRE to close.
     */
    private void showDialog(String text) {
        this.dialogOpen = true;
        this.text = text;
        // The dialog's height is the wrapped lines plus two lines of padding. For example, 3
        // lines at 12 px give 60, centred at (320 - 60) / 2 = 130 on a 320 px screen.
        this.dlgHeight = (LineBreaker.countLines(Midlet.font.wrap(this.text, Midlet.screenWidth - 10)) + 2) * Midlet.font.lineHeight;
        this.dlgY = (Midlet.screenHeight - this.dlgHeight) / 2;
    }

    /**
     * While a dialog is open and the game is not over, only FIRE is handled. In living play, UP,
     * DOWN and FIRE map to jump, duck and shoot, and during the fall only SOFT_RIGHT acts. After
     * game over, SOFT_LEFT restarts and SOFT_RIGHT ends.
     */
    public final void KEYPRESSED(int keyCode) {
        if (Midlet.loading || this.suspended) {
            return;
        }
        int action = KeyCodes.toAction(keyCode, this);
        if (this.dialogOpen && !this.gameOver) {
            // With payment on and stage above 0, FIRE ends the game instead of closing the dialog.
            if (this.getGameAction(keyCode) == FIRE || keyCode == Midlet.keyFire) {
                if (this.stage > 0 && Midlet.paymentEnabled) {
                    Midlet.loading = true;
                    this.requestRepaint();
                    this.midlet.endGame();
                    return;
                }
                // Closing the finish dialog removes the finish sprite at its stored index.
                if (this.finishIndex > 0) {
                    this.sprites.removeElementAt(this.finishIndex - 1);
                    this.finishIndex = 0;
                }
                this.dialogOpen = false;
                this.text = "";
            }
            return;
        }
        if (this.deathPhase == 0) {
            if (action == KeyCodes.SOFT_RIGHT) {
                this.midlet.returnToMenu(2);
            } else if (this.getGameAction(keyCode) == UP) {
                // A jump starts only from the ground; UP also cancels ducking and shooting.
                if (this.jumpPhase == 0) {
                    this.jumpPhase = 1;
                }
                this.duckTimer = 0;
                this.shootTimer = 0;
            } else if (this.getGameAction(keyCode) == DOWN) {
                this.shootTimer = 0;
                // Ducking needs the horse on the ground and lasts 15 frames.
                if (this.jumpPhase == 0) {
                    this.duckTimer = 15;
                }
            } else if ((this.getGameAction(keyCode) == FIRE || keyCode == Midlet.keyFire) && this.jumpPhase == 0 && this.shootTimer == 0) {
                this.shootTimer = 10;
                this.duckTimer = 0;
                this.arrows.addElement(new Bouncer(this.horseX, this.horseY + GameTables.riderOffsetsY[this.horseFrame]));
            }
        } else if (this.gameOver) {
            if (action == KeyCodes.SOFT_LEFT) {
                this.resetGame();
            } else if (action == KeyCodes.SOFT_RIGHT) {
                Midlet.loading = true;
                this.requestRepaint();
                this.midlet.endGame();
            }
        } else if (action == KeyCodes.SOFT_RIGHT) {
            this.midlet.returnToMenu(2);
        }
    }

    public final void KEYRELEASED(int keyCode) {
    }

    private void hideMessage() {
        this.messageTimer = -1;
    }

    private void drawMessage(Graphics g) {
        Midlet.font.drawText(g, this.text, Midlet.screenWidth / 2, hudOffset, Midlet.screenWidth - 10, 1, false);
    }

    /**
     * Shows text at hudOffset for 20 frames; the text field is shared with the dialog.
     */
    private void showMessage(String text) {
        this.messageTimer = 0;
        this.text = text;
    }

    private void addScore(int points) {
        this.score += points;
    }

    /**
     * Returns to menu 2 while Midlet.inGame is set, unless pausedByNotify is set.
     */
    public final void checkExit() {
        if (!this.pausedByNotify && Midlet.inGame) {
            this.midlet.returnToMenu(2);
        }
    }

    public final void hideNotify() {
        this.checkExit();
        this.pausedByNotify = false;
    }

    public final void showNotify() {
        // MIDP calls showNotify before the canvas is shown, so isShown() is false here. Showing the
        // game clears the flag, and the next hide (hideNotify or pauseApp) goes to the menu.
        this.pausedByNotify = false;
    }

    /**
     * Chooses a spawn type. At level 2, stage 5, a hazard comes with 30 + 10 = 40 percent chance;
     * a second roll up to 55 picks the 4/2/12 group, up to 85 the 6/5/13 group, else 21/20/22, and
     * pickByStage chooses within the group. Otherwise the type comes from commonTypes.
     */
    private int pickObjectType() {
        if (this.midlet.randomInRange(1, 100) <= hazardChance[Midlet.level - 1] + this.stage * 2) {
            int roll = this.midlet.randomInRange(1, 100);
            if (roll <= firstTierChance[Midlet.level - 1]) {
                return this.pickByStage(4, 2, 12);
            }
            if (roll <= secondTierChance[Midlet.level - 1]) {
                return this.pickByStage(6, 5, 13);
            }
            return this.pickByStage(21, 20, 22);
        }
        return commonTypes[this.midlet.randomInRange(0, 58)];
    }

    /**
     * Splits a group by stage. At stage 4 a roll up to 56 gives first and up to 92 gives second,
     * else third, so the odds are 56, 36 and 8 percent.
     */
    private int pickByStage(int first, int second, int third) {
        int roll = this.midlet.randomInRange(1, 100);
        if (roll <= firstTypeChance[this.stage]) {
            return first;
        }
        if (roll <= secondTypeChance[this.stage]) {
            return second;
        }
        return third;
    }

    /**
     * Reports whether the sprite overlaps any sprite on the same layer; the spawn code drops the
     * newcomer if so.
     */
    private boolean overlapsExisting(Sprite sprite) {
        boolean overlaps = false;
        for (int i = 0; i < this.sprites.size(); ++i) {
            Sprite other = (Sprite)this.sprites.elementAt(i);
            if (sprite.layer() == other.layer() && Collision.doRectsIntersect(other.x, other.y, other.getWidth(), other.getHeight(), sprite.x, sprite.y, sprite.getWidth(), sprite.getHeight())) {
                overlaps = true;
                break;
            }
        }
        return overlaps;
    }

    /**
     * Only layers 0 and 1 change with level. Level 0 uses the base file names and other levels add
     * _level, for example layer1_3.png for level 3.
     */
    private void loadBackground(int level) {
        try {
            for (int i = 0; i < 2; ++i) {
                if (level == 0) {
                    this.layers[i] = Image.createImage("/images/layer" + i + ".png");
                    continue;
                }
                this.layers[i] = Image.createImage("/images/layer" + i + "_" + level + ".png");
            }
        }
        catch (Exception exception) {
        }
    }
}
