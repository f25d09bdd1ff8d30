/*
 * Accepts crash reports from other apps sent with the REPORTBUG action and forwards them through
 * CrashReporter.sendReport. The caller must supply a "check" byte array equal to the digest built
 * from its package name; otherwise, or for any other action, the activity ends with
 * RESULT_CANCELED. Every path ends in sendResult, which also finishes the activity.
 */
package wellefen.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import app.ui.CrashReporter;

public class ReportBug extends Activity
{
	static String app = "wellefen.dictionary.ReportBug";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent starting_intent = getIntent();
		// This is null unless the caller used startActivityForResult; the concatenation then
		// hashes the text "null".
		String callingPackage = getCallingPackage();
		String action = starting_intent.getAction();
		if ("wellefen.dictionary.REPORTBUG".equals(action))
		{
			byte[] check = starting_intent.getByteArrayExtra("check");	
			try{
				// the caller proves itself with an MD5 digest of its package name between two fixed strings
		    	MessageDigest md = MessageDigest.getInstance("MD5");
		    	md.update(("dr7g?lep"+callingPackage+"r!te3es").getBytes());
		    	if ((check != null) && (Arrays.equals(check, md.digest())))
		    	{
			        String packageName = callingPackage;
    				// For a null calling package the name comes from the "packageName" extra.
    				if (packageName == null)
    					packageName = starting_intent.getStringExtra("packageName");
    				// The report is tagged as name-version, for example "a.b-3".
    				CrashReporter.sendReport(this, packageName+"-"+starting_intent.getStringExtra("version"), starting_intent.getStringExtra("report"), false, app);
       				sendResult(Activity.RESULT_OK);
    				return;
		    	}
			} catch (NoSuchAlgorithmException E)
		    {
		    }
		}

        sendResult(Activity.RESULT_CANCELED);
	}

	public void sendResult(int result) 
	{
	    // When embedded in a parent activity, the result is set on the parent.
	    if (getParent() == null) 
	       setResult(result);
	    else
	    	getParent().setResult(result);
	    finish();
	}

}
