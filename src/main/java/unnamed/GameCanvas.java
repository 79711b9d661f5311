/*
 * Runs the game loop on its own thread and turns device keys and touches into bit masks for the
 * current GameScreen. Key callbacks OR bits into newKeys and releasedKeys under the canvas lock.
 * Each loop pass copies those bits into the static pressedKeys and heldKeys, repaints
 * synchronously, updates the screen, then delivers the held and pressed masks. Pausing silences
 * looping audio and drops all pending input. stop ends the loop, after which the thread waits half
 * a second, stops audio and destroys the MIDlet.
 */
package unnamed;

import com.valroto.birds.GameScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas
  extends Canvas
  implements Runnable
{
  /**
   * Keys first pressed in the current frame; cleared when onKeyHeld consumes them or a touch lands
   * on a region.
   */
  private static int pressedKeys = 0;
  /**
   * Keys held across frames; keyReleased clears every bit at once, not only the released key.
   */
  private static int heldKeys = 0;
  /**
   * Written by the key callbacks between frames and drained by run inside the same lock.
   */
  private int newKeys = 0;
  private int releasedKeys = 0;
  private static GameScreen screen;
  private static boolean stopped = false;
  private MIDlet midlet = null;
  private Image buffer = null;
  private boolean started = false;
  /**
   * Counted down in paint, at most once per second as timed by lastShakeTick.
   */
  private static int shakeTime = 0;
  private static int shakeAmount = 0;
  private static long lastShakeTick = 0L;
  private boolean paused = false;
  private Graphics bufferGraphics = null;
  private static boolean keyConsumed;
  private static boolean pointerConsumed;
  // each row: key code, x, y, width, height
  private int[][] touchRegions = null;
  /**
   * Index of the last region a touch hit; -1 until one is found, and it keeps its value when a
   * later touch misses.
   */
  private int touchedRegion = -1;
  
  public GameCanvas(MIDlet midlet)
  {
    this.midlet = midlet;
    setFullScreenMode(true);
    if (hasPointerEvents()) {
      // Starts with five zeroed rows, each covering only the point (0, 0); addTouchRegion appends
      // after them.
      this.touchRegions = new int[5][5];
    }
    // The off-screen buffer exists only when isAutoSave is set and the platform double-buffers;
    // otherwise paint draws straight to the screen.
    if ((Config.getInstance().isAutoSave()) && (isDoubleBuffered()))
    {
      this.buffer = Image.createImage(Config.getInstance().getScreenWidth(), Config.getInstance().getScreenHeight());
      this.bufferGraphics = this.buffer.getGraphics();
    }
  }
  
  public final void run()
  {
    try
    {
      while (!stopped)
      {
        long frameStart = System.currentTimeMillis();
        keyConsumed = false;
        pointerConsumed = false;
        // take over the input collected by the key callbacks, which wait meanwhile
        synchronized (this)
        {
          pressedKeys = this.newKeys;
          // Example: held 4, new 2, released 4 gives (4 | 2) & ~4 = 2.
          heldKeys = (heldKeys | this.newKeys) & ~this.releasedKeys;
          this.newKeys = 0;
          this.releasedKeys = 0;
        }
        if (screen != null)
        {
          // serviceRepaints waits for paint to finish, so each frame shows the state from before
          // this pass's update.
          repaint();
          serviceRepaints();
          if ((!this.paused) && (screen != null)) {
            screen.update();
          }
          if (this.paused)
          {
            // Any held key ends the pause, and the key is then discarded because setPaused clears
            // all masks.
            if (heldKeys != 0) {
              setPaused(false);
            }
          }
          else
          {
            // When onKeyHeld returns true, this frame's press is not delivered.
            if ((heldKeys != 0) && (screen.onKeyHeld(heldKeys))) {
              pressedKeys = 0;
            }
            if (pressedKeys != 0) {
              screen.onKeyPressed(pressedKeys);
            }
          }
        }
        // The sleep is skipped when input arrived during the frame, so the next pass picks it up
        // at once.
        boolean idle = this.newKeys == 0 && this.releasedKeys == 0;
        if (idle)
        {
          // Forces collection once used heap exceeds the getCacheLimit() value, when that value is
          // positive.
          if ((Config.getInstance().getCacheLimit() > 0L) && 
            (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() > Config.getInstance().getCacheLimit())) {
            System.gc();
          }
          // getFrameRate serves as the frame period in ms: with 50 and 30 ms spent, it sleeps 20
          // ms, and an overrun still sleeps 1 ms.
          long delay = Config.getInstance().getFrameRate() - (System.currentTimeMillis() - frameStart);
          if (delay > 0L) {
            Thread.sleep(delay);
          } else {
            Thread.sleep(1L);
          }
        }
      }
      Thread.sleep(500L);
      Config.getAudioPlayer().stop();
      this.midlet.notifyDestroyed();
    }
    catch (Exception e)
    {
      // An exception, including an interrupted sleep, ends the loop without destroying the MIDlet.
      e.printStackTrace();
    }
  }
  
  protected final synchronized void keyPressed(int keyCode)
  {
    int key = mapKey(keyCode);
    this.newKeys |= key;
  }
  
  protected final synchronized void keyRepeated(int keyCode)
  {
    int key = mapKey(keyCode);
    // Repeats go straight into heldKeys and bypass newKeys, so they never count as fresh presses.
    heldKeys |= key;
  }
  
  protected final synchronized void keyReleased(int keyCode)
  {
    int key = mapKey(keyCode);
    this.releasedKeys |= key;
    // releasedKeys still records the released key for run, but held state is dropped for all keys.
    if (heldKeys != 0) {
      heldKeys = 0;
    }
  }
  
  public final void paint(Graphics graphics)
  {
    // With a buffer, the frame is composed off-screen and copied in one drawImage at (0, 0).
    if (this.buffer != null)
    {
      this.bufferGraphics.setColor(0);
      this.bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
      this.bufferGraphics.setFont(Config.getInstance().getFont());
      if (this.paused) {
        drawPauseScreen(this.bufferGraphics);
      } else if (screen != null) {
        screen.paint(this.bufferGraphics);
      }
      if (shakeTime > 0)
      {
        if (System.currentTimeMillis() - lastShakeTick > 1000L)
        {
          shakeTime -= 1;
          lastShakeTick = System.currentTimeMillis();
        }
        GameUtil.randomInt(0, 1);
        graphics.drawImage(this.buffer, 0, 0, 0);
        return;
      }
      graphics.drawImage(this.buffer, 0, 0, 0);
      return;
    }
    graphics.setColor(0);
    graphics.fillRect(0, 0, getWidth(), getHeight());
    graphics.setFont(Config.getInstance().getFont());
    if (this.paused) {
      drawPauseScreen(graphics);
    } else if (screen != null) {
      screen.paint(graphics);
    }
    if (shakeTime > 0)
    {
      if (System.currentTimeMillis() - lastShakeTick > 1000L)
      {
        shakeTime -= 1;
        lastShakeTick = System.currentTimeMillis();
      }
      GameUtil.randomInt(0, 1);
      graphics.translate(0, 0);
    }
    else
    {
      graphics.translate(0, 0);
    }
  }
  
  private void drawPauseScreen(Graphics graphics)
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, Config.getInstance().getScreenWidth(), Config.getInstance().getScreenHeight());
    // Red 0xFF0000 prompt centred horizontally with its top at mid-screen; the wording depends on
    // touch support.
    graphics.setColor(16711680);
    graphics.setFont(Config.getInstance().getFont());
    if (hasPointerEvents())
    {
      graphics.drawString("Chạm để tiếp tục", Config.getInstance().getScreenWidth() >> 1, Config.getInstance().getScreenHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
      return;
    }
    graphics.drawString("Nhấn phím bất kỳ", Config.getInstance().getScreenWidth() >> 1, Config.getInstance().getScreenHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
  }
  
  public static void setScreen(GameScreen gameScreen)
  {
    screen = gameScreen;
  }
  
  protected final void pointerReleased(int x, int y)
  {
    // A touch while paused only resumes and is not passed on.
    if (this.paused)
    {
      setPaused(false);
      return;
    }
    if ((hasPointerEvents()) && (this.touchRegions != null))
    {
      findTouchRegion(x, y);
      // A release on any region clears this frame's pressed keys.
      if (this.touchedRegion != -1) {
        pressedKeys = 0;
      }
    }
  }
  
  public static void stop()
  {
    stopped = true;
  }
  
  protected final void pointerPressed(int x, int y)
  {
    if (this.paused)
    {
      setPaused(false);
      return;
    }
    if ((hasPointerEvents()) && (this.touchRegions != null))
    {
      int key = findTouchRegion(x, y);
      if (this.touchedRegion != -1) {
        // Once the screen reports finished, the region's key value goes straight to onKeyPressed
        // from the event thread; otherwise this frame's presses are cleared.
        if (screen.isFinished()) {
          screen.onKeyPressed(key);
        } else {
          pressedKeys = 0;
        }
      }
    }
  }
  
  // maps a device key code to the game's key bit
  private static int mapKey(int keyCode)
  {
    // Digit keys and their alternative codes share one bit each; codes matched neither here nor by
    // ControlKeys map to 0, which the loop ignores.
    switch (keyCode)
    {
    case KEY_NUM1: 
    case 114: 
      return 2;
    case KEY_NUM2: 
    case 116: 
      return 4;
    case KEY_NUM3: 
    case 121: 
      return 8;
    case KEY_NUM4: 
    case 102: 
      return 16;
    case KEY_NUM5: 
    case 103: 
      return 32;
    case KEY_NUM6: 
    case 104: 
      return 64;
    case KEY_NUM7: 
    case 118: 
      return 128;
    case KEY_NUM8: 
    case 98: 
      return 256;
    case KEY_NUM9: 
      return 512;
    case KEY_NUM0: 
    case 109: 
      return 1;
    case KEY_STAR: 
    case 117: 
      return 262144;
    case KEY_POUND: 
    case 106: 
      return 524288;
    }
    // Navigation keys are compared with ControlKeys fields at run time because they cannot be
    // switch case labels.
    if (keyCode == ControlKeys.keyUp) {
      return 1024;
    }
    if (keyCode == ControlKeys.keyDown) {
      return 2048;
    }
    if (keyCode == ControlKeys.keyLeft) {
      return 4096;
    }
    if (keyCode == ControlKeys.keyRight) {
      return 8192;
    }
    if (keyCode == ControlKeys.keyFire) {
      return 16384;
    }
    if (keyCode == ControlKeys.keySoftLeft) {
      return 32768;
    }
    if (keyCode == ControlKeys.keySoftRight) {
      return 65536;
    }
    if (keyCode == ControlKeys.keyPause) {
      return 1048576;
    }
    if (keyCode == ControlKeys.keyMenu) {
      return 2097152;
    }
    return 0;
  }
  
  protected final void showNotify()
  {
    super.showNotify();
  }
  
  protected final void hideNotify()
  {
    super.hideNotify();
    setPaused(true);
  }
  
  public final boolean hasPointerEvents()
  {
    // Touch counts as present only when isDebugShown is set and the device supports it, which
    // gates touch regions and the pause prompt.
    if ((Config.getInstance().isDebugShown()) && (super.hasPointerEvents())) {
      return true;
    }
    return false;
  }
  
  public final void setPaused(boolean paused)
  {
    // Audio changes only on a real transition with a screen set; resuming restarts "/bg.mid" with
    // loop count -1.
    if (this.paused != paused)
    {
      this.paused = paused;
      if (screen != null)
      {
        if (!paused) {
          Config.getAudioPlayer().play("/bg.mid", -1);
        } else {
          Config.getAudioPlayer().stopIfLooping();
        }
      }
    }
    // Input masks are cleared on every call, even when the paused state does not change.
    this.newKeys = 0;
    this.releasedKeys = 0;
    pressedKeys = 0;
    heldKeys = 0;
  }
  
  private int findTouchRegion(int x, int y)
  {
    if (this.touchRegions == null) {
      // With no regions, key 0 is returned and touchedRegion is left as it was.
      return 0;
    }
    // Regions are searched newest first, so a later region wins where they overlap. Edges are
    // inclusive, so a 10x10 region at (0, 0) accepts x = 10.
    for (int i = this.touchRegions.length - 1; i >= 0; i--) {
      if ((x >= this.touchRegions[i][1]) && (y >= this.touchRegions[i][2]) && (x <= this.touchRegions[i][1] + this.touchRegions[i][3]) && (y <= this.touchRegions[i][2] + this.touchRegions[i][4]))
      {
        this.touchedRegion = i;
        return this.touchRegions[i][0];
      }
    }
    return 0;
  }
  
  public final int addTouchRegion(int key, int x, int y, int width, int height)
  {
    if (this.touchRegions == null)
    {
      this.touchRegions = new int[1][5];
    }
    else
    {
      int[][] previous = this.touchRegions;
      // Grows the table one row per call by copying the existing row references.
      this.touchRegions = new int[previous.length + 1][5];
      System.arraycopy(previous, 0, this.touchRegions, 0, previous.length);
    }
    int i = this.touchRegions.length - 1;
    this.touchRegions[i][0] = key;
    this.touchRegions[i][1] = x;
    this.touchRegions[i][2] = y;
    this.touchRegions[i][3] = width;
    this.touchRegions[i][4] = height;
    // The returned index counts the five initial rows on touch devices, so the first added region
    // there is 5.
    return i;
  }
  
  public final void clearTouchRegions()
  {
    // After clearing, the next addTouchRegion starts a one-row table.
    this.touchRegions = null;
  }
}
