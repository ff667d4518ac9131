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
      // Capping at 19 keeps getStage between 0 and 9. For example, step 19 gives stage 9, the last
      // jumpOffsets entry.
      if (this.stepCount >= 19) {
         this.stepCount = 19;
      }

      this.posX += 5;
      this.posY += GameTables.jumpOffsets[this.getStage()];
   }

   public final int getStage() {
      return this.stepCount / 2;
   }
}
