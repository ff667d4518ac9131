/*
 * Drives a text menu whose items are loaded from two resources: a labels text and a byte stream
 * holding a type and a group for each item. Items are numbered from 1, and every item names the
 * head item of its group. The head's type decides how setCursor lays out the page and how paint
 * draws it. handleKey moves the cursor within the current group and, through activateCurrent,
 * either enters a group or runs an item's action. Settings live in static Midlet fields shared
 * with the game. load must run before any other call, and setCursor must run before paint so that
 * x, y and height are set.
 */
import javax.microedition.lcdui.Graphics;

public abstract class MenuScreen {
   /**
    * Type codes read from the types resource. Item actions test them, and so do the page styles,
    * which use the type of a group's head item.
    */
   public static byte TYPE_MENU = 0;
   public static byte TYPE_NEW_GAME = 1;
   public static byte TYPE_EXIT = 2;
   public static byte TYPE_END_GAME = 3;
   public static byte TYPE_LIST = 6;
   public static byte TYPE_SCORES = 7;
   public static byte TYPE_TITLE = 9;
   public static byte TYPE_SOUND_TOGGLE = 11;
   public static byte TYPE_SPEED_COUNTER = 12;
   public static byte TYPE_LOCKED = 13;
   public static byte TYPE_BACK = 10;
   public static byte TYPE_LEVEL_COUNTER = 16;
   public static byte TYPE_SOUND_ON = 20;
   public static byte TYPE_SOUND_OFF = 21;
   public static byte TYPE_CAPTION = 23;
   public static byte TYPE_CONTINUE = 25;
   public static byte TYPE_SPACER = 26;
   /**
    * Index of the selected item. 0 means no page is active: paint draws nothing and setCursor
    * returns without layout.
    */
   public int cursor;
   public static byte MARGIN = 5;
   public int itemCount;
   public int x;
   public int y;
   public int height;
   private Midlet midlet;
   /**
    * Each row is 15 pixels high and rows start gap + rowHeight = 20 pixels apart.
    */
   public static int rowHeight = 15;
   public static int gap = 5;
   /**
    * Width of the item box that the cursor image and list values are placed against.
    */
   public static int itemWidth = 120;
   /**
    * When nonzero, setCursor uses this as y instead of placing the page three quarters of the way
    * down the free space.
    */
   public int fixedY;
   public byte[] itemTypes;
   // Index of the item that heads the group each item belongs to.
   public byte[] itemGroups;
   public String[] labels;

   /**
    * Arrays get itemCount + 1 slots so items can use indices 1 to itemCount, and slot 0 keeps null
    * or 0. For each item, the type stream supplies two bytes in a fixed order: the type, then the
    * group head index. Any exception ends loading quietly, and entries not reached keep null or 0.
    */
   public final void load(Midlet midlet, String labelsPath, String typesPath) {
      this.midlet = midlet;
      this.x = 0;
      this.y = 0;
      DataReader labelReader = new DataReader(labelsPath);
      DataReader typeReader = new DataReader(typesPath);

      try {
         String allLabels = labelReader.readAll();
         this.itemCount = Collision.countItems(allLabels);
         this.labels = new String[this.itemCount + 1];
         this.itemTypes = new byte[this.itemCount + 1];
         this.itemGroups = new byte[this.itemCount + 1];

         for(int item = 1; item <= this.itemCount; ++item) {
            this.labels[item] = Collision.getItem(allLabels, item);
            this.itemTypes[item] = typeReader.readByte();
            this.itemGroups[item] = typeReader.readByte();
         }

         labelReader.close();
         typeReader.close();
      } catch (Exception e) {
      }

   }

