/*
 * Serves as the startup canvas and the main menu. Paint chooses between the title screen while
 * loading, a centred splash image for stages 1 to 3, and otherwise the intro background with the
 * menu drawn over it when the menu cursor is above 0. loadScreens loads the images and builds the
 * menu as an anonymous MenuScreen subclass that adds its own action rule, extra drawing, layout
 * and disabled items. Key presses take effect only after loading has finished and the splash stage
 * is 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseCanvas {
   public Midlet midlet;
   private Image introImage;
   private Image[] splashImages;
   public int splashStage;
   private MenuScreen menu;
   public int startItem = 0;
   /**
    * Ensures that the first paint switches to full screen and records the canvas size in Midlet's
    * screen fields, which other code reads for layout.
    */
   private boolean sizeKnown;

   public SplashScreen(Midlet midlet) {
      this.midlet = midlet;
   }

   public final void loadScreens() {
      try {
         this.introImage = Image.createImage("/images/intro.png");
         this.splashImages = new Image[3];

         // splash1 to splash3 land at indices 0 to 2, which match splash stages 1 to 3.
         for(int index = 0; index < 3; ++index) {
            this.splashImages[index] = Image.createImage("/images/splash" + (index + 1) + ".png");
         }
      } catch (Exception e) {
      }

      this.menu = new MenuScreen() {
         {
            // The instance initializer loads the menu definition as soon as the menu is created.
            this.load(SplashScreen.this.midlet, "/mainmenu.txt", "/mainmenu.str");
         }
         

         public final void onAction() {
            // An item of type 80 moves the cursor to item 5.
            if(this.itemTypes[this.cursor] == 80) {
               this.setCursor(5);
            }

         }

         public final void paintExtra(Graphics g) {
            // The text is chosen by the type of the current item's group. Type 61 also lists five
            // rows, each with a square icon cut from itemsImage by itemHeight and the label
            // strings[27 + row], drawn 2 pixels lower than the icon.
            if(this.itemTypes[this.itemGroups[this.cursor]] == 60) {
               Midlet.font.drawText(g, Midlet.strings[24], Midlet.screenWidth / 2, this.y, Midlet.screenWidth - 10, 1, false);
            } else if(this.itemTypes[this.itemGroups[this.cursor]] == 61) {
               Midlet.font.drawText(g, Midlet.strings[26], Midlet.screenWidth / 2, this.y, Midlet.screenWidth - 10, 1, false);

               for(int row = 0; row < 5; ++row) {
                  g.drawRegion(Midlet.itemsImage, row * Midlet.itemHeight, 0, Midlet.itemHeight, Midlet.itemHeight, 0, this.x, this.y + Midlet.font.lineHeight + 5 + row * Midlet.itemHeight, 0);
                  Midlet.font.drawText(g, Midlet.strings[27 + row], this.x + Midlet.itemHeight + 5, this.y + Midlet.font.lineHeight + 7 + row * Midlet.itemHeight, 0, false);
               }
            } else if(this.itemTypes[this.itemGroups[this.cursor]] == 62) {
               Midlet.font.drawText(g, Midlet.strings[32] + Midlet.version + Midlet.strings[34], Midlet.screenWidth / 2, this.y, Midlet.screenWidth - 10, 1, false);
            } else if(this.itemTypes[this.itemGroups[this.cursor]] == 63) {
               Midlet.font.drawText(g, Midlet.strings[25], Midlet.screenWidth / 2, this.y, Midlet.screenWidth - 10, 1, false);
            } else if(this.itemTypes[this.itemGroups[this.cursor]] == 64) {
               Midlet.font.drawText(g, Midlet.strings[43], Midlet.screenWidth / 2, this.y, Midlet.screenWidth - 10, 1, false);
            }

            // The current item is drawn centred on the last row of the panel.
            this.paintItem(g, Midlet.screenWidth / 2, this.y + this.height - this.rowHeight, this.cursor, 1);
         }

         public final void layout() {
            // Panels of types 60 to 64 get six rows and five gaps, for example 6 * 30 + 5 * 10 =
            // 230 pixels for 30-pixel rows and 10-pixel gaps, and are centred horizontally.
            if(this.itemTypes[this.itemGroups[this.cursor]] >= 60 && this.itemTypes[this.itemGroups[this.cursor]] <= 64) {
               this.height = this.rowHeight * 6 + this.gap * 5;
               this.x = (Midlet.screenWidth - this.itemWidth) / 2;
            }

         }

         public final boolean isItemDisabled(int item) {
            // Item 15 is enabled only during a game and item 13 only outside one.
            return item == 15 && !Midlet.inGame || item == 13 && Midlet.inGame;
         }
      };
      this.menu.setCursor(this.startItem);
   }

   public final void unloadSplash() {
      try {
         this.splashImages[0] = null;
         this.splashImages[1] = null;
         this.splashImages[2] = null;
         System.gc();
      } catch (Exception e) {
      }

   }

   public final void KEYPRESSED(int keyCode) {
      if(!Midlet.loading && this.splashStage <= 0) {
         int action = KeyCodes.toAction(keyCode, this);
         // While the menu is hidden (cursor 0), any key opens it at item 23 rather than being
         // handled as a menu action.
         if(this.menu.cursor > 0) {
            this.menu.handleKey(action);
         } else {
            this.menu.setCursor(23);
         }

         this.requestRepaint();
      }
   }

   public final void requestRepaint() {
      this.repaint();
   }

   public final void paint(Graphics g) {
      if(!this.sizeKnown) {
         this.setFullScreen(true);
         Midlet.screenWidth = this.getWidth();
         Midlet.screenHeight = this.getHeight();

         this.sizeKnown = true;
      }

      if(Midlet.loading) {
         Midlet.drawTitle(g);
      } else if(this.splashStage > 0) {
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, Midlet.screenWidth, Midlet.screenHeight);
         g.drawImage(this.splashImages[this.splashStage - 1], (Midlet.screenWidth - this.splashImages[this.splashStage - 1].getWidth()) / 2, (Midlet.screenHeight - this.splashImages[this.splashStage - 1].getHeight()) / 2, 0);
      } else {
         g.drawImage(this.introImage, 0, 0, 0);
         // With cursor 0, only the intro image is visible.
         if(this.menu.cursor > 0) {
            this.menu.paint(g);
         }

      }
   }

   public final void setMenuCursor(int cursor) {
      this.menu.setCursor(cursor);
   }
}
