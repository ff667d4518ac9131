import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font: one image strip holds the glyphs side by side, in the order of the glyph text,
 * each as wide as its entry in the width table. A '~' in a text breaks the line. Characters that
 * have no glyph advance by the space width.
 */
public final class LineBreaker
{
  public int lineHeight;
  private Image image;
  private String glyphs;
  private int spaceWidth;
  private int[] widths;
  private int[] offsets;
  private int spacing;
  
  public LineBreaker(String imagePath, String glyphs, int spaceWidth, int lineHeight, 
    int[] widths, int spacing)
  {
    try
    {
      this.image = Image.createImage(imagePath);
    }
    catch (IOException e) {}
    this.glyphs = (glyphs == null ? "" : glyphs);
    this.spaceWidth = spaceWidth;
    this.lineHeight = lineHeight;
    this.widths = widths;
    this.spacing = spacing;
    this.offsets = new int[widths.length];
    for (int i = 1; i < widths.length; i++) {
      this.offsets[i] = this.offsets[(i - 1)] + widths[(i - 1)];
    }
  }
  
  private int glyphIndex(char c)
  {
    int index = this.glyphs.indexOf(c);
    return index < this.widths.length ? index : -1;
  }
  
  private int charWidth(char c)
  {
    int index = glyphIndex(c);
    return index < 0 ? this.spaceWidth : this.widths[index] + this.spacing;
  }
  
  private int textWidth(String text, int start, int end)
  {
    int width = 0;
    for (int i = start; i < end; i++) {
      width += charWidth(text.charAt(i));
    }
    return width;
  }
  
  /**
   * Draws each '~'-separated line one lineHeight below the last. Anchor 0 starts a line at x, 1
   * centres it on x and 2 ends it at x. The flag is passed by every caller as false and changes
   * nothing.
   */
  public final void drawText(Graphics g, String text, int x, int y, int anchor, boolean flag)
  {
    int start = 0;
    while (start <= text.length())
    {
      int end = text.indexOf('~', start);
      if (end < 0) {
        end = text.length();
      }
      int lineX = x;
      if (anchor == 1) {
        lineX -= textWidth(text, start, end) / 2;
      } else if (anchor == 2) {
        lineX -= textWidth(text, start, end);
      }
      for (int i = start; i < end; i++)
      {
        int index = glyphIndex(text.charAt(i));
        if (index >= 0) {
          g.drawRegion(this.image, this.offsets[index], 0, this.widths[index], 
            this.image.getHeight(), 0, lineX, y, 0);
        }
        lineX += charWidth(text.charAt(i));
      }
      y += this.lineHeight;
      start = end + 1;
    }
  }
  
  public final void drawText(Graphics g, String text, int x, int y, int maxWidth, int anchor, 
    boolean flag)
  {
    drawText(g, wrap(text, maxWidth), x, y, anchor, flag);
  }
  
  /**
   * Replaces a space by '~' wherever the next word would take the line past maxWidth. A word
   * wider than maxWidth stands alone on its line.
   */
  public final String wrap(String text, int maxWidth)
  {
    StringBuffer result = new StringBuffer();
    int lineWidth = 0;
    int start = 0;
    while (start <= text.length())
    {
      int end = start;
      while ((end < text.length()) && (text.charAt(end) != ' ') && (text.charAt(end) != '~')) {
        end++;
      }
      int wordWidth = textWidth(text, start, end);
      if ((start > 0) && (text.charAt(start - 1) == ' '))
      {
        if (lineWidth + this.spaceWidth + wordWidth > maxWidth)
        {
          result.append('~');
          lineWidth = 0;
        }
        else
        {
          result.append(' ');
          lineWidth += this.spaceWidth;
        }
      }
      else if (start > 0)
      {
        result.append('~');
        lineWidth = 0;
      }
      result.append(text.substring(start, end));
      lineWidth += wordWidth;
      start = end + 1;
    }
    return result.toString();
  }
  
  public static int countLines(String text)
  {
    int lines = 1;
    for (int i = text.indexOf('~'); i >= 0; i = text.indexOf('~', i + 1)) {
      lines++;
    }
    return lines;
  }
  
  /**
   * Turns the line breaks of a descriptor text into '~'. A null text stays null.
   */
  public static String wrap(String text)
  {
    if (text == null) {
      return null;
    }
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '\n') {
        result.append('~');
      } else if (c != '\r') {
        result.append(c);
      }
    }
    return result.toString();
  }
}
