import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game once per JVM in MicroEmulator's headless host, as the README does,
 * and presses keys through the emulator's display as a player's key presses arrive.
 */
public final class Emulator
{
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
  public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
  private static Midlet midlet;
  
  public static synchronized Midlet start()
  {
    if (midlet == null)
    {
      // Returns once startApp, with its splash stages, has returned.
      Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory",
        "--appclassloader", "system", "Midlet" });
      midlet = (Midlet)MIDletBridge.getCurrentMIDlet();
    }
    return midlet;
  }
  
  /** Presses and releases each key, then waits until the display has handled them. */
  public static void press(int... keys) throws Exception
  {
    for (int key : keys)
    {
      DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
      display.keyPressed(key);
      display.keyReleased(key);
      settle();
    }
  }
  
  /** Waits for the events queued now, then for those that they queued in turn. */
  public static void settle() throws Exception
  {
    drain();
    drain();
  }
  
  private static void drain() throws Exception
  {
    final Object done = new Object();
    synchronized (done)
    {
      midlet.display.callSerially(new Runnable()
      {
        public void run()
        {
          synchronized (done)
          {
            done.notify();
          }
        }
      });
      done.wait(5000);
    }
  }
  
  /** Paints a canvas as the phone would; a missing image fails here. */
  public static Image paint(Canvas canvas) throws Exception
  {
    Image image = Image.createImage(240, 320);
    Method paint = canvas.getClass().getMethod("paint", javax.microedition.lcdui.Graphics.class);
    paint.invoke(canvas, image.getGraphics());
    return image;
  }
  
  public static Object get(Object target, String name) throws Exception
  {
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(target);
  }
  
  public static void set(Object target, String name, Object value) throws Exception
  {
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    field.set(target, value);
  }
  
  public static Object call(Object target, String name) throws Exception
  {
    Method method = target.getClass().getDeclaredMethod(name);
    method.setAccessible(true);
    return method.invoke(target);
  }
  
  public static MenuScreen menu() throws Exception
  {
    return (MenuScreen)get(midlet.splash, "menu");
  }
}
