/*
 * Holds the fixed theme and palette tables plus small helpers on packed ARGB ints. Theme lookups
 * go by name through indexOfTheme into themeColors. darken and lighten give a colour on each side
 * of the 128 luminance line that isDark uses.
 */
package app.ui;

/**
 * Le tabelle dei temi e dei colori, con un po' di aritmetica sui colori
 */
public abstract class ColorThemes
{
  /** The "theme" preference values, parallel to themeColors and to the themes array resource */
  public static final String[] themeNames = { "white", "light", "dark", "black" };

  /**
   * One row per theme: background, text, link and generic (secondary) colour. Indices below 2
   * are the light themes, the others the dark ones.
   */
  public static final int[][] themeColors =
  {
    { 0xFFFFFFFF, 0xFF000000, 0xFF0645AD, 0xFF2E7D32 },   // white
    { 0xFFF5F3EA, 0xFF202020, 0xFF1A0DAB, 0xFF8B4513 },   // light
    { 0xFF303030, 0xFFE0E0E0, 0xFF8AB4F8, 0xFFFFB74D },   // dark
    { 0xFF000000, 0xFFFFFFFF, 0xFF80CBC4, 0xFFFFD54F }    // black
  };

  /** Colours offered by the picker; alpha is 0, callers make them opaque */
  public static final int[] palette =
  {
    0x000000, 0x424242, 0x757575, 0xBDBDBD, 0xFFFFFF,
    0xB71C1C, 0xE53935, 0xFF7043, 0xFB8C00, 0xFFEB3B,
    0x33691E, 0x43A047, 0x9CCC65, 0x00897B, 0x4DD0E1,
    0x0D47A1, 0x1E88E5, 0x64B5F6, 0x3949AB, 0x5E35B1,
    0x8E24AA, 0xD81B60, 0xF06292, 0x6D4C41, 0xA1887F
  };


  /** Luminosità percepita, da 0 (nero) a 255 (bianco); l'alfa non conta */
  public static int getLuminance (int color)
  {
    int r = (color >> 16) & 0xFF;
    int g = (color >> 8) & 0xFF;
    int b = color & 0xFF;

    // The weights sum to 1000, so white gives 255*1000/1000 = 255 and pure green 0x00FF00 gives
    // 255*587/1000 = 149.
    return (r * 299 + g * 587 + b * 114) / 1000;
  }


  public static boolean isDark (int color)
  {
    return getLuminance (color) < 128;
  }


  /** Unknown names give 0, the "white" default */
  public static int indexOfTheme (String name)
  {
    for (int i = 0; i < themeNames.length; ++ i) {
      if (themeNames [i].equals (name)) {
        return i;
      }
    }

    return 0;
  }


  public static boolean isDarkTheme (String name)
  {
    return isDark (themeColors [indexOfTheme (name)][0]);
  }


  /** Halves every channel: the result is opaque and its luminance below 128 */
  public static int darken (int color)
  {
    // Shifting right moves each channel down one bit; the mask drops the bit spilled from the
    // channel above and any sign bits, so 0xFFFFFFFF becomes 0xFF7F7F7F, with luminance 127.
    return 0xFF000000 | ((color >> 1) & 0x7F7F7F);
  }


  /** Moves every channel half way to white: the result is opaque and its luminance 128 or more */
  public static int lighten (int color)
  {
    int result = 0xFF000000;

    for (int shift = 0; shift <= 16; shift += 8)
    {
      int c = (color >> shift) & 0xFF;
      // c = 0 gives 0 + 128 = 128 and c = 255 gives 255 + 0 = 255, so every channel ends in
      // 128..255.
      result |= (c + (256 - c) / 2) << shift;
    }

    return result;
  }
}
