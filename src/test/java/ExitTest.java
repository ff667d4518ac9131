import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs in a JVM of its own (surefire forks one per test class). */
public class ExitTest
{
  @Test
  public void exitEndsTheMidlet() throws Exception
  {
    Midlet midlet = Emulator.start();
    // The first key opens the sound prompt, FIRE answers it and the cursor is on New game.
    Emulator.press(Emulator.FIRE, Emulator.FIRE, Emulator.UP, Emulator.FIRE);
    Thread.sleep(500);
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }
}
