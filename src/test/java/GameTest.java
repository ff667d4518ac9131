/*
 * Drives the running game through Emulator. The class setup answers the opening prompts with sound
 * on, and each test starts from a new game whose start dialog is closed. Tests call the private
 * updateGame directly to step frames. They add sprites and pickups to the game's own vectors and
 * read private fields by reflection. All tests share one Midlet and one GameScreen, so each setup
 * must undo what an earlier test left, such as a finished game or a changed random source.
 */
import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The game, through the real Midlet and GameScreen; the test steps the game loop. */
public class GameTest
{
  private static Midlet midlet;
  private static GameScreen game;
  
  /** Rolls that never reach 1, so nothing spawns while a test steps the loop. */
  private static Random rolls(final int value)
  {
    // Every nextInt() call returns value, so the game's rolls become a number fixed per test.
    return new Random()
    {
      public int nextInt()
      {
        return value;
      }
    };
  }
  
  @BeforeClass
  public static void soundOn() throws Exception
  {
    midlet = Emulator.start();
    // The first FIRE opens the sound prompt and the second answers it; the music test later
    // asserts that musicOn is true.
    Emulator.press(Emulator.FIRE, Emulator.FIRE);
  }
  
  @Before
  public void newGameWithItsDialogClosed() throws Exception
  {
    waitForLoading();
    // A test that ended the game leaves the menu showing, so FIRE starts a new game and the setup
    // waits again for its loading.
    if (!Midlet.inGame)
    {
      Emulator.press(Emulator.FIRE);
      waitForLoading();
    }
    game = midlet.gameScreen;
    // The game loop is stopped and three frame times pass before the test steps the game itself.
    game.stopGame();
    Thread.sleep(3 * Midlet.frameTime);
    Emulator.set(midlet, "random", rolls(7));
    Emulator.call(game, "resetGame");
    // resetGame opens the start dialog, as the first test asserts, and FIRE closes it.
    Emulator.press(Emulator.FIRE);
  }
  
  private static void waitForLoading() throws Exception
  {
    while (Midlet.loading) {
      Thread.sleep(20);
    }
    Emulator.settle();
  }
  
  private static void step(int frames) throws Exception
  {
    for (int i = 0; i < frames; i++) {
      Emulator.call(game, "updateGame");
    }
  }
  
  private static Vector sprites() throws Exception
  {
    return (Vector)Emulator.get(game, "sprites");
  }
  
  private static Sprite place(int type, int x) throws Exception
  {
    Sprite sprite = new Sprite(type);
    sprite.x = x;
    sprites().addElement(sprite);
    return sprite;
  }
  
  private static int field(String name) throws Exception
  {
    return ((Number)Emulator.get(game, name)).intValue();
  }
  
  private static boolean dialog() throws Exception
  {
    return ((Boolean)Emulator.get(game, "dialogOpen")).booleanValue();
  }
  
  @Test
  public void newGameOpensTheStartDialogAndFireStartsTheGallop() throws Exception
  {
    // While loading is set, painting only sets drawingPaused. The flag is cleared again before the
    // rest of the test.
    Midlet.loading = true;
    Emulator.paint(game);
    assertTrue(Midlet.drawingPaused);
    Midlet.loading = false;
    Emulator.call(game, "resetGame");
    assertTrue(dialog());
    assertEquals(Midlet.strings[22], Emulator.get(game, "text"));
    Emulator.paint(game);
    step(3);
    // With the dialog open, three steps leave the ground layer's offset at 0.
    assertEquals(0, GameTables.layerOffsets[4]);
    Emulator.press(Emulator.FIRE);
    assertFalse(dialog());
    step(3);
    // With FIRE pressed, three steps leave the offset at screenWidth less three ground steps.
    assertEquals(Midlet.screenWidth - 3 * GameTables.layerSpeeds[4], GameTables.layerOffsets[4]);
    assertEquals(3, field("horseFrame"));
    Emulator.paint(game);
  }
  
