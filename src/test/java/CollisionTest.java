/*
 * Checks Collision's line items and rectangle overlap on small fixed inputs.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CollisionTest
{
  @Test
  public void itemsAreLinesFromOneAndAMissingItemIsNull()
  {
    String text = "New game\r\nOptions\n\nExit\n";
    assertEquals(4, Collision.countItems(text));
    assertEquals("Options", Collision.getItem(text, 2));
    // An empty line between two breaks is still an item, and the "\r" before the first break is
    // dropped.
    assertEquals("", Collision.getItem(text, 3));
    assertEquals("Exit", Collision.getItem(text, 4));
    assertNull(Collision.getItem(text, 5));
    assertEquals(0, Collision.countItems(""));
  }
  
  @Test
  public void rectsAndIntervalsThatOnlyTouchDoNotIntersect()
  {
    assertTrue(Collision.doIntervalsIntersect(40, 63, 100, 20));
    // 40 + 63 is 103, so an interval starting at 103 only touches the first one.
    assertFalse(Collision.doIntervalsIntersect(40, 63, 103, 20));
    assertFalse(Collision.doIntervalsIntersect(40, 63, 20, 20));
    assertTrue(Collision.doRectsIntersect(0, 0, 10, 10, 9, 9, 5, 5));
    assertFalse(Collision.doRectsIntersect(0, 0, 10, 10, 9, 10, 5, 5));
  }
}
