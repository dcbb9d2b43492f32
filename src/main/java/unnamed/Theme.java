/*
 * Holds the shared colors, spacing, fonts, debug flag and softkey labels as mutable static fields
 * that widgets read directly. Colors are packed 0xRRGGBB integers. The fonts are fetched once from
 * the device when the class loads, all in the proportional face.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Theme {
  /**
   * Several fields share this value, but each is a separate field, so restyling one area means
   * changing every field that area reads.
   */
  public static int colorBackground = 0x223377; // dark blue
  public static int colorBorder = 0x223377; // dark blue
  public static int colorHeader = 0x223377; // dark blue to match background
  public static int colorAccent = 0x425397;
  public static int colorSeparator = 0x223377;
  public static int colorFocus = 0x425397;
  public static int colorOnline = 0x2407DB;
  public static int colorAway = 0x4427FB;
  public static int colorHighlight = 0xB0C2C8;
  
  public static int colorLight = 0xDDDDFF;
  public static int colorWhite = 0xffffff; // white
  public static int colorMuted = 0x888888; //
  public static int colorLightText = 0xDDDDFF;
  public static int colorBlack = 0x000000; // black
  public static int colorTransparent = 0x000000; // transparent
  public static int colorLink = 0x3B5997;

  public static int colorPale = 0xDDE7EC;
  public static int colorPaleAlt = 0xDDE7EC;
  
  public static int colorGrey = 0x444444; // grey
  public static int colorSilver = 0xAAAAAA; // silver
  public static int colorDark = 0x223377;
  public static int colorTitle = 0xACC2D8;
  /** inner frame of a selected framed widget */
  public static int colorFrameSelected = 0x5C87E5;
  /** text typed into an input box */
  public static int colorText = 0x000000;
  
  public static boolean debugEnabled = false;
  
  public static int itemGap = 7;

  /** Small plain font */
  public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
		                                       Font.STYLE_PLAIN, Font.SIZE_SMALL);

  /** Small bold font */
  public static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL,
	Font.STYLE_BOLD, Font.SIZE_SMALL);

   /**
    * Plain font one size above smallFont.
    */
   public static Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

  /**
   * Softkey labels are literal strings here, not looked up through ResourceStrings like the screen
   * texts.
   */
  public static String cancelLabel = "CANCEL";
  public static String selectLabel = "SELECT";

  public static String actionsLabel = "ACTIONS";
  public static String menuLabel = "MENU";
}
