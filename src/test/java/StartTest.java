import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
  @Test
  public void startAppRunsTheSplashThenTheCanvasTakesAKey() throws Exception
  {
    Midlet midlet = Emulator.start();
    assertSame(midlet.splash, midlet.display.getCurrent());
    assertFalse(Midlet.loading);
    assertEquals(0, midlet.splash.splashStage);
    assertNull(((Object[])Emulator.get(midlet.splash, "splashImages"))[2]);
    assertEquals(240, Midlet.screenWidth);
    assertNotNull(Midlet.strings[7]);
    assertEquals(0, Emulator.menu().cursor);
    Emulator.paint(midlet.splash);
    Emulator.press(Emulator.FIRE);
    assertEquals(23, Emulator.menu().cursor);
    Emulator.paint(midlet.splash);
  }
}
