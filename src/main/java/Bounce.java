/**
 * A pickup on the ground. Its type picks the tile in the items image and what touching it gives.
 */
public final class Bounce
{
  public int type;
  public int x;
  public int y;
  
  public Bounce(int type, int x, int y)
  {
    this.type = type;
    this.x = x;
    this.y = y;
  }
  
  /**
   * While the ground scrolls the pickup moves left with it, by the ground layer's step.
   */
  public final void advance(boolean scrolling)
  {
    if (scrolling) {
      this.x -= GameTables.layerSpeeds[4];
    }
  }
}