  @Test
  public void upJumpsAndLands() throws Exception
  {
    int ground = field("horseY");
    Emulator.press(Emulator.UP);
    int top = ground;
    // Thirteen steps are enough for the whole jump, so the last reading is back on the ground with
    // jumpPhase 0.
    for (int i = 0; i < 13; i++)
    {
      step(1);
      top = Math.min(top, field("horseY"));
    }
    assertTrue(top < ground);
    assertEquals(ground, field("horseY"));
    assertEquals(0, field("jumpPhase"));
  }
  
  @Test
  public void downDucksUnderAKind3Sprite() throws Exception
  {
    // With DOWN pressed, a type 20 sprite at x 110 costs no health, adds its score and is removed.
    // Fourteen steps later the duck is over, so a second one costs a point.
    Emulator.press(Emulator.DOWN);
    place(20, 110);
    step(1);
    assertEquals(5, game.health);
    assertEquals(GameTables.objectScores[20], game.score);
    assertTrue(sprites().isEmpty());
    step(14);
    place(20, 110);
    step(1);
    assertEquals(4, game.health);
  }
  
  @Test
  public void anArrowArcsAndTenHitsOnTargetsGiveALife() throws Exception
  {
    Emulator.press(Emulator.FIRE);
    Vector arrows = (Vector)Emulator.get(game, "arrows");
    Bouncer arrow = (Bouncer)arrows.elementAt(0);
    int startY = arrow.posY;
    step(1);
    assertTrue(arrow.posY < startY);
    Sprite target = place(19, arrow.posX + 1);
    // The target is one pixel right of the arrow and at a height taken from it, so the next step
    // scores the hit.
    target.y = arrow.posY + GameTables.jumpOffsets[0] - 5;
    // Nine hits plus this one make ten, which adds a life and sets numgems back to 0.
    game.numgems = 9;
    int lives = game.lives;
    step(1);
    assertEquals(50, game.score);
    assertEquals(0, game.numgems);
    assertEquals(lives + 1, game.lives);
    assertTrue(arrows.isEmpty());
    assertFalse(sprites().contains(target));
    Emulator.paint(game);
    Emulator.press(Emulator.FIRE);
    // An arrow that hits nothing is gone within 40 steps.
    step(40);
    assertTrue(arrows.isEmpty());
  }
  
  @Test
  public void pickupsGiveTheirReward() throws Exception
  {
    Vector pickups = (Vector)Emulator.get(game, "pickups");
    // The scores add up: type 0 gives 10, type 1 gives 25, type 2 gives 100, and types 3 and 4
    // give nothing. Type 3 restores health to 5, and type 4 adds a life.
    int[] scores = { 10, 35, 135, 135, 135 };
    for (int type = 0; type < 5; type++)
    {
      game.health = 2;
      int lives = game.lives;
      pickups.addElement(new Bounce(type, 60, 240));
      step(1);
      assertTrue(pickups.isEmpty());
      assertEquals(scores[type], game.score);
      assertEquals(Midlet.strings[type + 1], Emulator.get(game, "text"));
      assertEquals(type == 3 ? 5 : 2, game.health);
      assertEquals(type == 4 ? lives + 1 : lives, game.lives);
    }
    // A pickup at x 200 is out of reach, so one step only moves it left by one ground step.
    pickups.addElement(new Bounce(0, 200, 100));
    step(1);
    assertEquals(200 - GameTables.layerSpeeds[4], ((Bounce)pickups.elementAt(0)).x);
  }
  
