/*
 * Runs the application: the first startApp builds the display and splash canvas, loads images,
 * font, strings, saved settings and, if enabled, payment settings, then steps the splash through
 * three images before the menu appears. Static fields hold state shared with the canvases, such as
 * the loading and inGame flags, screen size, font and string table. startGame and endGame switch
 * between the menu canvas and the game canvas, doing the slow loading or unloading on a background
 * thread while loading is true. Settings and a five-entry high score table are saved and restored
 * in one fixed field order.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Midlet
  extends MIDlet
{
  public static String version = "1.0";
  public static boolean musicOn;
  public static boolean paymentEnabled = false;
  public static boolean inGame = false;
  public static boolean vibrate = false;
  public static byte level = 1;
  
  /**
   * Best entry first. scoreValues is kept in descending order, and each entry's stage sits at the
   * same index here.
   */
  public byte[] scoreStages = { 4, 3, 2, 1, 0 };
  
  public long[] scoreValues = { 500L, 400L, 300L, 200L, 100L };
  /**
   * Indexed by savedOption, whose range is clamped to 0..maxOption, so maxOption must stay the
   * last index.
   */
  public static int[] frameTimes = { 150, 120, 100, 80, 60, 40 };
  public static byte savedOption = 3;
  public static byte maxOption = 5;
  
  public static String[] strings;
  
  public static LineBreaker font;
  
  private Random random;
  
  public Display display;
  
  public GameScreen gameScreen;
  
  public static boolean loading = true;
  public static boolean initialized = false;
  public static boolean drawingPaused;
  
  public Image menuIcons;
  
  public Image softKeyImage;
  
  public static Image buttonImage;
  
  public static Image itemsImage;
  
  /**
   * MIDP numeric keypad codes for 2, 4, 5, 6 and 8, used as extra direction and fire keys.
   */
  public static int keyUp = 50;
  public static int keyLeft = 52;
  public static int keyFire = 53;
  public static int keyRight = 54;
  public static int keyDown = 56;
  /**
   * Default 80 equals frameTimes[3], matching the default savedOption of 3.
   */
  public static int frameTime = 80;
  public static int screenWidth;
  public static int screenHeight;
  public static int iconWidth;
  public static int iconHeight;
  public static int itemHeight;
  public SplashScreen splash;
  
  public void startApp()
  {
    // startApp can run again after the application is paused, so setup is guarded to run only
    // once.
    if (!initialized)
    {
      this.display = Display.getDisplay(this);
      
      version = getAppProperty("MIDlet-Version");
      if (version == null) {
        version = "1.0";
      }
      this.random = new Random();
      
      // The splash is shown before loading starts, so its paint draws the title screen while
      // loading is still true.
      this.splash = new SplashScreen(this);
      this.display.setCurrent(this.splash);
      
      loadImages();
      loadFont();
      loadStrings();
      loadSettings();
      // With payments off, smsEnabled is false and sendPayment does nothing, even though
      // smsHandler stays null.
      if (paymentEnabled) {
        readPaymentConfig();
      } else {
        this.smsEnabled = false;
      }
      // The menu is built only after loadImages has set MenuScreen's row height, item width and
      // gap.
      this.splash.loadScreens();
      
      initialized = true;
      loading = false;
      
      // Stages 1 to 3 select splashImages[stage - 1], and stage 0 shows the menu. Key presses are
      // ignored while the stage is above 0, so these sleeps hold the splash for 8 seconds in all.
      this.splash.splashStage = 1;
      this.splash.requestRepaint();
      try
      {
        Thread.sleep(2000L);
      }
      catch (Exception e) {}
      this.splash.splashStage = 2;
      this.splash.requestRepaint();
      try
      {
        Thread.sleep(2000L);
      }
      catch (Exception e) {}
      this.splash.splashStage = 3;
      this.splash.requestRepaint();
      try
      {
        Thread.sleep(4000L);
      }
      catch (Exception e) {}
      this.splash.splashStage = 0;
      // The splash images are dropped before the stage 0 repaint, because that paint draws only
      // the intro image and the menu.
      this.splash.unloadSplash();
      this.splash.requestRepaint();
    }
  }
  
  public void destroyApp(boolean unconditional)
  {
    this.display.setCurrent(null);
  }
  
  public final int randomInRange(int min, int max)
  {
    // Both bounds are inclusive: min 2 and max 5 give a span of 4, so the result is 2 + (0..3),
    // that is 2..5.
    if (min == max) {
      return min;
    }
    return min + Math.abs(this.random.nextInt()) % (max - min + 1);
  }
  
  public static void setScreenSize(int width, int height)
  {
    screenWidth = width;
    screenHeight = height;
  }
  
  private void loadImages()
  {
    try
    {
      this.menuIcons = Image.createImage("/images/menuicons.png");
      // The icon strip holds two icons side by side, and drawIcon picks a column as iconId *
      // iconWidth.
      iconWidth = this.menuIcons.getWidth() / 2;
      iconHeight = this.menuIcons.getHeight();
      this.softKeyImage = Image.createImage("/images/soft.png");
      itemsImage = Image.createImage("/images/items.png");
      buttonImage = Image.createImage("/images/button.png");
      MenuScreen.rowHeight = buttonImage.getHeight();
      MenuScreen.itemWidth = buttonImage.getWidth();
      // For example, a 30-pixel-high button gives a 10-pixel gap.
      MenuScreen.gap = buttonImage.getHeight() / 3;
      itemHeight = itemsImage.getHeight();
    }
    catch (Exception e) {}
  }
  
  private static void loadStrings()
  {
    DataReader data = new DataReader("/strings.txt");
    try
    {
      String str = data.readAll();
      data.close();
      
      int count = Collision.countItems(str);
      strings = new String[count];
      
      String temp;
      // Items are numbered from 1 but stored from index 0. If getItem returns null early, the loop
      // stops and the remaining slots stay null.
      for (int i = 1; (i <= count) && ((temp = Collision.getItem(str, i)) != null); i++) {
        strings[(i - 1)] = temp;
      }
    }
    catch (Exception e) {}
  }
  
  private static void loadFont()
  {
    String fontData = null;
    DataReader reader = new DataReader("/font.txt");
    try
    {
      fontData = reader.readAll();
      reader.close();
    }
    catch (Exception e) {}
    // The font is created even when reading the font file failed and fontData is still null.
    font = new LineBreaker("/images/mfont.png", fontData, 5, 11, 
      GameTables.charWidths, 0);
  }
  
  public final void loadSettings()
  {
    try
    {
      SettingsStore store = new SettingsStore("settings", "SETTINGS");
      store.open();
      // An empty store leaves every default in place. The reads must follow the order saveSettings
      // writes: level, vibrate, savedOption, then five stage and score pairs.
      if (!store.isEmpty())
      {
        level = store.readByte();
        vibrate = store.readBoolean();
        savedOption = store.readByte();
        // An out-of-range stored option is clamped so that frameTimes can be indexed, for example
        // 9 becomes 5, which gives a frame time of 40.
        if (savedOption > maxOption) {
          savedOption = maxOption;
        }
        if (savedOption < 0) {
          savedOption = 0;
        }
        frameTime = frameTimes[savedOption];
        for (int i = 0; i < 5; i++)
        {
          this.scoreStages[i] = store.readByte();
          this.scoreValues[i] = store.readLong();
        }
      }
    }
    catch (Exception e) {}
  }
  
  public final void saveSettings()
  {
    try
    {
      SettingsStore store = new SettingsStore("settings", "SETTINGS");
      store.beginRecord("SETTINGS");
      store.writeByte(level);
      store.writeBoolean(vibrate);
      store.writeByte(savedOption);
      for (int i = 0; i < 5; i++)
      {
        store.writeByte(this.scoreStages[i]);
        store.writeLong(this.scoreValues[i]);
      }
      store.save();
    }
    catch (Exception e) {}
  }
  
  public final void startGame()
  {
    // loading is set before the game canvas is shown, so it paints a loading state until the
    // thread finishes loadResources and clears the flag. Only then is gameScreen.startGame called.
    loading = true;
    this.gameScreen = new GameScreen(this);
    this.display.setCurrent(this.gameScreen);
    this.gameScreen.requestRepaint();
    inGame = true;
    new Thread()
    {
      public final void run()
      {
        Midlet.this.gameScreen.loadResources();
        Midlet.loading = false;
        Midlet.this.gameScreen.startGame();
      }
    }
.start();
  }
  
  public final void quit()
  {
    destroyApp(false);
    notifyDestroyed();
  }
  
  public final void drawIcon(Graphics g, int iconId, int x, int y)
  {
    g.drawImage(this.softKeyImage, x, y, 0);
    // The icon is centred on the soft-key background: a 40-pixel background with a 16-pixel icon
    // puts it at x + 12.
    g.drawRegion(this.menuIcons, iconId * iconWidth, 0, iconWidth, 
      iconHeight, 0, 
      x + (this.softKeyImage.getWidth() - iconWidth) / 2, 
      y + (this.softKeyImage.getHeight() - iconHeight) / 2, 0);
  }
  
  public static void drawTitle(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    // If the font or string table failed to load, the exception is swallowed and only the black
    // fill remains.
    try
    {
      font.drawText(g, strings[7], screenWidth / 2, 
        (screenHeight - font.lineHeight) / 2, 1, false);
    }
    catch (Exception e) {}
  }
  
  public final void recordScore(int stage, int score)
  {
    int i = 4;
    boolean found = false;
    // Walks up from the lowest entry while the score beats it, so i ends on the first entry that
    // is not beaten, or -1. A score equal to an entry is not placed above it, and a score that
    // beats no entry is not recorded.
    for (; (i >= 0) && (score > this.scoreValues[i]); i--) {
      found = true;
    }
    if (found)
    {
      // i + 1 is the insertion slot. For values 500, 400, 300, 200, 100 and a score of 350, the
      // walk stops at i = 1, so the slot is 2. The entries 300 and 200 shift down, 100 is dropped,
      // and the result is 500, 400, 350, 300, 200.
      i++;
      for (int j = 4; j > i; j--)
      {
        this.scoreValues[j] = this.scoreValues[(j - 1)];
        this.scoreStages[j] = this.scoreStages[(j - 1)];
      }
      this.scoreValues[i] = score;
      this.scoreStages[i] = ((byte)stage);
      saveSettings();
    }
  }
  
  /**
   * y and height describe the content area. The border rectangles reach from 5 pixels above it to
   * 4 pixels below it: black outside, pale yellow, black again, then a dark grey fill.
   */
  public static void drawFrame(Graphics g, int y, int height)
  {
    g.setColor(0, 0, 0);
    g.drawRect(0, y - 5, screenWidth - 1, height + 9);
    g.drawRect(2, y - 3, screenWidth - 5, height + 5);
    g.setColor(255, 255, 150);
    g.drawRect(1, y - 4, screenWidth - 3, height + 7);
    g.setColor(30, 30, 30);
    g.fillRect(3, y - 2, screenWidth - 6, height + 4);
  }
  
  public void pauseApp()
  {
    if (this.gameScreen != null) {
      this.gameScreen.checkExit();
    }
  }
  
  /**
   * An inner class that keeps a reference to its enclosing Midlet, so refresh can repaint the
   * splash canvas once it exists.
   */
  public final class PaymentHandler
    extends PaymentBase
    implements Runnable
  {
    private final Midlet midlet;
    
    public PaymentHandler() {
      this.midlet = Midlet.this;
    }
    
    public final void refresh()
    {
      if (this.midlet.splash != null) {
        this.midlet.splash.requestRepaint();
      }
    }
  }
  
  public final void endGame()
  {
    // The game is stopped right away. The thread then unloads its images, clears inGame and
    // returns to the menu with the cursor at 1. loading stays true until then, so the splash shows
    // the title screen.
    loading = true;
    this.gameScreen.stopGame();
    new Thread()
    {
      public final void run()
      {
        Midlet.this.gameScreen.unloadImages();
        Midlet.inGame = false;
        System.gc();
        Midlet.this.returnToMenu(1);
        Midlet.loading = false;
        Midlet.this.splash.requestRepaint();
      }
    }
.start();
  }
  
  public final void returnToMenu(int cursor)
  {
    // If no game was ever started, gameScreen is null, and the resulting exception is caught so
    // that the menu still appears.
    try
    {
      this.gameScreen.pausedByNotify = true;
      this.gameScreen.stopGame();
    }
    catch (Exception e) {}
    this.display.setCurrent(this.splash);
    this.splash.setMenuCursor(cursor);
    this.splash.requestRepaint();
  }
  
  public final void resumeFromPause()
  {
    this.display.setCurrent(this.gameScreen);
    this.gameScreen.startGame();
    this.gameScreen.requestRepaint();
  }
  
  public final void sendPayment()
  {
    // Part 0 comes from the Short-Number property and part 1 from Code. smsEnabled is false
    // whenever smsHandler was not created, so the short-circuit prevents a call on null.
    if ((this.smsEnabled) && (isSmsAvailable())) {
      this.smsHandler.send(this.paymentParts[0], this.paymentParts[1]);
    }
  }
  
  public final boolean isSmsAvailable()
  {
    return this.smsHandler.isAvailable();
  }
  
  public String[] paymentParts = { "", "", "" };
  public String smsText;
  public boolean smsEnabled = true;
  public PaymentHandler smsHandler;
  
  public final void readPaymentConfig()
  {
    String[] keys = { "Short-Number", "Code", "Payment-Text" };
    // Each property is tried under its own name first, then with a MIDlet- prefix. The first key
    // that is missing under both names disables SMS, puts strings[39] in upper case into smsText,
    // and returns before the handler is created.
    for (int i = 0; i < 3; i++)
    {
      this.paymentParts[i] = getAppProperty(keys[i]);
      if (i == 2) {
        this.paymentParts[i] = LineBreaker.wrap(this.paymentParts[i]);
      }
      if ((this.paymentParts[i] == null) || (this.paymentParts[i].length() == 0))
      {
        this.paymentParts[i] = getAppProperty("MIDlet-" + keys[i]);
        if ((this.paymentParts[i] == null) || 
          (this.paymentParts[i].length() == 0))
        {
          this.paymentParts[i] = "";
          this.smsEnabled = false;
          this.smsText = strings[39].toUpperCase();
          return;
        }
      }
    }
    this.smsHandler = new PaymentHandler();
    String str = null;
    try
    {
      str = getAppProperty("noSMS");
    }
    catch (Exception e) {}
    // A missing noSms property sets noSms to true. Otherwise noSms is true only when the value
    // parses to 1.
    if (str != null) {
      this.smsHandler.noSms = (Integer.parseInt(str) == 1);
    } else {
      this.smsHandler.noSms = true;
    }
    this.smsText = (strings[36] + strings[37] + this.paymentParts[1] + 
      strings[38] + this.paymentParts[0] + "~" + 
      this.paymentParts[2]);
  }
}
