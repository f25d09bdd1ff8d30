/*
 * Moves one screen's data between its BackupHost and backup files, gzip on save and gzip or plain
 * JSON on restore. For folder work up to API 29, each entry point first passes mayUseFolder, which
 * parks the request as pending and asks for the storage permission. The screen must forward the
 * grant to onPermissionGranted and its launcher results to handleActivityResult, which finishes
 * storage access framework saves and imports. Every save and restore goes through save or
 * restoreFrom, and both record their outcome in the static debugInfo, which therefore holds the
 * last event across all instances.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.json.JSONException;

import wellefen.dictionary.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Salva e ripristina i dati di uno schermo (il suo BackupHost) come file.
 * Un backup è il JSON del BackupHost compresso con gzip; l'importazione accetta anche il JSON semplice.
 * Fino ad API 29 i file stanno nella cartella pubblica "dir" (con il permesso di scrittura), poi
 * l'utente sceglie dove salvare con lo storage access framework. Codici dei launcher dello
 * schermo: 44 esportazione (condivisione), 42 importazione, 43 SAF.
 */
public final class BackupHelper
{
  /**
   * Request codes for both the permission request and the launchers; the host's launchers must use
   * these same numbers, since handleActivityResult claims only these three.
   */
  private static final int EXPORT = 44, IMPORT = 42, SAF = 43;
  private static final String MIME = "application/octet-stream";

  /** The last backup or restore, for the diagnostics */
  private static String debugInfo;

  private final Activity act;
  private final BackupHost host;
  /** The main screen: it alone writes the auto-backup and lists it among the backups */
  private final boolean full;
  /**
   * Passed to getExternalStoragePublicDirectory, so it is a folder name relative to the shared
   * storage root.
   */
  private final String dir;
  /** Waits for the storage permission asked with pendingCode */
  private Runnable pending;
  /**
   * A grant runs pending only when it carries this code.
   */
  private int pendingCode;

  public BackupHelper (Activity act, BackupHost host, boolean full, String dir)
  {
    this.act = act;
    this.host = host;
    this.full = full;
    this.dir = dir;
  }


  /** @return a line about the last backup or restore of this run, or null */
  public static String getDebugInfo ()
  {
    return debugInfo;
  }


  private static void log (String info)
  {
    Log.i ("BackupHelper", info);
    // Keeps only the newest line, stamped with the local date and time; each call overwrites the
    // one before.
    debugInfo = info + " at " + DateFormat.getDateTimeInstance ().format (new Date ());
  }


  private void tell (int resId, Object... args)
  {
    // The message is formatted from args, so backup_saved receives the saved path or label.
    Toast.makeText (act, act.getString (resId, args), Toast.LENGTH_LONG).show ();
  }


  /**
   * Up to API 29 the public folder needs the storage permission. Without it, it is asked for with
   * the given code, and onPermissionGranted runs the task again.
   */
  private boolean mayUseFolder (int code, Runnable task)
  {
    // Above API 29 the permission is never requested; up to 29 it is checked for this process and
    // uid.
    if (Build.VERSION.SDK_INT > 29
        || act.checkPermission (Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid (), Process.myUid ()) == PackageManager.PERMISSION_GRANTED) {
      return true;
    }

    // Only one request can wait: a second call before the answer replaces both the task and its
    // code.
    pending = task;
    pendingCode = code;
    act.requestPermissions (new String [] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, code);
    return false;
  }


  public void onPermissionGranted (int requestCode)
  {
    Runnable task = pending;

    if (task != null && requestCode == pendingCode)
    {
      // Cleared before running because the task calls its own method again, which goes through
      // mayUseFolder anew and may park a fresh task.
      pending = null;
      task.run ();
    }
  }


  /** Writes the backup to the file, or else to the URI. The JSON is built before the target is opened */
  private boolean save (File file, Uri uri, String label)
  {
    try
    {
      // Compressing into memory first means a failing buildBackupJson throws before
      // FileOutputStream is created, so an existing backup file is never truncated by a failed
      // save.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream ();

      try (GZIPOutputStream gzip = new GZIPOutputStream (bytes)) {
        gzip.write (host.buildBackupJson ().getBytes (StandardCharsets.UTF_8));
      }

      // When both are given the file wins; the content resolver opens the URI in "w" mode.
      try (OutputStream out = (file != null) ? new FileOutputStream (file) : act.getContentResolver ().openOutputStream (uri, "w")) {
        bytes.writeTo (out);
      }

      log ("backup " + label + ": " + bytes.size () + " bytes");
      return true;
    }
    catch (IOException | JSONException | RuntimeException e)
    {
      // RuntimeException is caught as well, so any failure ends as a log line and a false return
      // that the caller turns into a toast.
      log ("backup " + label + " failed: " + e);
      return false;
    }
  }


