/*
 * Contract a screen implements so BackupHelper can turn its data into JSON and back and can start
 * its three activity-result launchers. BackupHelper calls buildBackupJson on every save and
 * restoreBackupJson after reading a file.
 */
package app.ui;

import android.content.Intent;

import org.json.JSONException;

/**
 * Lo schermo che BackupHelper serve: avvia i launcher dei risultati e
 * converte i propri dati da e verso JSON
 */
public interface BackupHost
{
  /** Starts the export (share) launcher, request code 44 */
  void startExport (Intent intent);

  /** Starts the import (file picker) launcher, request code 42 */
  void startImport (Intent intent);

  /** Starts the storage access framework launcher, request code 43; false when no app handles it */
  boolean launchSaf (Intent intent);

  /** What the backup holds, e.g. "Bookmarks": the title of the backup dialogs and the share subject */
  String getListTitle ();

  /**
   * Returns the screen's whole data as JSON text; a JSONException makes the save fail before any
   * file is opened.
   */
  String buildBackupJson () throws JSONException;

  /** False when the JSON holds nothing this screen can restore */
  boolean restoreBackupJson (String json) throws JSONException;
}
