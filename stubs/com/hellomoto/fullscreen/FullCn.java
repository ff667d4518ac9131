/*
 * Stand-in for the phone maker's full-screen canvas, which no registry serves. It is a MIDP
 * Canvas in full-screen mode from its construction, so the game's 240x320 picture fills the
 * display with no status area, and it hands each key press and release to KEYPRESSED and
 * KEYRELEASED, which the game's canvases override.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas
{
  protected FullCn()
  {
    setFullScreenMode(true);
  }
  
  protected void keyPressed(int keyCode)
  {
    KEYPRESSED(keyCode);
  }
  
  protected void keyReleased(int keyCode)
  {
    KEYRELEASED(keyCode);
  }
  
  public void KEYPRESSED(int keyCode) {}
  
  public void KEYRELEASED(int keyCode) {}
}
