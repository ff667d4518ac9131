/**
 * Tables with the same length are indexed together. The four arrays objectWidths, objectHeights,
 * layerHeights and layerOffsets are not assigned here, so they stay null until set elsewhere.
 */
public final class GameTables {
   /**
    * One width per glyph, 84 entries in all.
    */
   public static final int[] charWidths = new int[]{8, 8, 7, 7, 10, 8, 12, 7, 8, 8, 8, 9, 12, 8, 8, 8, 8, 8, 8, 9, 12, 9, 9, 8, 10, 11, 6, 11, 9, 8, 13, 8, 7, 8, 8, 7, 9, 7, 7, 8, 7, 7, 4, 7, 6, 4, 4, 4, 5, 5, 7, 8, 8, 8, 9, 8, 8, 8, 8, 4, 7, 8, 4, 10, 8, 8, 8, 8, 8, 7, 8, 8, 8, 10, 9, 9, 8, 8, 10, 10, 9, 9, 10, 9};
   public static final int[] layerY = new int[]{0, 123, 118, 253, 268, 290};
   public static final int[] layerSpeeds = new int[]{0, 2, 5, 8, 15, 20};
   /**
    * Ten entries, indexed by Bouncer.getFrame (0 to 9).
    */
   public static final int[] jumpOffsets = new int[]{-15, -13, -8, -7, -3, 3, 7, 8, 13, 15};
   public static final int[] fallOffsets = new int[]{-8, -6, -4, -3, -1, 3, 5, 9, 13, 17};
   public static final int[] horseFrameWidths = new int[]{83, 86, 112, 100, 87, 89, 88, 69, 70, 78};
   public static final int[] riderFrameWidths = new int[]{45, 47, 48, 49, 52, 47, 49, 54, 50};
   public static final int[] riderOffsetsX = new int[]{17, 18, 41, 31, 8, 18, 20, 20, 20, 20};
   public static final int[] riderOffsetsY = new int[]{-6, -8, -8, -7, -15, -2, -13, -10, -10, -10};
   /**
    * The tables of 24 entries are parallel and indexed by the same value.
    */
   public static final int[] objectSpeeds = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 6, 0, 0, 0, 0};
   public static final int[] arrowFrameWidths = new int[]{15, 17, 19, 18, 19, 17, 15, 12, 10, 5};
   public static int[] objectWidths;
   public static int[] objectHeights;
   public static int[] layerHeights;
   public static int[] layerOffsets;
   public static final int[] objectLayers = new int[]{3, 3, 4, 4, 4, 4, 4, 5, 4, 5, 5, 5, 4, 4, 0, 4, 5, 2, 2, 1, 4, 4, 4, 4};
   public static final int[] objectFrameCounts = new int[]{1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 2, 1, 1, 1, 1, 3, 3, 3, 3, 1};
   public static final int[] objectScores = new int[]{0, 0, 5, 0, 2, 10, 5, 0, 0, 0, 0, 0, 10, 15, 0, 0, 0, 0, 0, 0, 20, 10, 30, 0};
   public static int groundY;
}
