package wellefen.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javalc6.util.WebFetch;

public class ReportBug extends Activity
{
	static String app = "wellefen.dictionary.ReportBug";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent starting_intent = getIntent();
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
    				if (packageName == null)
    					packageName = starting_intent.getStringExtra("packageName");
    				javalc6.util.ReportBug.reportError(new WebFetch(), packageName+"-"+starting_intent.getStringExtra("version"), Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), starting_intent.getStringExtra("report"));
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
	    if (getParent() == null) 
	       setResult(result);
	    else
	    	getParent().setResult(result);
	    finish();
	}

}
