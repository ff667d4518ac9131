/*
 * Launches the game on a background thread and paints its splash as it reaches each of stages one
 * to three, polling every 20 ms. Then it checks the finished start-up state and that a FIRE press
 * moves the menu cursor.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest
{
  @Test
  public void startAppShowsTheSplashStagesThenTheCanvasTakesAKey() throws Exception
  {
    new Thread()
    {
      public void run()
      {
        Emulator.start();
      }
    }.start();
    Midlet started = null;
    for (int stage = 1; stage <= 3; stage++)
    {
      // The emulator's own first paint reads the screen size; the test paints after it.
      while ((started == null) || (started.splash == null) || (started.splash.splashStage < stage) || 
        (Midlet.screenWidth == 0))
      {
        Thread.sleep(20);
        started = (Midlet)MIDletBridge.getCurrentMIDlet();
      }
      Emulator.paint(started.splash);
    }
    // A second start hands back the MIDlet that is already running, not a new one.
    Midlet midlet = Emulator.start();
    assertSame(started, midlet);
    assertSame(midlet.splash, midlet.display.getCurrent());
    assertFalse(Midlet.loading);
    assertEquals(0, midlet.splash.splashStage);
    assertNull(((Object[])Emulator.get(midlet.splash, "splashImages"))[2]);
    assertEquals(240, Midlet.screenWidth);
    assertEquals(0, Emulator.menu().cursor);
    Emulator.paint(midlet.splash);
    // FIRE on the splash moves the menu cursor from 0 to 23.
    Emulator.press(Emulator.FIRE);
    assertEquals(23, Emulator.menu().cursor);
    Emulator.paint(midlet.splash);
  }
}
