/*
 * Gives full-screen canvases an empty default paint and a final method that switches full-screen
 * mode.
 */
import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Graphics;

public class BaseCanvas
  extends FullCn
{
  public void paint(Graphics g) {}
  
  public final void setFullScreen(boolean fullScreen)
  {
    setFullScreenMode(fullScreen);
  }
}
