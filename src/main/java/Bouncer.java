public final class Bouncer {
   public int posX;
   public int posY;
   public int stepCount;

   public Bouncer(int posX, int posY) {
      this.posX = posX;
      this.posY = posY;
      this.stepCount = 0;
   }

   public final void advance() {
      ++this.stepCount;
      // Capping at 19 keeps getFrame between 0 and 9. For example, step 19 gives frame 9, the last
      // jumpOffsets entry.
      if (this.stepCount >= 19) {
         this.stepCount = 19;
      }

      this.posX += 5;
      this.posY += GameTables.jumpOffsets[this.getFrame()];
   }

   public final int getFrame() {
      return this.stepCount / 2;
   }
}