  @Test
  public void obstaclesHurtKillOrPayTheirBonus() throws Exception
  {
    // A type 4 rock costs one health and is marked consumed, so twenty more steps with it do not
    // charge again.
    Sprite rock = place(4, 60);
    step(1);
    assertEquals(4, game.health);
    assertTrue(rock.consumed);
    step(20);
    assertEquals(4, game.health);
    // The type 12 sprite's right edge starts at x 1, so one step takes it past and pays its score.
    place(12, -GameTables.objectWidths[12] + 1);
    step(1);
    assertEquals(GameTables.objectScores[12], game.score);
    // Four steps into a jump, a type 5 sprite at x 110 does no harm. Once back on the ground after
    // ten more steps, the same sprite starts the death phase and costs a life.
    Emulator.press(Emulator.UP);
    step(4);
    place(5, 110);
    step(1);
    assertEquals(0, field("deathPhase"));
    step(10);
    place(5, 110);
    int lives = game.lives;
    step(1);
    assertEquals(1, field("deathPhase"));
    assertEquals(lives - 1, game.lives);
  }
  
  @Test
  public void spawnsFollowLevelAndStage() throws Exception
  {
    // A roll of 59 gives type 5 only at level 3 in stage 10. Level 1 or stage 0 gives type 0, and
    // a roll of 0 makes the next step spawn a type 4.
    Emulator.set(midlet, "random", rolls(59));
    Midlet.level = 3;
    Emulator.set(game, "stage", Integer.valueOf(10));
    assertEquals(5, ((Integer)Emulator.call(game, "pickObjectType")).intValue());
    Midlet.level = 1;
    assertEquals(0, ((Integer)Emulator.call(game, "pickObjectType")).intValue());
    Midlet.level = 3;
    Emulator.set(game, "stage", Integer.valueOf(0));
    assertEquals(0, ((Integer)Emulator.call(game, "pickObjectType")).intValue());
    Midlet.level = 1;
    Emulator.set(midlet, "random", rolls(0));
    step(1);
    assertEquals(4, ((Sprite)sprites().elementAt(0)).type);
  }
  
  @Test
  public void stagesRiseAndTheFinishGivesAThousand() throws Exception
  {
    // The number of frames in one minute. Setting stageTimer to it makes the next step end the
    // stage.
    int minute = 60000 / Midlet.frameTime;
    for (int stage = 1; stage < 9; stage += 2)
    {
      Object[] layers = (Object[])Emulator.get(game, "layers");
      Object sky = layers[0];
      Object hills = layers[1];
      // Stages 1, 3, 5 and 7 each advance by one, and each change replaces the sky and hills
      // layers.
      Emulator.set(game, "stage", Integer.valueOf(stage));
      Emulator.set(game, "stageTimer", Integer.valueOf(minute));
      step(1);
      assertEquals(stage + 1, field("stage"));
      assertNotSame(sky, layers[0]);
      assertNotSame(hills, layers[1]);
      Emulator.paint(game);
    }
    // Ending stage 10 spawns the finish, type 23. At x 60 it adds 1000 to 5000 and enters 6000
    // with stage 10 at the top of the table.
    Emulator.set(game, "stage", Integer.valueOf(10));
    Emulator.set(game, "stageTimer", Integer.valueOf(minute));
    step(1);
    Sprite finish = (Sprite)sprites().elementAt(0);
    assertEquals(23, finish.type);
    finish.x = 60;
    game.score = 5000;
    step(1);
    assertEquals(6000, game.score);
    assertEquals(Midlet.strings[33], Emulator.get(game, "text"));
    assertEquals(6000, midlet.scoreValues[0]);
    assertEquals(10, midlet.scoreStages[0]);
    Emulator.press(Emulator.FIRE);
    assertFalse(dialog());
    assertTrue(sprites().isEmpty());
  }
  
