package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

/**
 * Si occupa di gestire la presenza di crash dovuti ad eccezioni non gestite
 * e di inviare un messaggio di diagnostica al server di distribuzione,
 * in modo che possano essere intercettati e corretti dagli sviluppatori.
 */
public abstract class CrashReporter
{
  /** Un ID casuale legato a questa installazione, salvato nelle preferenze */
  private static String getInstallId (final Context ctx)
  {
    // The id is created once per installation under "briciola". Later calls only read it.
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (ctx);
    long id;

    // Leggi o inventa
    if (! preferences.contains ("briciola"))
    {
      id = new SecureRandom ().nextLong ();
      SharedPreferences.Editor editor = preferences.edit ();
      editor.putLong ("briciola", id);
      // apply writes in the background, but the value is readable at once, so later calls in this
      // process get the same id.
      editor.apply ();
    }
    else {
     id = preferences.getLong ("briciola", 0);
    }

   // The hex form is unsigned, so a negative id gives 16 digits: -1 becomes "ffffffffffffffff".
   return Long.toHexString (id);
  }


  /**
   * Instaura la routine di gestione eccezioni per la current thread,
   * se non è già presente.
   */
  public static void installCrashHandler (Context ctx)
  {
    // Resta con quella che avevamo
    Thread me = Thread.currentThread ();
    Thread.UncaughtExceptionHandler previousHandler = me.getUncaughtExceptionHandler ();

    // Repeated calls on one thread add no second reporting handler that would wrap the first.
    if (! (previousHandler instanceof ReportingExceptionHandler)) {
      me.setUncaughtExceptionHandler (new ReportingExceptionHandler (ctx, previousHandler));
    }
  }


  /**
   * Shared by reportException and the crash handler: once it is above zero, neither sends again.
   * sendReport ignores it.
   */
  private static int reportCount;


  /**
   * Crea e invia un messaggio di diagnostica al server di distribuzione in una thread
   * separata. Se l'host non risponde nessun errore viene propagato al caller per non
   * aggiungere altro disastro al disastro
   * @param ctx    Un contesto qualunque
   * @param source Identificativo originatore (l'app)
   * @param err    Un messaggio esplicativo
   * @param stack  true se aggiungere anche lo stack di chiamate
   * @param type   Chiave del report
   */
  public static void sendReport (final Context ctx, final String source, final String err, final boolean stack, final String type)
  {
    // The call stack is taken here, on the caller's thread.
    final Throwable t = new Throwable ();
    // Runs on its own thread so the caller never waits on the network; every failure is swallowed.
    new Thread ()
    {
      @Override
      public void run ()
      {
        StringBuilder sb = new StringBuilder (err);

        if (stack)
        {
          StackTraceElement[] items = t.getStackTrace ();

          // Starts at 1 to skip frame 0, this sendReport where the Throwable was created.
          for (int i = 1; i < items.length ; ++ i) {
            sb.append ("<br>at ").append (items [i]);
          }
        }

        try
        {
          Locale locale = Locale.getDefault ();
          String where = locale.getLanguage ();

          HashMap<String, String> params = new HashMap<> ();
          params.put ("key", type);
          params.put ("msg", sb.toString ());
          params.put ("s", source);
          params.put ("l", where);
          params.put ("uid", getInstallId (ctx));

          WebClient sender = new WebClient ();
          sender.send ("https://crash-reports.example/error", params);
        }
        catch (Exception ignored) {}
      }
    }.start ();
  }


  /**
   * Invia il messaggio di diagnostica su una eccezione generata da un metodo
   * che intanto comunque gestisce l'errore come sempre
   * @param ctx Un contesto qualunque 
   * @param source Identificativo originatore (l'app)
   * @param exc L'eccezione relativa all'errore
   */
  public static void reportException (final Context ctx, final String source, final Throwable exc)
  {
    // Niente report duplicati
    if (reportCount > 0)
      return;

    new Thread ()
    {
      @Override
      public void run ()
      {
        try
        {
          StringBuilder sb = new StringBuilder (exc.toString ());
          StackTraceElement[] items = exc.getStackTrace ();

          for (StackTraceElement s : items) {
            sb.append ("<br>at ").append (s);
          }

          Locale locale = Locale.getDefault ();
          String where = locale.getLanguage ();
          HashMap<String, String> params = new HashMap<> ();

          // Chiave: tipo di eccezione e classe di origine
          String type = exc.getClass().getName ();
          // Example: "java.lang.IllegalStateException in app.ui.Foo". An empty stack leaves the
          // type alone.
          String key = (items.length > 0)
                       ? type + " in " + items [0].getClassName ()
                       : type;

          params.put ("key", key);
          params.put ("msg", sb.toString ());
          params.put ("s", source);
          params.put ("l", where);
          params.put ("uid", getInstallId (ctx));

          WebClient sender = new WebClient ();
          sender.send ("https://crash-reports.example/error", params);
          // Counted only after send returns normally, so a failed send still allows a later
          // report.
          ++ reportCount;
        }
        catch (Exception ex) {}
      }
    }.start ();
  }


