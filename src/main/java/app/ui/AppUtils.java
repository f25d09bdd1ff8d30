package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public abstract class AppUtils
{
  public static String getDate ()
  {
    Calendar c = Calendar.getInstance();
    final int year = c.get (Calendar.YEAR);
    // MONTH is zero-based. Month and day are not zero-padded, so the fifth of March ends in
    // "-3-5".
    final int month = c.get (Calendar.MONTH) + 1;
    final int day = c.get (Calendar.DATE);
    return ("" + year + "-" + month + "-" + day);
  }


  public static String getBaseLanguage (String language)
  {
    int index = language.indexOf ('_');
    // "pt_BR" gives "pt"; a tag without '_' is returned whole.
    return (index != -1) ? language.substring (0, index) : language;
  }


  public static Locale parseLocale (String tag)
  {
    char SEPARATOR = '_';
    Locale l;

    // Prefix match only: "en_US" and "english" both become Locale.ENGLISH, and any country part is
    // dropped.
    if      (tag.startsWith ("en")) l = Locale.ENGLISH;
    else if (tag.startsWith ("fr")) l = Locale.FRENCH;
    else if (tag.startsWith ("it")) l = Locale.ITALIAN;
    else if (tag.startsWith ("de")) l = Locale.GERMAN;
    else {
      int index = tag.indexOf (SEPARATOR);
      // Splits at the first '_': "pt_BR" gives language "pt" and country "BR". Everything after it
      // becomes the country.
      l = (index != -1) ? new Locale (tag.substring (0, index), tag.substring (index + 1)) : new Locale (tag);
    }

    return l;
  }


  /**
   * Accoda una interruzione di paragrafo alla stringa data,
   * limitandosi a concatenare le parti necessarie
   */
  private static void appendParagraphBreak (final StringBuilder sb)
  {
    // Leaves the text ending in at least one blank line: "a" and "a\n" both become "a\n\n", and
    // "a\n\n" is unchanged. An empty buffer stays empty, so output never starts with breaks.
    int l = sb.length ();

    // Ultimi caratteri
    if ((l >= 1) && (sb.charAt (l - 1) == '\n'))
    {
      if ((l >= 2) && (sb.charAt (l - 2) == '\n')) {
        return;
      }

      sb.append ("\n");
    }
    else
    {
      if (l != 0) {
        sb.append ("\n\n");
      }
    }
  }


  private static void appendSpace (StringBuilder sb)
  {
    // One space between table cells, but none at the start or right after a newline.
    if (sb.length () != 0)
    {
      char c = sb.charAt (sb.length () - 1);

      if (c != '\n') {
        sb.append (" ");
      }
    }
  }


  /**
   * Rende testo normale da HTML: i tag vengono rimossi e alcuni comandi
   * di impaginazione diventano a capo, rientri o elenchi puntati e numerati
   * @param html Stringa html da formattare
   * @param maxCompression true per usare solo a capo al posto di punti e numeri d'elenco
   * @return     Formattata nel modo migliore possibile
   */
  public static String htmlToText (String html, boolean maxCompression)
  {
    // With maxCompression, list items become plain newlines, with no dash and no numbers.
    final String bullet = maxCompression ? "\n" : "\n- ";
    int l = html.length ();
    StringBuilder sb = new StringBuilder (l);
    int i = 0;

    // Lista di primo livello: profondità corrente, tipo e numero d'ordine
    int listDepth = 0;
    boolean orderedList = false;
    int itemNumber = 0;

    while (i < l)
    {
      // -1 se è finita
      final int tagStart = html.indexOf ('<', i);

      if (tagStart == -1) {
        break;
      }

      // Aggiungi il testo fino al '<'
      sb.append (html, i, tagStart);

      // Cerca il '>' seguente, o si arrende
      int tagEnd = html.indexOf ('>', tagStart);

      // An unclosed '<' is kept: it and everything after it are appended as text below.
      if (tagEnd == -1) {
        // Il residuo riparte dal '<' non chiuso
        i = tagStart;
        break;
      }

      // Prova a fare la conversione, rimuovendo i bordi e convertendo in minuscoli
      final String tag = html.substring (tagStart + 1, tagEnd).trim ().toLowerCase ();

      switch (tag)
      {
      ////// ENTRY SECTION
      case "p":
      case "h1":
      case "h2":
      case "h3":
      case "div":
      case "blockquote":
        appendParagraphBreak (sb);
        break;

      case "/p":
      case "/h1":
      case "/h2":
      case "/h3":
      case "/div":
      case "/blockquote":
        appendParagraphBreak (sb);
        break;

      ////// ALONE SECTION
      case "br":
      case "hr":
      case "br/":
      case "tr":
      case "dt":
        sb.append ("\n");
        break;

      case "ul":
      case "ol":
        // Only the outermost list sets the type and restarts numbering; nested lists only deepen
        // listDepth.
        if (++ listDepth == 1)
        {
          orderedList = tag.equalsIgnoreCase ("ol");
          itemNumber = 0;
        }
        break;

      // Numerato solo nelle liste ordinate di primo livello
      case "li":
        // Items of nested lists get bullets even inside an ordered list.
        if (! maxCompression && orderedList && (listDepth == 1))
        {
          ++ itemNumber;
          sb.append ("\n").append (itemNumber).append (". ");
          break;
        }
        sb.append (bullet);
        break;

      case "dd":
        sb.append ("\n    ");
        break;

      case "td":
      case "th":
        appendSpace (sb);
        break;

      ////// EXIT SECTION
      case "/ul":
      case "/ol":
        sb.append ("\n");
        if (-- listDepth == 0) {
          orderedList = false;
        }
        break;

      case "/dt":
      case "/dl":
        sb.append ("\n");
        break;

      default:
        break;
      }

      // Il prossimo giro riparte dopo il tag
      i = tagEnd + 1;
    }

    // Residuo finale
    if (i < l) {
      // Text after the last tag, or from an unclosed '<' onward.
      sb.append (html.substring (i));
    }

    return sb.toString ();
  }


  public static boolean isPackageInstalled (String pkg, PackageManager m)
  {
    try
    {
      m.getPackageInfo (pkg, PackageManager.GET_ACTIVITIES);
      return true;
    }
    catch (PackageManager.NameNotFoundException ex) {
      return false;
    }
  }


  /**
   * True se esiste almeno una fotocamera non frontale; in caso di errore
   * dice se è installato il plugin OCR
   * @param ctx Un contesto qualunque
   * @return a boolean value
   */
  public static boolean isBackCameraAvailable (Context ctx)
  {
    CameraManager manager = (CameraManager) ctx.getSystemService (Context.CAMERA_SERVICE);
    boolean added = false;

    if (manager != null)
    {
      try
      {
        for (String id : manager.getCameraIdList ())
        {
          CameraCharacteristics c = manager.getCameraCharacteristics (id);
          Integer orientation = c.get (CameraCharacteristics.LENS_FACING);

          // A camera without a LENS_FACING value is ignored; any facing other than front counts.
          if ((orientation != null) && (orientation != CameraCharacteristics.LENS_FACING_FRONT)) {
            added = true;
          }
        }
      }
      catch (RuntimeException | CameraAccessException ex)
      {
        // A failure replaces any result found so far with whether the OCR plugin is installed.
        Log.d ("Utilities", "RuntimeException in is_backcamera_available() invocation", ex);
        added = isPackageInstalled ("wellefen.plugin.ocr", ctx.getPackageManager ());
      }
    }

    return added;
  }


  /**
   * Converte le sequenze di escape in stile Java (barra, virgolette, b, f, n, r, t,
   * unicode a 4 cifre esadecimali e ottali) nei caratteri corrispondenti.
   * Una sequenza sconosciuta lascia la barra e scarta il carattere seguente.
   * @param str input text
   * @return converted text
   */
  public static String unescapeJava (final String str)
  {
    // Input without a backslash is returned as the same instance.
    int firstBackslash = str.indexOf ('\\');

    if (firstBackslash != -1)
    {
      final int l = str.length ();
      StringBuilder sb = new StringBuilder (l);

      if (firstBackslash > 0) {
        sb.append (str, 0, firstBackslash);
      }

      for (int x = firstBackslash; x < l; )
      {
        char c = str.charAt (x);

        if (c != '\\')
        {
          sb.append (c);
          ++ x;
        }

        else if (x < l - 1)
        {
          c = str.charAt (++ x);

          switch (c)
          {
          case '\\':
            c = '\\';
            break;

          case 't':
            c = '\t';
            break;

          case 'b':
            c = '\b';
            break;

          case 'n':
            c = '\n';
            break;

          case 'r':
            c = '\r';
            break;

          case 'f':
            c = '\f';
            break;

          case 'u':
            // escape unicode a 4 cifre?
            if (x < str.length() - 4)
            {
              char c0 = str.charAt (x + 1);
              char c1 = str.charAt (x + 2);
              char c2 = str.charAt (x + 3);
              char c3 = str.charAt (x + 4);
              // Four characters that are not all hex digits are kept like a sequence too short
              // to decode.
              try
              {
                sb.append (Character.toChars (Integer.parseInt (c0 + "" + c1 + c2 + c3, 16)));
                x += 5;
                continue;
              }
              catch (IllegalArgumentException e) {}
            }
            break;

          case '0':
          case '1':
          case '2':
          case '3':
          case '4':
          case '5':
          case '6':
          case '7':
          {
            // Fino a tre cifre ottali
            int value = c - '0';

            // Up to three octal digits: "\101" gives 65, 'A', and "\7" gives 7.
            if ((x < l - 1) && (str.charAt (x + 1) >= '0') && (str.charAt (x + 1) <= '7'))
            {
              ++ x;
              value = (value << 3) + (str.charAt (x) - '0');

              if ((x < l - 1) && (str.charAt (x + 1) >= '0') && (str.charAt (x + 1) <= '7'))
              {
                ++ x;
                value = (value << 3) + (str.charAt (x) - '0');
              }
            }

            sb.append ((char) value);
            ++ x;
            continue;
          }

          case '"':
          case '\'':
            // An escaped quote yields the quote itself.
            break;

          default:
            c = '\\';
            break;
          }

          sb.append (c);
          ++ x;
        }

        else
        {
          // Barra finale
          sb.append (c);
          ++ x;
        }
      }

      return sb.toString ();
    }

    return str;
  }
}