  @Test
  public void fallRespawnAndGameOver() throws Exception
  {
    // With one health, the rock takes a life from 3 to 2. Within 45 steps the respawn is done,
    // with health back at 5.
    game.health = 1;
    place(4, 60);
    step(1);
    assertEquals(2, game.lives);
    step(45);
    assertEquals(0, field("deathPhase"));
    assertEquals(Midlet.strings[23], Emulator.get(game, "text"));
    assertEquals(5, game.health);
    Emulator.press(Emulator.FIRE);
    game.lives = 0;
    game.score = 7000;
    // With no lives left, the same type 5 hit ends the game and records the 7000. SOFT_LEFT then
    // starts again with 3 lives and no score.
    place(5, 110);
    step(1);
    assertTrue(((Boolean)Emulator.get(game, "gameOver")).booleanValue());
    assertEquals(Midlet.strings[0] + Midlet.strings[10] + Midlet.strings[21], 
      Emulator.get(game, "text"));
    assertEquals(7000, midlet.scoreValues[0]);
    step(20);
    Emulator.paint(game);
    Emulator.press(Emulator.SOFT_LEFT);
    assertEquals(3, game.lives);
    assertEquals(0, game.score);
    Emulator.press(Emulator.FIRE);
    game.lives = 0;
    place(5, 110);
    step(1);
    // SOFT_RIGHT after a game over leaves the game, and the menu comes back with its cursor on
    // item 1.
    Emulator.press(Emulator.SOFT_RIGHT);
    waitForLoading();
    assertFalse(Midlet.inGame);
    assertSame(midlet.splash, midlet.display.getCurrent());
    assertEquals(1, Emulator.menu().cursor);
  }
  
  @Test
  public void menuDuringAGameContinuesOrEndsIt() throws Exception
  {
    game.startGame();
    // During a game, SOFT_RIGHT shows the menu at item 2, and FIRE there returns to the game. Two
    // SOFT_RIGHT presses open the menu and come back to the game.
    Emulator.press(Emulator.SOFT_RIGHT);
    assertSame(midlet.splash, midlet.display.getCurrent());
    assertEquals(2, Emulator.menu().cursor);
    Emulator.press(Emulator.FIRE);
    assertSame(game, midlet.display.getCurrent());
    Emulator.press(Emulator.SOFT_RIGHT);
    Emulator.press(Emulator.SOFT_RIGHT);
    assertSame(game, midlet.display.getCurrent());
    Emulator.settle();
    // Pausing the MIDlet also shows the menu at item 2. From there UP wraps to item 15, whose FIRE
    // ends the game.
    MIDletBridge.getMIDletAccess().pauseApp();
    Emulator.settle();
    assertSame(midlet.splash, midlet.display.getCurrent());
    assertEquals(2, Emulator.menu().cursor);
    Emulator.press(Emulator.UP, Emulator.FIRE);
    waitForLoading();
    assertFalse(Midlet.inGame);
    assertEquals(1, Emulator.menu().cursor);
  }
  
  /** Waits up to two seconds for a Java Sound source line to run, or for none to; tells whether one runs. */
  private static boolean soundRunning(boolean wanted) throws Exception
  {
    // One hundred polls, 20 ms apart, make the two-second limit.
    for (int wait = 0; wait < 100; wait++)
    {
      boolean running = false;
      for (Mixer.Info info : AudioSystem.getMixerInfo()) {
        for (Line line : AudioSystem.getMixer(info).getSourceLines()) {
          running |= (line instanceof DataLine) && ((DataLine)line).isRunning();
        }
      }
      if (running == wanted) {
        return running;
      }
      Thread.sleep(20);
    }
    // On timeout the opposite of wanted comes back, so the caller's assertion fails.
    return !wanted;
  }
  
  @Test
  public void musicPlaysWhileTheGameRunsAndAgainAfterContinue() throws Exception
  {
    assertTrue(Midlet.musicOn);
    game.startGame();
    assertTrue(soundRunning(true));
    Emulator.press(Emulator.SOFT_RIGHT);
    assertFalse(soundRunning(false));
    Emulator.press(Emulator.FIRE);
    assertSame(game, midlet.display.getCurrent());
    assertTrue(soundRunning(true));
    game.stopGame();
  }

}