  private static String unpack (InputStream raw) throws IOException
  {
    BufferedInputStream in = new BufferedInputStream (raw);
    // mark(2) with reset lets the first two bytes be peeked and then read again by
    // GZIPInputStream, which needs the full header.
    in.mark (2);
    // 0x1F 0x8B starts every gzip stream, so plain JSON is read unchanged; a file shorter than two
    // bytes reads -1 and also counts as plain.
    boolean gzip = (in.read () == 0x1F) && (in.read () == 0x8B);
    in.reset ();

    InputStream src = gzip ? new GZIPInputStream (in) : in;
    ByteArrayOutputStream out = new ByteArrayOutputStream ();
    byte[] buffer = new byte [8192];

    for (int n; (n = src.read (buffer)) != -1; ) {
      out.write (buffer, 0, n);
    }

    // Decoded as UTF-8, the same charset save encodes with.
    return out.toString ("UTF-8");
  }


  private void restoreFrom (Uri uri, String label)
  {
    boolean done;

    try (InputStream in = act.getContentResolver ().openInputStream (uri))
    {
      // openInputStream can return null; throwing here routes that case through the same failure
      // path as a read error.
      if (in == null) {
        throw new IOException ("cannot open " + uri);
      }

      done = host.restoreBackupJson (unpack (in));
      log ("restore " + label + (done ? ": done" : ": nothing to restore"));
    }
    catch (IOException | JSONException | RuntimeException e)
    {
      done = false;
      log ("restore " + label + " failed: " + e);
    }

    // A false result from the host and any exception both give the restore_failed toast.
    tell (done ? R.string.backup_restored : R.string.restore_failed);
  }


  /** The resource as a dialog icon if it is a drawable (the callers also pass paths XML ids, which are not), tinted */
  private Drawable icon (int resId, int color)
  {
    Drawable icon = null;

    try
    {
      // getResourceTypeName throws for an unknown id; the empty catch absorbs it and the save icon
      // below is used instead.
      String type = act.getResources ().getResourceTypeName (resId);

      if (type.equals ("drawable") || type.equals ("mipmap")) {
        icon = act.getDrawable (resId);
      }
    }
    catch (RuntimeException ignored) {}

    if (icon == null) {
      icon = act.getDrawable (android.R.drawable.ic_menu_save);
    }

    // mutate keeps the tint from reaching other users of the same drawable resource.
    icon = icon.mutate ();
    icon.setTint (color);
    return icon;
  }


  private void share (File file, String authority)
  {
    try
    {
      Intent send = new Intent (Intent.ACTION_SEND);
      send.setType (MIME);
      // getUriForFile throws when the file lies outside the paths configured for authority; the
      // catch turns that into a backup_failed toast.
      send.putExtra (Intent.EXTRA_STREAM, FileProvider.getUriForFile (act, authority, file));
      send.putExtra (Intent.EXTRA_SUBJECT, host.getListTitle ());
      // Lets the receiving app read the content URI without a storage permission of its own.
      send.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
      host.startExport (Intent.createChooser (send, act.getString (R.string.share)));
    }
    catch (RuntimeException e)
    {
      log ("share " + file.getName () + " failed: " + e);
      tell (R.string.backup_failed);
    }
  }


  /**
   * Saves the backup as "name" in the public folder up to API 29, and as "fileName" in the app's
   * own folder after that (reached when the storage access framework is missing). A dialog then
   * tells where, and offers to share the file through the FileProvider.
   * @param iconColor tint of the dialog icon
   * @param resId     the dialog icon when it names a drawable
   */
  public void exportBackup (final int iconColor, final String name, final String fileName, final String authority, final int resId)
  {
    // The retry lambda repeats this call with the same arguments once the permission arrives.
    if (! mayUseFolder (EXPORT, () -> exportBackup (iconColor, name, fileName, authority, resId))) {
      return;
    }

    final File file;

    if (Build.VERSION.SDK_INT <= 29)
    {
      File folder = Environment.getExternalStoragePublicDirectory (dir);
      // mkdirs does nothing when the folder already exists; a folder that cannot be made shows up
      // as a failed save.
      folder.mkdirs ();
      file = new File (folder, name);
    }
    else {
      // The app's own external folder needs no permission, and the file there is named fileName
      // rather than name.
      file = new File (act.getExternalFilesDir (null), fileName);
    }

    if (! save (file, null, file.getName ()))
    {
      tell (R.string.backup_failed);
      return;
    }

    // The dialog appears only after a successful save, and its neutral button shares that same
    // file.
    new AlertDialog.Builder (act)
      .setIcon (icon (resId, iconColor))
      .setTitle (host.getListTitle ())
      .setMessage (act.getString (R.string.backup_saved, file.getPath ()))
      .setPositiveButton (android.R.string.ok, null)
      .setNeutralButton (R.string.share, (dialog, which) -> share (file, authority))
      .show ();
  }


  /**
   * After API 29 a backup is saved where the user chooses: this starts ACTION_CREATE_DOCUMENT
   * (request 43, whose result writes the file) and returns true. It returns false up to API 29,
   * or when nothing handles the request; the caller then exports with exportBackup.
   */
  public boolean needsFolderAccess (String name)
  {
    if (Build.VERSION.SDK_INT <= 29) {
      return false;
    }

    Intent intent = new Intent (Intent.ACTION_CREATE_DOCUMENT);
    intent.addCategory (Intent.CATEGORY_OPENABLE);
    intent.setType (MIME);
    intent.putExtra (Intent.EXTRA_TITLE, name);
    return host.launchSaf (intent);
  }