   /**
    * The branch is chosen by the type of the current group's head, not of the current item. On a
    * caption page, FIRE activates the item right after the caption and SOFT_RIGHT the one two
    * after it, so those two items must follow the caption in the resource.
    */
   public final void handleKey(int key) {
      int next = this.cursor;
      if (this.itemTypes[this.itemGroups[this.cursor]] == TYPE_CAPTION) {
         if (key == KeyCodes.FIRE) {
            ++this.cursor;
            this.activateCurrent();
         } else if (key == KeyCodes.SOFT_RIGHT) {
            this.cursor = this.cursor + 2;
            this.activateCurrent();
         }
      } else if (key == KeyCodes.DOWN) {
         // Walks forward, wrapping from itemCount to 1, until it finds a visible item with the
         // same head. Example: itemCount 5, cursor 5, group members 2, 4 and 5: next becomes 6,
         // wraps to 1, which is in another group, then 2, which matches.
         while(true) {
            ++next;
            if (next > this.itemCount) {
               next = 1;
            }

            if (this.itemGroups[next] == this.itemGroups[this.cursor] && !this.isHidden(next)) {
               this.cursor = next;
               break;
            }
         }
      } else if (key != KeyCodes.UP) {
         if (key == KeyCodes.FIRE) {
            this.activateCurrent();
         } else if (key == KeyCodes.LEFT) {
            if (this.itemTypes[this.cursor] == TYPE_SOUND_TOGGLE) {
               Midlet.musicOn = !Midlet.musicOn;
            } else if (this.itemTypes[this.cursor] == TYPE_SPEED_COUNTER) {
               // LEFT clamps at index 0, while FIRE wraps instead.
               --Midlet.savedOption;
               if (Midlet.savedOption < 0) {
                  Midlet.savedOption = 0;
               }

               Midlet.frameTime = Midlet.frameTimes[Midlet.savedOption];
            } else if (this.itemTypes[this.cursor] == TYPE_LEVEL_COUNTER) {
               // At level 1, LEFT leaves the level at 1; the range is 1 to 3.
               --Midlet.level;
               if (Midlet.level < 1) {
                  Midlet.level = 1;
               }
            }
         } else if (key == KeyCodes.RIGHT) {
            if (this.itemTypes[this.cursor] == TYPE_SOUND_TOGGLE) {
               Midlet.musicOn = !Midlet.musicOn;
            } else if (this.itemTypes[this.cursor] == TYPE_SPEED_COUNTER) {
               ++Midlet.savedOption;
               // maxOption is the last valid index, so frameTimes needs maxOption + 1
               // entries.
               if (Midlet.savedOption > Midlet.maxOption) {
                  Midlet.savedOption = Midlet.maxOption;
               }

               Midlet.frameTime = Midlet.frameTimes[Midlet.savedOption];
            } else if (this.itemTypes[this.cursor] == TYPE_LEVEL_COUNTER) {
               ++Midlet.level;
               if (Midlet.level > 3) {
                  Midlet.level = 3;
               }
            }
         } else if (key == KeyCodes.SOFT_RIGHT && Midlet.inGame) {
            this.midlet.resumeFromPause();
         }
      } else {
         // Mirror of the DOWN search: moves backward, wrapping from 1 to itemCount, and skips
         // hidden items and other groups.
         do {
            --next;
            if (next < 1) {
               next = this.itemCount;
            }
         } while(this.itemGroups[next] != this.itemGroups[this.cursor] || this.isHidden(next));

         this.cursor = next;
      }

   }

   /**
    * Gives the row count setCursor uses to compute page height, so it must apply the same
    * visibility test as the paint loops.
    */
   private int countVisibleInGroup(int group) {
      int count = 0;

      for(int item = 1; item <= this.itemCount; ++item) {
         if (this.itemGroups[item] == group && !this.isHidden(item)) {
            ++count;
         }
      }

      return count;
   }

   /**
    * The title page skips drawFrame because paintBottomUp clears the whole screen itself.
    */
   public final void paint(Graphics g) {
      if (this.cursor != 0) {
         if (this.itemTypes[this.itemGroups[this.cursor]] != TYPE_TITLE) {
            Midlet.drawFrame(g, this.y, this.height);
         }

         if (this.itemTypes[this.itemGroups[this.cursor]] == TYPE_MENU || this.itemTypes[this.itemGroups[this.cursor]] == TYPE_SPACER) {
            this.paintGroup(g, 1);
         } else if (this.itemTypes[this.itemGroups[this.cursor]] == TYPE_SCORES) {
            this.paintScores(g);
         } else if (this.itemTypes[this.itemGroups[this.cursor]] == TYPE_TITLE) {
            this.paintBottomUp(g);
         } else if (this.itemTypes[this.itemGroups[this.cursor]] == TYPE_LIST) {
            this.paintValues(g);
         } else if (this.itemTypes[this.itemGroups[this.cursor]] == TYPE_CAPTION) {
            this.paintCaption(g);
         } else {
            this.paintExtra(g);
         }

      }
   }

