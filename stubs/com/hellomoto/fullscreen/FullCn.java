/*
 * Stand-in for the phone maker's full-screen canvas, which no registry serves. It is a plain
 * MIDP Canvas that hands each key press and release to KEYPRESSED and KEYRELEASED, which the
 * game's canvases override.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas
{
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