  /**
   * Lets the user pick a backup to import (request 42).
   * @param getContent true for ACTION_GET_CONTENT, false for ACTION_OPEN_DOCUMENT
   */
  public void pickFile (String mime, boolean getContent)
  {
    Intent intent = new Intent (getContent ? Intent.ACTION_GET_CONTENT : Intent.ACTION_OPEN_DOCUMENT);
    intent.addCategory (Intent.CATEGORY_OPENABLE);
    intent.setType (mime);

    try {
      host.startImport (intent);
    }
    catch (ActivityNotFoundException e)
    {
      log ("no file picker: " + e);
      tell (R.string.restore_failed);
    }
  }


  /** Imports a picked file, or one opened with ACTION_VIEW */
  public void importUri (Uri uri)
  {
    // The last path segment only labels the log line; a URI without one logs "null".
    restoreFrom (uri, uri.getLastPathSegment ());
  }


  /**
   * Restores the newer of "name" in the backup folder and "file" in the app's own folder (for
   * the main screen that is the auto-backup).
   */
  public void restoreBackup (final String name, final String file)
  {
    if (! mayUseFolder (IMPORT, () -> restoreBackup (name, file))) {
      return;
    }

    File shared = new File (Environment.getExternalStoragePublicDirectory (dir), name);
    File own = new File (act.getExternalFilesDir (null), file);
    // lastModified is 0 for a missing file
    File newest = (own.lastModified () > shared.lastModified ()) ? own : shared;

    // On a tie, including both files missing, shared is picked; isFile then decides, so a missing
    // pick gives no_backups.
    if (newest.isFile ()) {
      restoreFrom (Uri.fromFile (newest), newest.getName ());
    }
    else {
      tell (R.string.no_backups);
    }
  }


  /**
   * Lists the backups ("dictionary.*" files, and for the main screen the auto-backup "*.z") in
   * the backup folder and the app's own folder, newest first; the one chosen is restored.
   */
  public void chooseBackup (final int iconColor)
  {
    if (! mayUseFolder (IMPORT, () -> chooseBackup (iconColor))) {
      return;
    }

    final ArrayList<File> files = new ArrayList<> ();

    for (File folder : new File [] { Environment.getExternalStoragePublicDirectory (dir), act.getExternalFilesDir (null) })
    {
      // getExternalFilesDir returns null when shared storage is unavailable, and listFiles returns
      // null for a missing folder; either way that folder is skipped.
      File[] list = (folder != null) ? folder.listFiles () : null;

      if (list != null) {
        for (File f : list) {
          // Only the main screen (full) also lists ".z" files.
          if (f.isFile () && (f.getName ().startsWith ("dictionary.") || (full && f.getName ().endsWith (".z")))) {
            files.add (f);
          }
        }
      }
    }

    if (files.isEmpty ())
    {
      tell (R.string.no_backups);
      return;
    }

    // b is compared before a, so a later lastModified sorts earlier.
    Collections.sort (files, (a, b) -> Long.compare (b.lastModified (), a.lastModified ()));
    DateFormat format = DateFormat.getDateTimeInstance ();
    String[] labels = new String [files.size ()];

    for (int i = 0; i < labels.length; ++ i) {
      labels [i] = files.get (i).getName () + "\n" + format.format (new Date (files.get (i).lastModified ()));
    }

    new AlertDialog.Builder (act)
      .setIcon (icon (android.R.drawable.ic_menu_recent_history, iconColor))
      .setTitle (host.getListTitle ())
      .setItems (labels, (dialog, which) -> restoreFrom (Uri.fromFile (files.get (which)), files.get (which).getName ()))
      .setNegativeButton (android.R.string.cancel, null)
      .show ();
  }


  /** The weekly full backup into the app's own folder, written when the main screen closes */
  public void autoBackup (String file)
  {
    // Non-full screens write nothing, and a failed save here is only logged, never shown.
    if (full) {
      save (new File (act.getExternalFilesDir (null), file), null, file);
    }
  }


  /**
   * Handles the results of the launchers 44 (share), 42 (file picked: import it) and 43 (document
   * created: write the backup into it). Cancelled requests are consumed quietly.
   * @return false for any other request code
   */
  public boolean handleActivityResult (int requestCode, int resultCode, Intent data)
  {
    // Other codes are left for the caller to handle.
    if (requestCode != EXPORT && requestCode != IMPORT && requestCode != SAF) {
      return false;
    }

    Uri uri = (data != null) ? data.getData () : null;

    // Cancelled or empty results skip this block yet still return true, and a 44 (share) result is
    // consumed without any action.
    if (resultCode == Activity.RESULT_OK && uri != null)
    {
      if (requestCode == IMPORT) {
        importUri (uri);
      }
      else if (requestCode == SAF)
      {
        // The URI's last path segment labels both the log line and the toast.
        String label = uri.getLastPathSegment ();

        if (save (null, uri, label)) {
          tell (R.string.backup_saved, label);
        }
        else {
          tell (R.string.backup_failed);
        }
      }
    }

    return true;
  }
}