   /**
    * Text is wrapped to screenWidth - 10 around x, which setCursor set to the screen center. The
    * two soft-key icons sit 5 pixels in from the bottom corners.
    */
   public final void paintCaption(Graphics g) {
      Midlet.font.drawText(g, this.labels[this.cursor], this.x, this.y, Midlet.screenWidth - 10, 1, false);
      this.midlet.drawIcon(g, 0, 5, Midlet.screenHeight - 5 - this.midlet.softKeyImage.getHeight());
      this.midlet.drawIcon(g, 1, Midlet.screenWidth - 5 - this.midlet.softKeyImage.getWidth(), Midlet.screenHeight - 5 - this.midlet.softKeyImage.getHeight());
   }

   /**
    * Draws only visible items of the current group, each 20 pixels below the previous one, so the
    * third visible item lands at y + 40.
    */
   public final void paintGroup(Graphics g, int anchor) {
      int rowY = this.y;

      for(int item = 1; item <= this.itemCount; ++item) {
         if (this.itemGroups[item] == this.itemGroups[this.cursor] && !this.isHidden(item)) {
            this.paintItem(g, this.x, rowY, item, anchor);
            rowY += gap + rowHeight;
         }
      }

   }

   /**
    * Centers the text in the row: with a lineHeight of 11, the offset is (15 - 11) / 2 = 2 pixels.
    */
   public final void paintItem(Graphics g, int itemX, int itemY, int item, int anchor) {
      this.paintCursor(g, itemX, itemY, item, anchor);
      Midlet.font.drawText(g, this.labels[item], itemX, itemY + (rowHeight - Midlet.font.lineHeight) / 2, anchor, false);
   }

   /**
    * Places the cursor image relative to the text anchor: 2 puts it at itemX - 115, 1 at itemX -
    * 60 (half of itemWidth), and any other value at itemX - 5. Only the selected item gets the
    * image.
    */
   public final void paintCursor(Graphics g, int itemX, int itemY, int item, int anchor) {
      if (this.cursor == item) {
         int cursorX;
         if (anchor == 2) {
            cursorX = itemX - itemWidth + 5;
         } else if (anchor == 1) {
            cursorX = itemX - itemWidth / 2;
         } else {
            cursorX = itemX - 5;
         }

         g.drawImage(Midlet.buttonImage, cursorX, itemY, 0);
      }

   }

   public abstract void onAction();

   public abstract void paintExtra(Graphics g);

   /**
    * Draws five rows, each a stage name taken from strings at 10 + stage, with its score
    * right-aligned at screenWidth - x. The selected item then goes in a sixth row at y + 100,
    * centered. This matches the six-row height that setCursor gives score pages.
    */
   private void paintScores(Graphics g) {
      for(int row = 0; row < 5; ++row) {
         Midlet.font.drawText(g, Midlet.strings[10 + this.midlet.scoreStages[row]], this.x, this.y + (rowHeight + gap) * row, 0, false);
         Midlet.font.drawText(g, Long.toString(this.midlet.scoreValues[row]), Midlet.screenWidth - this.x, this.y + (rowHeight + gap) * row, 2, false);
      }

      this.paintItem(g, Midlet.screenWidth / 2, this.y + (rowHeight + gap) * 5, this.cursor, 1);
   }

   /**
    * The smsText goes at the top. Items are laid out from the bottom up: the loop runs in reverse,
    * so the last visible item sits at screenHeight - 20 and each earlier one is 20 pixels higher.
    */
   private void paintBottomUp(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, Midlet.screenWidth, Midlet.screenHeight);
      Midlet.font.drawText(g, this.midlet.smsText, Midlet.screenWidth / 2, 5, Midlet.screenWidth - 8, 1, false);
      int rowY = Midlet.screenHeight - 5 - rowHeight;

