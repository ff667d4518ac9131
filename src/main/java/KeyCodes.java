import com.hellomoto.fullscreen.FullCn;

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
   * Soft keys -6 and -7 are checked first. After that, the MIDP game actions RIGHT 5, LEFT 2, UP
   * 1, DOWN 6 and FIRE 8 are tested, or the matching keypad codes. Codes -1 and -4 never map to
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
    if ((canvas.getGameAction(keyCode) == 5) || 
      (keyCode == Midlet.keyRight)) {
      return RIGHT;
    }
    if ((canvas.getGameAction(keyCode) == 2) || 
      (keyCode == Midlet.keyLeft)) {
      return LEFT;
    }
    if ((canvas.getGameAction(keyCode) == 1) || 
      (keyCode == Midlet.keyUp)) {
      return UP;
    }
    if ((canvas.getGameAction(keyCode) == 6) || 
      (keyCode == Midlet.keyDown)) {
      return DOWN;
    }
    if (((canvas.getGameAction(keyCode) == 8) || 
      (keyCode == 53)) && 
      (keyCode != -1) && (keyCode != -4)) {
      return FIRE;
    }
    return 0;
  }
}
