/*
 * Checks the menu by pressing keys on the splash screen and reading the cursor item numbers it
 * reaches. One FIRE in the class setup gets past the splash. Each test puts the shared statics
 * back to no game, no music, level 1 and speed 3, with the cursor on item 1, so the tests do not
 * depend on their order.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu, driven by key presses. */
public class MenuTest
{
  private static Midlet midlet;
  
  @BeforeClass
  public static void startGame() throws Exception
  {
    midlet = Emulator.start();
    Emulator.press(Emulator.FIRE);
  }
  
  @Before
  public void mainMenu()
  {
    Midlet.inGame = false;
    Midlet.musicOn = false;
    Midlet.level = 1;
    Midlet.savedOption = 3;
    midlet.splash.setMenuCursor(1);
  }
  
  private static int cursor() throws Exception
  {
    return Emulator.menu().cursor;
  }
  
  @Test
  public void soundPromptSetsMusicAndShowsTheMainMenu() throws Exception
  {
    // Item 23 is the sound prompt. FIRE turns music on and SOFT_RIGHT turns it off, and both lead
    // to item 1.
    midlet.splash.setMenuCursor(23);
    Emulator.paint(midlet.splash);
    Emulator.press(Emulator.FIRE);
    assertTrue(Midlet.musicOn);
    assertEquals(1, cursor());
    midlet.splash.setMenuCursor(23);
    Emulator.press(Emulator.SOFT_RIGHT);
    assertFalse(Midlet.musicOn);
    assertEquals(1, cursor());
  }
  
  @Test
  public void upAndDownWrapAndSkipHiddenItems() throws Exception
  {
    // Out of a game, DOWN from 1 skips item 2 and lands on 3. Two UP presses wrap to 13.
    Emulator.press(Emulator.DOWN);
    assertEquals(3, cursor());
    Emulator.press(Emulator.UP, Emulator.UP);
    assertEquals(13, cursor());
    Emulator.press(Emulator.DOWN);
    assertEquals(1, cursor());
    Emulator.paint(midlet.splash);
    // In a game, setMenuCursor(1) lands on item 2, and UP from there wraps to 15.
    Midlet.inGame = true;
    midlet.splash.setMenuCursor(1);
    assertEquals(2, cursor());
    Emulator.press(Emulator.UP);
    assertEquals(15, cursor());
  }
  
  @Test
  public void optionsChangeSaveAndLoadAgain() throws Exception
  {
    // Options opens on item 8, the music line; DOWN moves to speed and then to level.
    Emulator.press(Emulator.DOWN, Emulator.FIRE);
    assertEquals(8, cursor());
    Emulator.press(Emulator.RIGHT);
    assertTrue(Midlet.musicOn);
    Emulator.press(Emulator.LEFT);
    assertFalse(Midlet.musicOn);
    // Three RIGHT presses take speed from 3 to 5, and frameTime follows it from frameTimes.
    Emulator.press(Emulator.DOWN, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT);
    assertEquals(5, Midlet.savedOption);
    assertEquals(Midlet.frameTimes[5], Midlet.frameTime);
    Emulator.press(Emulator.DOWN, Emulator.RIGHT);
    assertEquals(2, Midlet.level);
    Emulator.paint(midlet.splash);
    // Leaving options goes back to item 3 and stores the settings. loadSettings then restores the
    // values the statics were just reset from.
    Emulator.press(Emulator.DOWN, Emulator.FIRE);
    assertEquals(3, cursor());
    Midlet.level = 1;
    Midlet.savedOption = 3;
    Midlet.frameTime = 80;
    midlet.loadSettings();
    assertEquals(2, Midlet.level);
    assertEquals(5, Midlet.savedOption);
    assertEquals(Midlet.frameTimes[5], Midlet.frameTime);
  }
  
  @Test
  public void speedAndLevelClampOnArrowsAndWrapOnFire() throws Exception
  {
    // On item 9, speed stops at 0 and 5 on the arrows, and FIRE wraps 5 to 0. Level on item 10
    // stops at 1 and 3, and FIRE wraps 3 to 1.
    midlet.splash.setMenuCursor(9);
    Midlet.savedOption = 1;
    Emulator.press(Emulator.LEFT, Emulator.LEFT);
    assertEquals(0, Midlet.savedOption);
    Midlet.savedOption = 5;
    Emulator.press(Emulator.RIGHT);
    assertEquals(5, Midlet.savedOption);
    Emulator.press(Emulator.FIRE);
    assertEquals(0, Midlet.savedOption);
    assertEquals(Midlet.frameTimes[0], Midlet.frameTime);
    Emulator.press(Emulator.DOWN);
    Midlet.level = 3;
    Emulator.press(Emulator.RIGHT);
    assertEquals(3, Midlet.level);
    Emulator.press(Emulator.FIRE);
    assertEquals(1, Midlet.level);
    Emulator.press(Emulator.LEFT);
    assertEquals(1, Midlet.level);
  }
  
  @Test
  public void emptyStoreKeepsTheSettings() throws Exception
  {
    // With the store deleted, loadSettings finds nothing and leaves level and speed as they are.
    RecordStore.deleteRecordStore("settings");
    Midlet.level = 3;
    Midlet.savedOption = 2;
    midlet.loadSettings();
    assertEquals(3, Midlet.level);
    assertEquals(2, Midlet.savedOption);
  }
  
  @Test
  public void highScoresShowTheTableAndTakeANewScoreInOrder() throws Exception
  {
    Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
    assertEquals(12, cursor());
    Emulator.paint(midlet.splash);
    // A new 300 goes below the 300 already there, pushing the 200 down and the lowest entry out.
    // 100 does not enter, and 900 goes to the top.
    midlet.recordScore(6, 300);
    assertArrayEquals(new long[] { 500, 400, 300, 300, 200 }, midlet.scoreValues);
    assertArrayEquals(new byte[] { 4, 3, 2, 6, 1 }, midlet.scoreStages);
    midlet.recordScore(7, 100);
    assertEquals(200, midlet.scoreValues[4]);
    midlet.recordScore(8, 900);
    assertEquals(8, midlet.scoreStages[0]);
    midlet.scoreValues = new long[5];
    // The cleared scores come back from the store, so recordScore saved the table.
    midlet.loadSettings();
    assertEquals(900, midlet.scoreValues[0]);
    Emulator.press(Emulator.FIRE);
    assertEquals(4, cursor());
  }
  
  @Test
  public void helpPagesOpenAndGoBack() throws Exception
  {
    Emulator.press(Emulator.UP, Emulator.UP, Emulator.UP, Emulator.FIRE);
    assertEquals(16, cursor());
    // Each pair is a help topic item and the page FIRE opens; FIRE on the page returns to the
    // topic.
    int[][] pages = { { 16, 21 }, { 17, 22 }, { 18, 26 }, { 19, 27 } };
    for (int[] page : pages)
    {
      midlet.splash.setMenuCursor(page[0]);
      Emulator.press(Emulator.FIRE);
      assertEquals(page[1], cursor());
      Emulator.paint(midlet.splash);
      Emulator.press(Emulator.FIRE);
      assertEquals(page[0], cursor());
    }
    Emulator.press(Emulator.DOWN, Emulator.FIRE);
    assertEquals(5, cursor());
  }
  
  @Test
  public void aboutShowsTheVersion() throws Exception
  {
    Emulator.press(Emulator.UP, Emulator.UP, Emulator.FIRE);
    assertEquals(14, cursor());
    assertEquals("1.0", Midlet.version);
    Emulator.paint(midlet.splash);
    Emulator.press(Emulator.FIRE);
    assertEquals(6, cursor());
  }
}
