/*
 * Keeps the folder, provider type, provider package and authority from the last broadcast it
 * received, and exposes them through getters and setters. onReceive overwrites all four with the
 * intent's string extras, so an extra missing from the broadcast leaves that field null rather
 * than its initial value, such as "nofolder".
 */
package garnovio.android.fce.memorapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MemoReceiver extends BroadcastReceiver
{
	   private final String TAG = "MemoReceiver";
	   private String folder="nofolder";
	   private String tipoProvider="";
	   private String providerPackage="";
	   private String authority="";
	   
	   public String getFolder() {
		return folder;
	   }

	   public void setFolder(String folder) {
		this.folder = folder;
	   }
	   
	   public String getTipoProvider() {
		return tipoProvider;
	   }

	   public void setTipoProvider(String tipoProvider) {
		this.tipoProvider = tipoProvider;
	   }
	   
	   public String getProviderPackage() {
		return providerPackage;
	   }

	   public void setProviderPackage(String providerPackage) {
		this.providerPackage = providerPackage;
	   }
	   
	   public void setAuthority(String auth) {
		this.authority = auth;
	   }
		
	   /**
	    * Each delivery replaces all four values at once; the setters can prefill fields, but the
	    * next broadcast overrides them.
	    */
	   @Override
	   public void onReceive(Context context, Intent intent) {
	
		this.folder = intent.getStringExtra("folder");
		this.tipoProvider  = intent.getStringExtra("tipoProvider");
		this.providerPackage  =intent.getStringExtra("providerPackage");
		this.authority  =intent.getStringExtra("authority");
	}

	public String getAuthority() {
		return authority;
	}

		
}
