/*
 * Checks Sprite placement and movement and the Bouncer arc without the emulator. The class setup
 * sets the screen width and fills GameTables with fixed values, so each expected position follows
 * from those numbers.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sprite placement and movement by type, and the arrow's arc, on the game's tables. */
public class SpriteTest
{
  @BeforeClass
  public static void tables()
  {
    Midlet.screenWidth = 240;
    GameTables.objectWidths = new int[24];
    GameTables.objectHeights = new int[24];
    for (int i = 0; i < 24; i++)
    {
      GameTables.objectWidths[i] = 20;
      GameTables.objectHeights[i] = 10;
    }
    GameTables.layerHeights = new int[] { 123, 130, 4, 15, 22, 30 };
    GameTables.layerOffsets = new int[] { 0, 0, 7, 0, 0, 0 };
    GameTables.groundY = 229;
  }
  
  @Test
  public void spritesArePlacedByType()
  {
    Sprite target = new Sprite(19);
    assertEquals(-19, target.x);
    // Sky height 123 plus 65, less object height 10, plus 5.
    assertEquals(123 + 65 - 10 + 5, target.y);
    assertEquals(240 + 20 - 5, new Sprite(16).x);
    assertEquals(290, new Sprite(16).y);
    // Type 17 starts at 221 plus the 240 screen width plus layer 2's offset of 7.
    assertEquals(221 + 240 + 7, new Sprite(17).x);
    assertEquals(180, new Sprite(17).y);
    assertEquals(31 + 240 + 7, new Sprite(18).x);
    assertEquals(231, new Sprite(20).y);
    assertEquals(240, new Sprite(20).x);
  }
  
  @Test
  public void spritesMoveByTypeAndFramesWrap()
  {
    Sprite target = new Sprite(19);
    // The target moves right by 4 on frame 0 and by 6 on frame 1.
    target.move(0);
    assertEquals(-15, target.x);
    target.move(1);
    assertEquals(-9, target.x);
    Sprite bird = new Sprite(14);
    // The bird moves left by 1 on frame 0 and right by 1 on frame 1.
    bird.move(0);
    assertEquals(239, bird.x);
    bird.move(1);
    assertEquals(240, bird.x);
    Sprite branch = new Sprite(21);
    branch.move(1);
    assertEquals(225, branch.x);
    Sprite rock = new Sprite(4);
    rock.move(1);
    assertEquals(240, rock.x);
    Sprite tree = new Sprite(2);
    tree.nextFrame();
    tree.nextFrame();
    assertEquals(2, tree.frame);
    tree.nextFrame();
    assertEquals(0, tree.frame);
  }
  
  @Test
  public void arrowsRiseToTheApexThenFallFaster()
  {
    Bouncer arrow = new Bouncer(100, 200);
    int top = 200;
    for (int i = 0; i < 9; i++)
    {
      arrow.advance();
      top = Math.min(top, arrow.posY);
    }
    // The arc peaks at 123 within nine steps, and x goes from 100 to 145, 5 per step.
    assertEquals(123, top);
    assertEquals(145, arrow.posX);
    for (int i = 0; i < 12; i++) {
      arrow.advance();
    }
    int y = arrow.posY;
    arrow.advance();
    assertEquals(9, arrow.getFrame());
    // Once falling, frame 9 drops the arrow 15 pixels a step.
    assertEquals(y + 15, arrow.posY);
  }
}
