/*
 * Collects shared helpers for strings, random numbers, resources, drawing and hit tests.
 * drawRegion either passes the anchor to the platform or, when isTouchDisabled is set, resolves it
 * by hand in drawAligned; drawImage and drawNumber draw through the same choice. getImage loads
 * images into a path-keyed cache, XOR-decoding the file first when isRotated is set, and they stay
 * cached until clearCache. intersects tests two {x, y, w, h} boxes for overlap.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil
{
  private static Random random = new Random();
  public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private static final Hashtable imageCache = new Hashtable(2);
  private static Image lastImage = null;
  
  /**
   * Requests three more system fonts once, when the class loads; the results are not kept.
   */
  static
  {
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  }
  
  public static String[] split(String text, String separator)
  {
    Vector parts = new Vector();
    int index = 0;
    String rest = text;
    // Example: split("a,,b,", ",") gives {"a", "", "b"}; only a trailing empty part is dropped.
    while ((index = rest.indexOf(separator)) != -1)
    {
      parts.addElement(rest.substring(0, index));
      rest = rest.substring(index + separator.length(), rest.length());
    }
    if (rest.length() > 0) {
      parts.addElement(rest);
    }
    // Only an empty text reaches this point with no parts, since a text of just the separator
    // yields one empty string.
    if (parts.size() == 0) {
      return null;
    }
    String[] result = new String[parts.size()];
    for (index = 0; index < result.length; index++) {
      result[index] = ((String)parts.elementAt(index));
    }
    return result;
  }
  
  public static int randomInt(int min, int max)
  {
    if ((min < 0) || (max < 0) || (min > max)) {
      new IllegalArgumentException();
    }
    // The result lies in min..max inclusive: for 2..5 the remainder is taken modulo 4, made
    // non-negative, and shifted up by 2.
    return min == max ? min : Math.abs(random.nextInt() % (max - min + 1)) + min;
  }
  
  public static void drawRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
  {
    // With isTouchDisabled set, the anchor is resolved manually before drawing.
    if (Config.getInstance().isTouchDisabled())
    {
      drawAligned(graphics, image, srcX, srcY, width, height, transform, x, y, anchor);
      return;
    }
    graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
  }
  
  public static void drawImage(Graphics graphics, Image image, int x, int y, int anchor)
  {
    if (Config.getInstance().isTouchDisabled())
    {
      drawAligned(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
      return;
    }
    graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
  }
  
  // resolves the anchor by hand and draws with a top-left anchor
  private static void drawAligned(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
  {
    // Anchors not listed, including TOP|LEFT, are drawn unshifted. A 40x20 region at (100, 50)
    // with anchor HCENTER|VCENTER lands at (80, 40).
    switch (anchor)
    {
    default: 
      break;
    case Graphics.HCENTER | Graphics.BOTTOM: 
      x -= width / 2;
      y -= height;
      break;
    case Graphics.HCENTER | Graphics.TOP: 
      x -= width / 2;
      break;
    case Graphics.RIGHT | Graphics.BOTTOM: 
      x -= width;
      y -= height;
      break;
    case Graphics.RIGHT | Graphics.VCENTER: 
      x -= width;
      y -= height / 2;
      break;
    case Graphics.LEFT | Graphics.BOTTOM: 
      y -= height;
      break;
    case Graphics.LEFT | Graphics.VCENTER: 
      y -= height / 2;
      break;
    case Graphics.RIGHT | Graphics.TOP: 
      x -= width;
      break;
    case Graphics.HCENTER | Graphics.VCENTER: 
      x -= width / 2;
      y -= height / 2;
    }
    // Anchor 0 draws the shifted region from its top-left corner.
    graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, 0);
  }
  
  public static final byte[] readResource(String path)
  {
    // Read from the MIDlet's own classes, so the path needs a leading "/" to resolve from the root.
    InputStream input = GameUtil.class.getResourceAsStream(path);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    for (;;)
    {
      int value = 0;
      try
      {
        // One byte per call is copied into the growing buffer until read returns -1.
        value = input.read();
      }
      catch (IOException e)
      {
        StringBuffer message = new StringBuffer();
        message.append("[").append(path).append("]没找到");
        try { input.close(); } catch (IOException closeError) { }
        // A read failure closes the stream and rethrows as a RuntimeException carrying the path
        // and the cause's message.
        throw new RuntimeException(message.append(e.getMessage()).toString());
      }
      if (value < 0) {
        try { input.close(); } catch (IOException closeError) { }
        return output.toByteArray();
      }
      output.write(value);
    }
  }
  
  public static final Image getImage(String path)
  {
    return loadCachedImage(imageCache, path, Config.getInstance().isRotated());
  }
  
  private static Image loadCachedImage(Hashtable cache, String path, boolean encrypted)
  {
    // lastImage holds the cache hit or the freshly loaded image and is what the method returns.
    if ((lastImage = (Image)cache.get(path)) == null) {
      if (encrypted)
      {
        // the first four bytes are the XOR key for the rest of the file
        byte[] data = readResource(path);
        byte[] key = new byte[4];
        System.arraycopy(data, 0, key, 0, key.length);
        int payloadLength = data.length - 4;
        // Example: 10 payload bytes give 2 full blocks and a remainder of 2; every payload byte is
        // XORed with the key byte at its offset modulo 4.
        int blocks = payloadLength / key.length;
        int remainder = payloadLength % key.length;
        for (int block = 0; block < blocks; block++) {
          for (int j = 0; j < key.length; j++) {
            data[4 + block * key.length + j] ^= key[j];
          }
        }
        if (remainder > 0) {
          for (int j = 0; j < remainder; j++) {
            data[4 + blocks * key.length + j] ^= key[j];
          }
        }
        // The image is built from the decoded bytes that follow the 4-byte key.
        lastImage = Image.createImage(data, key.length, data.length - key.length);
        cache.put(path, lastImage);
        if (lastImage == null)
        {
          try
          {
            lastImage = Image.createImage(path);
          }
          catch (IOException e)
          {
            StringBuffer message = new StringBuffer();
            message.append("找不到文件[").append(path).append("]");
            System.out.println(message.toString());
          }
          cache.put(path, lastImage);
        }
      }
      else
      {
        try
        {
          // On IOException, the message is printed, nothing is cached and null is returned, so the
          // next call tries again.
          lastImage = Image.createImage(path);
          cache.put(path, lastImage);
        }
        catch (IOException e)
        {
          StringBuffer message = new StringBuffer();
          message.append("找不到文件[").append(path).append("]");
          System.out.println(message.toString());
        }
      }
    }
    return lastImage;
  }
  
  public static final void clearCache()
  {
    if (imageCache != null) {
      imageCache.clear();
    }
  }
  
  public static final boolean hasFlag(int value, int flag)
  {
    if ((value & flag) != 0) {
      return true;
    }
    return false;
  }
  
  public static final void fillScreen(Graphics graphics, int color)
  {
    graphics.setColor(color);
    // The clip is reset to the full configured screen before filling, and it stays reset
    // afterwards.
    graphics.setClip(0, 0, Config.getInstance().getScreenWidth(), Config.getInstance().getScreenHeight());
    graphics.fillRect(0, 0, Config.getInstance().getScreenWidth(), Config.getInstance().getScreenHeight());
  }
  
  // draws a number from a strip of digit glyphs; glyph 10 is the minus sign
  public static final void drawNumber(Graphics graphics, Image image, boolean withSign, int value, int x, int y, int anchor)
  {
    int[] digits = null;
    if (value < 0)
    {
      int magnitude = -value;
      // Negative values put glyph 10 first and then their digits: -305 gives {10, 3, 0, 5}.
      digits = new int[String.valueOf(magnitude).length() + 1];
      digits[0] = 10;
      int index = digits.length - 1;
      while (index > 0)
      {
        digits[index] = (magnitude % 10);
        magnitude /= 10;
        index--;
      }
    }
    else
    {
      // Digits are filled from the right: 42 gives {4, 2}.
      digits = new int[String.valueOf(value).length()];
      for (int index = digits.length - 1; index >= 0; index--)
      {
        digits[index] = (value % 10);
        value /= 10;
      }
    }
    // withSign tells whether the strip holds 11 glyphs, minus included, or 10; a 132 px strip with
    // the sign gives 12 px glyphs.
    int glyphCount = withSign ? 11 : 10;
    int glyphWidth = image.getWidth() / glyphCount;
    int glyphHeight = image.getHeight();
    // Three 12 px digits centred shift x left by 18.
    if ((anchor & Graphics.HCENTER) != 0)
    {
      x -= glyphWidth * digits.length >> 1;
    }
    else if ((anchor & Graphics.RIGHT) != 0)
    {
      x -= glyphWidth * digits.length;
    }
    if ((anchor & Graphics.BOTTOM) != 0)
    {
      y -= glyphHeight;
    }
    else if ((anchor & Graphics.VCENTER) != 0)
    {
      y -= (glyphHeight >> 1);
    }
    int glyph;
    for (int index = 0; index < digits.length; index++)
    {
      // Each index is reduced modulo the glyph count and written back into digits, so without the
      // sign glyph a 10 draws glyph 0.
      glyph = digits[index] %= glyphCount;
      // Glyphs are drawn from their top-left corner after the anchor shift above, stepping right
      // one glyph width each.
      drawRegion(graphics, image, glyphWidth * glyph, 0, glyphWidth, glyphHeight, 0, x, y, 0);
      x += glyphWidth;
    }
  }
  
  public static boolean intersects(int[] first, int[] second)
  {
    // Boxes are {x, y, w, h}, and a null box means no hit.
    if ((first != null) && (second != null))
    {
      int left = Math.max(first[0], second[0]);
      int top = Math.max(first[1], second[1]);
      int right = Math.min(first[0] + first[2], second[0] + second[2]);
      int bottom = Math.min(first[1] + first[3], second[1] + second[3]);
      // Edges are inclusive, so boxes that only touch, such as {0, 0, 10, 10} and {10, 0, 5, 5},
      // count as intersecting.
      if ((left <= right) && (top <= bottom)) {
        return true;
      }
    }
    return false;
  }
}