      for(int item = this.itemCount; item >= 1; --item) {
         if (this.itemGroups[item] == this.itemGroups[this.cursor] && !this.isHidden(item)) {
            this.paintItem(g, this.x, rowY, item, 1);
            rowY -= gap + rowHeight;
         }
      }

   }

   private void paintValues(Graphics g) {
      int rowY = this.y;

      for(int item = 1; item <= this.itemCount; ++item) {
         if (this.itemGroups[item] == this.itemGroups[this.cursor] && !this.isHidden(item)) {
            // With the left anchor the cursor is placed at (x + 5) - 5, so its image starts
            // exactly at the box's left edge.
            this.paintCursor(g, this.x + 5, rowY, item, 0);
            // TYPE_BACK labels are centered in the 120-pixel box. Other labels start MARGIN
            // pixels in. Values are right-aligned MARGIN pixels before the box's right edge.
            if (this.itemTypes[item] != TYPE_BACK) {
               Midlet.font.drawText(g, this.labels[item], this.x + MARGIN, rowY + (rowHeight - Midlet.font.lineHeight) / 2, 0, false);
            } else {
               Midlet.font.drawText(g, this.labels[item], this.x + itemWidth / 2, rowY + (rowHeight - Midlet.font.lineHeight) / 2, 1, false);
            }

            if (this.itemTypes[item] == TYPE_SOUND_TOGGLE) {
               if (Midlet.musicOn) {
                  Midlet.font.drawText(g, Midlet.strings[8], this.x + itemWidth - MARGIN, rowY + (rowHeight - Midlet.font.lineHeight) / 2, 2, false);
               } else {
                  Midlet.font.drawText(g, Midlet.strings[9], this.x + itemWidth - MARGIN, rowY + (rowHeight - Midlet.font.lineHeight) / 2, 2, false);
               }
            }

            // savedOption is 0-based, so it is shown plus one; index 0 reads as 1.
            if (this.itemTypes[item] == TYPE_SPEED_COUNTER) {
               Midlet.font.drawText(g, String.valueOf(Midlet.savedOption + 1), this.x + itemWidth - MARGIN, rowY + (rowHeight - Midlet.font.lineHeight) / 2, 2, false);
            }

            if (this.itemTypes[item] == TYPE_LEVEL_COUNTER) {
               Midlet.font.drawText(g, String.valueOf(Midlet.level), this.x + itemWidth - MARGIN, rowY + (rowHeight - Midlet.font.lineHeight) / 2, 2, false);
            }

            rowY += rowHeight + gap;
         }
      }

   }

   /**
    * Skips forward past hidden items without wrapping, then sizes and places the page by its
    * head's type. Example for a list of 4 visible rows on a 176 by 208 screen: height = 15 * 4 + 5
    * * 3 = 75, x = (176 - 120) / 2 = 28, and y = (208 - 75) * 3 / 4 = 99.
    */
   public final void setCursor(int item) {
      this.cursor = item;
      if (this.cursor != 0) {
         while(this.isHidden(this.cursor)) {
            ++this.cursor;
         }

         int visible = this.countVisibleInGroup(this.itemGroups[this.cursor]);
         if (this.itemTypes[this.itemGroups[this.cursor]] != TYPE_MENU && this.itemTypes[this.itemGroups[this.cursor]] != TYPE_SPACER) {
            if (this.itemTypes[this.itemGroups[this.cursor]] == TYPE_LIST) {
               this.height = rowHeight * visible + gap * (visible - 1);
               this.x = (Midlet.screenWidth - itemWidth) / 2;
            } else if (this.itemTypes[this.itemGroups[this.cursor]] == TYPE_SCORES) {
               // Six rows of 15 with five gaps of 5 gives 115, which matches the five score rows
               // plus the closing item.
               this.height = rowHeight * 6 + gap * 5;
               this.x = (Midlet.screenWidth - itemWidth) / 2 - 10;
            } else if (this.itemTypes[this.itemGroups[this.cursor]] != TYPE_TITLE) {
               if (this.itemTypes[this.itemGroups[this.cursor]] == TYPE_CAPTION) {
                  // Height is the number of wrapped lines times the font's line height, using the
                  // same width paintCaption wraps to.
                  this.height = LineBreaker.countLines(Midlet.font.wrap(this.labels[this.cursor], Midlet.screenWidth - 10)) * Midlet.font.lineHeight;
                  this.x = Midlet.screenWidth / 2;
               } else {
                  // All other page types get x and height from the subclass's layout.
                  this.layout();
               }
            }
         } else {
            // Menu and spacer pages are drawn with a centered anchor, so x is the screen center.
            this.height = rowHeight * visible + gap * (visible - 1);
            this.x = Midlet.screenWidth / 2;
         }

         if (this.fixedY == 0) {
            this.y = (Midlet.screenHeight - this.height) * 3 / 4;
         } else {
            this.y = this.fixedY;
         }

      }
   }

   public abstract void layout();

   public final boolean isHidden(int item) {
      // Locked items show only when SMS payment is enabled and available.
      if (this.itemTypes[item] == TYPE_LOCKED) {
         if (!this.midlet.smsEnabled) {
            return true;
         }

         if (!this.midlet.isSmsAvailable()) {
            return true;
         }
      }

      // New-game and exit items show only outside a game, while continue and end-game items show
      // only inside one. The level counter is hidden during play, and title items need
      // paymentEnabled.
      if (this.itemTypes[item] == TYPE_TITLE && !Midlet.paymentEnabled) {
         return true;
      } else if (this.itemTypes[item] == TYPE_NEW_GAME && Midlet.inGame) {
         return true;
      } else if (this.itemTypes[item] == TYPE_CONTINUE && !Midlet.inGame) {
         return true;
      } else if (this.itemTypes[item] == TYPE_EXIT && Midlet.inGame) {
         return true;
      } else if (this.itemTypes[item] == TYPE_END_GAME && !Midlet.inGame) {
         return true;
      } else if (this.itemTypes[item] == TYPE_LEVEL_COUNTER && Midlet.inGame) {
         return true;
      } else {
         // When no fixed rule hides an item, the subclass decides through isItemDisabled.
         return this.isItemDisabled(item);
      }
   }

   /**
    * Last check in isHidden, reached only when no built-in rule has hidden the item.
    */
   public abstract boolean isItemDisabled(int item);

   /**
    * Group-head types, meaning menu, title, scores, list, caption and types 60 to 64, open their
    * group instead of acting. Every other type runs its action, and types without a built-in
    * action go to onAction.
    */
   private void activateCurrent() {
      if (this.itemTypes[this.cursor] != TYPE_MENU && this.itemTypes[this.cursor] != TYPE_TITLE && this.itemTypes[this.cursor] != TYPE_SCORES && this.itemTypes[this.cursor] != TYPE_LIST && (this.itemTypes[this.cursor] < 60 || this.itemTypes[this.cursor] > 64) && this.itemTypes[this.cursor] != TYPE_CAPTION) {
         if (this.itemTypes[this.cursor] == TYPE_NEW_GAME) {
            this.midlet.startGame();
         } else if (this.itemTypes[this.cursor] == TYPE_EXIT) {
            this.midlet.quit();
         } else if (this.itemTypes[this.cursor] == TYPE_LOCKED) {
            this.midlet.sendPayment();
            // After sendPayment, the cursor moves on to the next visible item.
            this.setCursor(this.cursor + 1);
         } else if (this.itemTypes[this.cursor] == TYPE_BACK) {
            // A TYPE_BACK item returns to its page's head item. Leaving a list page also calls
            // saveSettings first.
            if (this.itemTypes[this.itemGroups[this.cursor]] == TYPE_LIST) {
               this.midlet.saveSettings();
            }

            this.setCursor(this.itemGroups[this.cursor]);
         } else if (this.itemTypes[this.cursor] == TYPE_SOUND_ON) {
            Midlet.musicOn = true;
            this.midlet.saveSettings();
            this.setCursor(1);
         } else if (this.itemTypes[this.cursor] == TYPE_SOUND_OFF) {
            Midlet.musicOn = false;
            this.midlet.saveSettings();
            this.setCursor(1);
         } else if (this.itemTypes[this.cursor] == TYPE_CONTINUE) {
            this.midlet.resumeFromPause();
         } else if (this.itemTypes[this.cursor] == TYPE_END_GAME) {
            // loading is set before endGame runs.
            Midlet.loading = true;
            this.midlet.endGame();
         } else if (this.itemTypes[this.cursor] == TYPE_SOUND_TOGGLE) {
            Midlet.musicOn = !Midlet.musicOn;
         } else if (this.itemTypes[this.cursor] == TYPE_SPEED_COUNTER) {
            ++Midlet.savedOption;
            if (Midlet.savedOption > Midlet.maxOption) {
               // FIRE wraps past the last index back to 0, while RIGHT clamps.
               Midlet.savedOption = 0;
            }

            Midlet.frameTime = Midlet.frameTimes[Midlet.savedOption];
         } else if (this.itemTypes[this.cursor] == TYPE_LEVEL_COUNTER) {
            ++Midlet.level;
            if (Midlet.level > 3) {
               // FIRE wraps the level from 3 back to 1.
               Midlet.level = 1;
            }
         } else {
            this.onAction();
         }

      } else {
         // Enter the first item whose group is headed by the current item.
         for(int item = 0; item <= this.itemCount; ++item) {
            // If no item names the current item as its head, the cursor does not move.
            if (this.itemGroups[item] == this.cursor) {
               this.setCursor(item);
               break;
            }
         }

      }
   }
}