  // Handler per le eccezioni
  private static class ReportingExceptionHandler implements Thread.UncaughtExceptionHandler
  {
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final String installId;
    private final String appVersion;
    private final boolean expired;

    /**
     * Crea un'istanza da inserire tramite setUncaughtExceptionHandler()
     * @param ctx Un contesto qualunque
     * @param previousHandler L'handler precedente, a cui passare l'errore
     * quando il report non viene inviato
     */
    ReportingExceptionHandler (Context ctx, Thread.UncaughtExceptionHandler previousHandler)
    {
      this.defaultHandler = previousHandler;
      // The id and version are computed once here, so the crash path needs no preference or
      // package lookups.
      this.installId = getInstallId (ctx);

      // Versione corrente e package name
      PackageManager pm = ctx.getPackageManager ();
      String pkg  = ctx.getPackageName ();
      // Kept as "<pkg>-unknown" if the package info cannot be read.
      String v = pkg + "-unknown";

      try {
        PackageInfo info = pm.getPackageInfo (pkg, 0);
        if (info != null) {
          v = pkg + "-" + info.versionName;
        }
      }
      catch (Exception ignored) {}

      this.appVersion = v;

      // Istante della build, in minuti, codificato in base 36
      String expireTag = "7.0-16cwo".substring (4);
      // Parsed in radix 36; a character outside digits and letters throws NumberFormatException
      // from this constructor.
      long expireTime  = Long.valueOf (expireTag, 36);

      // Soglia in minuti
      long now = System.currentTimeMillis ();
      // Minutes since the fixed millisecond base, the same unit as expireTime.
      long endSession = (now - 1605916800000L) / 60000L;

      // Oltre 180 giorni dalla build i report sono disabilitati
      this.expired = (endSession - expireTime) > (72 * 60 * 60);
    }


    private boolean sendCrashReport (Thread t, Throwable exc)
    {
      if (this.expired) {
        return false;
      }

      // Niente report duplicati
      if (reportCount > 0) {
        return false;
      }
      // Counted before sending, so even a failed attempt blocks every later report.
      ++ reportCount;

      // Permette l'accesso alla rete da questa thread
      try {
        // The handler runs on the crashing thread, whose StrictMode policy may forbid network
        // access. Where StrictMode is missing the error is ignored.
        StrictMode.setThreadPolicy (new StrictMode.ThreadPolicy.Builder ().permitNetwork ().build ());
      }
      catch (NoClassDefFoundError err) {}

      try
      {
        Locale locale = Locale.getDefault ();
        String where = locale.getLanguage ();

        StringBuilder sb;
        StackTraceElement[] items;
        Throwable cause;

        // Stack completo dell'eccezione e prima riga di ogni causa nidificata
        sb = new StringBuilder (exc.toString ());
        items = exc.getStackTrace ();
        cause = exc.getCause ();

        for (StackTraceElement s : items) {
          sb.append ("<br>at ").append (s);
        }

        while (cause != null)
        {
          items = cause.getStackTrace ();
          sb.append ("<br>Caused by: ").append (cause).append ("<br>at ").append (items [0]);
          cause  = cause.getCause ();
        }

        // Chiave: tipo di eccezione e metodo di origine
        HashMap<String, String> params = new HashMap<> ();
        String type = exc.getClass().getName ();
        // After the cause loop, items holds the stack of the deepest cause. The key pairs the
        // outer exception type with that cause's top frame.
        String key = (items.length > 0)
                     ? type + " in " + items [0].getClassName () + "." + items [0].getMethodName ()
                     : type;

        params.put ("key", key);
        params.put ("msg", sb.toString ());
        params.put ("s", this.appVersion);
        params.put ("l", where);
        params.put ("uid", this.installId);

        WebClient sender = new WebClient ();
        sender.send ("https://crash-reports.example/error", params);
        return true;
      }
      catch (Exception ex)
      {
        Log.d ("ReportBug", "Exception");
        return false;
      }
    }


    /**
     * Invia il report e termina il processo; se il report non viene inviato
     * passa l'errore all'handler originale
     * @param t La thread che ha generato l'errore
     * @param exc L'eccezione relativa
     */
    @Override
    public void uncaughtException (Thread t, Throwable exc)
    {
      if (sendCrashReport (t, exc))
      {
        try {
          // Leaves the report a second before the process ends. exit(0) skips the previous handler
          // entirely.
          Thread.sleep (1000);
        } catch (InterruptedException e) {}

        System.exit (0);
      }
      else {
        // Expired, duplicate and failed reports all go to the previous handler.
        this.defaultHandler.uncaughtException (t, exc);
      }
    }
  }
}
