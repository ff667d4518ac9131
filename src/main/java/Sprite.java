/**
 * Represents a scene object whose size, layer, speed and frame count are looked up in GameTables
 * by its type. The constructor places it just off-screen: objects with a positive speed that are
 * not kind 3 enter from the left, and all others start at the right edge, with extra offsets for
 * types 16 to 18. Its y comes from a fixed value or from its layer. move shifts x by layer scroll
 * and own speed depending on the mode, and nextFrame cycles the animation frame back to 0.
 */
public final class Sprite
{
  public int x;
  public int y;
  public int type;
  public int frame;
  public boolean consumed;
  
  public final int getWidth()
  {
    return GameTables.objectWidths[this.type];
  }
  
  public final int getHeight()
  {
    return GameTables.objectHeights[this.type];
  }
  
  public Sprite(int type)
  {
    this.type = type;
    if ((speed() > 0) && (kind() != 3))
    {
      // Only the rightmost pixel column starts on screen, for example a width of 20 gives x = -19.
      this.x = (-getWidth() + 1);
    }
    else
    {
      this.x = Midlet.screenWidth;
      if (type == 16) {
        this.x += GameTables.objectWidths[15] - 5;
      } else if (type == 17) {
        this.x = (221 + Midlet.screenWidth + GameTables.layerOffsets[layer()]);
      } else if (type == 18) {
        this.x = (31 + Midlet.screenWidth + GameTables.layerOffsets[layer()]);
      }
    }
    if ((type == 15) || (type == 16))
    {
      this.y = GameTables.layerY[layer()];
    }
    else if (type == 17)
    {
      this.y = 180;
    }
    else if (type == 18)
    {
      this.y = 85;
    }
    else if ((type >= 20) && (type <= 22))
    {
      this.y = (GameTables.groundY + 2);
    }
    else
    {
      this.y = (GameTables.layerY[layer()] + 
        GameTables.layerHeights[layer()] / 2 - 
        getHeight() + 5);
    }
    this.frame = 0;
  }
  
  public final int layer()
  {
    return GameTables.objectLayers[this.type];
  }
  
  private int frameCount()
  {
    return GameTables.objectFrameCounts[this.type];
  }
  
  public final void nextFrame()
  {
    this.frame += 1;
    if (this.frame >= frameCount()) {
      this.frame = 0;
    }
  }
  
  public final int speed()
  {
    return GameTables.objectSpeeds[this.type];
  }
  
  public final void move(int mode)
  {
    if (mode == 0) {
      // Mode 0 subtracts the layer scroll less the object's own speed: a layer speed of 3 and a
      // speed of 1 move it 2 pixels left.
      this.x -= GameTables.layerSpeeds[layer()] - speed();
      return;
    }
    // Kind 3 objects follow the layer scroll only and ignore their own speed.
    if (kind() == 3) {
      this.x -= GameTables.layerSpeeds[layer()];
      return;
    }
    if (speed() > 0) {
      this.x += speed();
      return;
    }
    if (this.type == 14) {
      this.x += 1;
    }
  }
  
  public final byte kind()
  {
    if ((this.type == 2) || (this.type == 4) || 
      (this.type == 12)) {
      return 1;
    }
    if ((this.type == 5) || (this.type == 6) || 
      (this.type == 13)) {
      return 2;
    }
    if ((this.type >= 20) && (this.type <= 22)) {
      return 3;
    }
    return 0;
  }
  
  public final boolean inFront()
  {
    return (this.type == 4) || (this.type == 7) || 
      (this.type == 10) || 
      (this.type == 11) || 
      (this.type == 12);
  }
}
