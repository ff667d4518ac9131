/**
 * Text items and overlap tests. The items of a text are its lines, numbered from 1; a last line
 * break ends the last item and starts no new one.
 */
public final class Collision
{
  public static int countItems(String text)
  {
    int count = 0;
    while (getItem(text, count + 1) != null) {
      count++;
    }
    return count;
  }
  
  /**
   * Returns line n without its line break, or null when the text has fewer than n items.
   */
  public static String getItem(String text, int n)
  {
    int start = 0;
    for (int i = 1; i < n; i++)
    {
      start = text.indexOf('\n', start) + 1;
      if (start == 0) {
        return null;
      }
    }
    if (start >= text.length()) {
      return null;
    }
    int end = text.indexOf('\n', start);
    if (end < 0) {
      end = text.length();
    }
    if ((end > start) && (text.charAt(end - 1) == '\r')) {
      end--;
    }
    return text.substring(start, end);
  }
  
  public static boolean doRectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, 
    int w2, int h2)
  {
    return doIntervalsIntersect(x1, w1, x2, w2) && doIntervalsIntersect(y1, h1, y2, h2);
  }
  
  public static boolean doIntervalsIntersect(int start1, int length1, int start2, int length2)
  {
    return (start1 < start2 + length2) && (start2 < start1 + length1);
  }
}
