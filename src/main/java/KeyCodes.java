import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Canvas;

public final class KeyCodes
{
  public static int UP = 1;
  public static int DOWN = 2;
  public static int LEFT = 3;
  public static int RIGHT = 4;
  public static int FIRE = 5;
  public static int SOFT_LEFT = 6;
  public static int SOFT_RIGHT = 7;
  
  /**
   * Soft keys -6 and -7 are checked first. After that, the MIDP game actions RIGHT, LEFT, UP, DOWN
   * and FIRE are tested, or the matching keypad codes. Codes -1 and -4 never map to
   * FIRE. Unmapped keys return 0.
   */
  public static int toAction(int keyCode, FullCn canvas)
  {
    if (keyCode == -6) {
      return SOFT_LEFT;
    }
    if (keyCode == -7) {
      return SOFT_RIGHT;
    }
    if ((canvas.getGameAction(keyCode) == Canvas.RIGHT) || 
      (keyCode == Midlet.keyRight)) {
      return RIGHT;
    }
    if ((canvas.getGameAction(keyCode) == Canvas.LEFT) || 
      (keyCode == Midlet.keyLeft)) {
      return LEFT;
    }
    if ((canvas.getGameAction(keyCode) == Canvas.UP) || 
      (keyCode == Midlet.keyUp)) {
      return UP;
    }
    if ((canvas.getGameAction(keyCode) == Canvas.DOWN) || 
      (keyCode == Midlet.keyDown)) {
      return DOWN;
    }
    if (((canvas.getGameAction(keyCode) == Canvas.FIRE) || 
      (keyCode == Midlet.keyFire)) && 
      (keyCode != -1) && (keyCode != -4)) {
      return FIRE;
    }
    return 0;
  }
}
