/*
 * Hosts a WebView showing a locally stored HTML map page and connects it to the phone. Location
 * fixes are pushed into the page as `javascript:` calls, preference changes are injected as script
 * assignments, and four buttons place phone calls. onCreate wires the views, configures the
 * WebView and its chrome client, registers the preference listener and the "Android" JavaScript
 * interface, and loads the page only on a fresh start; a recreated activity relies on the saved
 * WebView state. localizar needs locationManager, so it only works after onCreate.
 * MyLocationListener, alertbox and ApplySettings all write the shared jstext buffer, and the first
 * two also reset bt_localizar and mWait when a search ends.
 */
package br.gov.rr.cgpterr.sosronda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
	
	// ************************ Properties *******************************//
	
	protected WebView myWebView;
	
	/**
	 * Kept in a field so the listener stays reachable while registered, since SharedPreferences
	 * holds its change listeners only weakly.
	 */
	private PreferenceChangeListener mPreferenceListener = null;
	
	SharedPreferences prefs;
	
	ProgressBar mProgress;
	ProgressBar mWait;
	ImageView mLogo;
	ImageView mBrasao;
	TextView mLoad;
	TextView mGov;
	LinearLayout mLinearl;
	Button bt_localizar;
	Button bt_190;
	Button bt_192;
	Button bt_193;
	Button bt_156;
	private LocationManager locationManager = null;
	/**
	 * One instance is created with the activity so the same object is passed to every
	 * requestLocationUpdates call and to removeUpdates in onDestroy and onLocationChanged.
	 */
	private LocationListener locationListener = new MyLocationListener();
	
	/**
	 * lx, ax and rx keep the last preference values pushed into the page; jstext is reused as the
	 * buffer for every `javascript:` URL this class loads.
	 */
	String lx;
	String ax;
	int rx;
	String jstext;
	
	//************************* Methods **************************//

	public void ligarpara(View view) {
  
  		// The number is chosen by comparing the clicked view's identity with the four call
  		// buttons; any other view leaves id empty and the URI is just "tel:".
  		String id="";
  		
  		if (view==bt_190) {id = "190";}
  		if (view==bt_192) {id = "192";}
  		if (view==bt_193) {id = "193";}
  		if (view==bt_156) {id = "156";}
  		
  		// ACTION_CALL places the call directly instead of opening the dialer, which needs the
  		// CALL_PHONE permission at run time.
  		Intent callIntent = new Intent(Intent.ACTION_CALL);
  		callIntent.setData(Uri.parse("tel:" + id.trim()));
  		startActivity(callIntent);
  	}
	
	
    public void localizar(View view) {
		
    	// 2 means the GPS provider is enabled, 1 means only the network provider is, 0 means
    	// neither.
    	int flag = displayGpsStatus();
		
		if (flag==2) {
	        // Checking the label means a second tap during a search does not touch the spinner or
	        // text again; requesting updates with the same listener replaces the earlier
	        // registration.
	        if ("Localizar-me".equals(bt_localizar.getText().toString())) {
	    		mWait.setVisibility(View.VISIBLE);
	    		bt_localizar.setText("Localizando...Aguarde!");
	        }
	        
			// Asks for a GPS fix every 5000 ms or 10 m, but onLocationChanged unregisters after
			// the first fix, so each tap yields one position.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, locationListener);
		
		}
		
		// Both "network only" and "nothing enabled" lead to the dialog; passing false makes its
		// low-precision button fall back to the page's own geolocate control instead of the
		// network provider.
		if (flag<=1) {
        	alertbox("*** Habilita\u00e7\u00e3o do GPS ***", "Seu GPS est\u00e1 inativo. Ative-o para \"Alta precis\u00e3o\".", false);
		}
	}

	
	
    /**
     * Reads the secure location settings instead of asking LocationManager. GPS is checked first,
     * so a device with both providers enabled reports 2.
     */
    public int displayGpsStatus() {
		
    	ContentResolver contentResolver = getBaseContext().getContentResolver();
		boolean gpsStatus = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER);
		
        if (gpsStatus) {
			return 2;
		} 
		else {
			gpsStatus = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.NETWORK_PROVIDER);
			
			if (gpsStatus) {
				return 1;
			} 
			else {
				return 0;
			}
		}
	}

    /* Class My Location Listener */
    private class MyLocationListener implements LocationListener {

        /**
         * Builds one `javascript:` URL that creates an object holding an OpenLayers point,
         * reprojected from EPSG:4326 to EPSG:3857, plus a W3C-style position with coords and
         * timestamp, then hands it to the page's atulocation. The point takes longitude first,
         * e.g. lat 2.82, lng -60.67 gives Point(-60.67,2.82).
         */
        @Override
        public void onLocationChanged(Location loc) {
            
            Toast.makeText(getBaseContext(),"Lat: " + loc.getLatitude() + " Lng: "+ loc.getLongitude(),Toast.LENGTH_SHORT).show();

            jstext = "javascript: ";
            jstext += "var xpos = { point: new OpenLayers.Geometry.Point("+loc.getLongitude()+","+loc.getLatitude()+").transform('EPSG:4326','EPSG:3857'), ";
            jstext += "position: { ";
            jstext += "coords: { ";
            jstext += "latitude: " + loc.getLatitude() + ", ";
            jstext += "longitude: " + loc.getLongitude() + ", ";
            jstext += "accuracy: " + loc.getAccuracy() + ", ";
            jstext += "altitude: " + loc.getAltitude() + ", ";
            jstext += "heading: " + loc.getBearing() + ", ";
            jstext += "speed: " + loc.getSpeed() + "}, ";
            jstext += "timestamp: " + loc.getTime() + "}}; atulocation(xpos);";
            myWebView.loadUrl(jstext);

            // Unregistering right after the first fix turns each localizar tap into a one-shot
            // request.
            locationManager.removeUpdates(this);
            
            try{
            	bt_localizar.setText("Localizar-me");
            }catch (Exception e) {
                e.printStackTrace();
            }
            
            try{
                mWait.setVisibility(View.GONE);
            }catch (Exception e) {
                e.printStackTrace();
            }
            
        }

        /**
         * Provider and status changes are ignored; only a delivered fix restores the button label
         * and hides the spinner.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    } 
	
	
	/**
	 * Shows a non-cancelable dialog with two choices. "Ativar GPS" opens the system location
	 * settings and leaves the search state as it is. "Baixa Precisão" either requests network
	 * updates (when continua is true) or restarts the page's geolocate control and resets the
	 * button and spinner.
	 */
	protected void alertbox(String title, String mymessage, final boolean continua )
    {
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mymessage)
		       .setCancelable(false)
		       .setTitle(title)
		       .setPositiveButton("Ativar GPS",
		    		   new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
		        	   Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
		        	   startActivity(myIntent);
		        	   dialog.cancel();
		                
		           }
		       })
		       .setNegativeButton("Baixa Precis\u00e3o", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	    
		        	    if (continua) {
							// Network fixes go to the same listener, so the first one is injected
							// into the page and ends the request exactly like a GPS fix; here the
							// interval is 20000 ms or 10 m.
							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 10, locationListener);
		        	    }
		        	    else {
		        	    	
		                    // Deactivating and then activating restarts the page's geolocation
		                    // control, which relies on the WebView geolocation granted in
		                    // onGeolocationPermissionsShowPrompt.
		                    jstext = "javascript: geolocate.deactivate(); geolocate.activate();";
		                    myWebView.loadUrl(jstext);
		        	    	
		                    try{
		                    	bt_localizar.setText("Localizar-me");
		                    }catch (Exception e) {
		                        e.printStackTrace();
		                    }
		                    
		                    try{
		                        mWait.setVisibility(View.GONE);
		                    }catch (Exception e) {
		                        e.printStackTrace();
		                    }
		        	    	
		        	    }
		        	    
		                dialog.cancel();
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show(); 	
    }
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mProgress = findViewById(R.id.progressBar1);
        mWait = findViewById(R.id.progressBar2);
        mLogo = findViewById(R.id.imageView1);
        mBrasao = findViewById(R.id.imageView2);
        mLoad = findViewById(R.id.textView1);
        mGov = findViewById(R.id.textView2);
        mLinearl = findViewById(R.id.linearLayout1);
        bt_localizar = findViewById(R.id.button0);
        bt_190 = findViewById(R.id.button1);
        bt_192 = findViewById(R.id.button2);
        bt_193 = findViewById(R.id.button3);
        bt_156 = findViewById(R.id.button4);
        myWebView = findViewById(R.id.webView1);
        
        // Keeps the screen on while this activity's window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Captured for the dialog builders inside the anonymous WebChromeClient, where `this`
        // refers to the client rather than the activity.
        final MainActivity activity = this;
        
        WebSettings webSettings = myWebView.getSettings(); 
        
        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        
        // Geolocation and DOM storage must be on for the page's geolocate control and its stored
        // state to work.
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        
        // Set cache size to 20 mb
        webSettings.setAppCacheMaxSize( 1024 * 1024 * 20 );
        
        // set the path where we want to cache the file 
        String appCachePath = getCacheDir().getAbsolutePath();
        
        // The application cache is stored under the app's cache directory; the 20 MB limit set
        // above applies to it.
        webSettings.setAppCachePath( appCachePath );
        
        // Allow file access within the WebView
        webSettings.setAllowFileAccess(true);
        
        // Sets whether the application caches should be enabled on this WebView. The default is false.
        webSettings.setAppCacheEnabled(true);
        
        // Use the default cache behaviour for normal page loads
        webSettings.setCacheMode( WebSettings.LOAD_DEFAULT );
        
        // Gives the WebView a place under the files directory to keep geolocation permission data.
        webSettings.setGeolocationDatabasePath( this.getFilesDir().getPath() );
        
        // Sets whether the application caches should be enabled on this WebView. The default is false.
        webSettings.setAppCacheEnabled(true);
        
        // Sets whether Database Enabled should be enabled on this WebView.
        webSettings.setDatabaseEnabled(true);
        
        // A plain WebViewClient makes navigation stay inside this WebView instead of handing links
        // to a browser.
        myWebView.setWebViewClient(new WebViewClient());
        
        myWebView.setWebChromeClient(new WebChromeClient() {  
  
            @Override  
            public void onReceivedTitle(WebView view, String title) {

                super.onReceivedTitle(view, title);  
 
            	// Any page whose title is not "SOS Ronda", such as a WebView error page, is
            	// stopped and replaced with an inline error page. That replacement carries the
            	// expected title, so it does not trigger this branch again.
            	if (!title.equals("SOS Ronda")) {
            		
            		view.stopLoading();
            		
            		String summary = "<html><head><title>SOS Ronda</title></head><body><h1>Erro de conex&atilde;o.</h1><br>Tente novamente.</body></html>";
            		myWebView.loadData(summary, "text/html", "utf-8");

            	}
            }

        	@Override  
            public void onProgressChanged(WebView view, int newProgress) {

        		// Every load that reaches 100 hides the splash-style logo, crest and texts and
        		// shows the map, layout and locate button; repeating this on later loads changes
        		// nothing. mWait is also made visible here and is hidden again only when a search
        		// ends.
        		mProgress.setProgress(newProgress);
        		if (newProgress == 100){
        				
        						mProgress.setVisibility(View.GONE);
        				 		mLogo.setVisibility(View.GONE);
        				 		mBrasao.setVisibility(View.GONE);
        				 		mLoad.setVisibility(View.GONE);
        				 		mGov.setVisibility(View.GONE);
        				 		mLinearl.setVisibility(View.VISIBLE);
        				 		myWebView.setVisibility(View.VISIBLE);
        				 		bt_localizar.setVisibility(View.VISIBLE);
        				 		mWait.setVisibility(View.VISIBLE);
        		}
            }
            
            
            
        	@Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				// Replaces the WebView's default JavaScript alert with a non-cancelable dialog.
				// result.confirm must be called or the page script stays blocked; returning true
				// tells the WebView the app handled it.
				new AlertDialog.Builder(activity)
						.setTitle(R.string.title_dialog_alert)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which)
									{
										result.confirm();

									}
								}).setCancelable(false).create().show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result)
			{
				// OK confirms, while Cancel and dismissing with back both cancel, so every way out
				// of the dialog resolves the JsResult and the page's confirm() always returns.
				new AlertDialog.Builder(activity)
						.setTitle(R.string.title_dialog_confirm)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which)
									{
										result.confirm();

									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which)
									{
										result.cancel();

									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									public void onCancel(
											DialogInterface dialog)
									{
										result.cancel();

									}
								}).create().show();
				return true;
			}
			
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
			{
			    // Grants geolocation to every origin without prompting; false for retain means the
			    // grant is not stored beyond this WebView session.
			    callback.invoke(origin, true, false);
			}

        });

        // Obtain the shared Preferences object
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Create the object used to listen for changes to the shared
        // preferences
        mPreferenceListener = new PreferenceChangeListener();
 
        // Register the listener for changes
        prefs.registerOnSharedPreferenceChangeListener(mPreferenceListener);

        // Expose the JavaScript interface as the "Android" object on the window
        myWebView.addJavascriptInterface(new jsInterface(this), "Android");

        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    
		// Only a fresh start loads the page; on recreation onRestoreInstanceState restores the
		// WebView's saved state instead.
		if(savedInstanceState == null){

        	// The cache mode follows connectivity. With no active connection, cached copies are
        	// used even if stale, and the network is tried only for what is missing.
        	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        	
            if(cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
                // Network available: use the default cache behaviour
                webSettings.setCacheMode( WebSettings.LOAD_DEFAULT );
            }
            else{
                // Load data from cache, falling back to the network
                webSettings.setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK );
            }
    		
			// The page is read from the app's files directory, the same place
			// SplashActivity.download writes "/ol/sosronda.html".
			myWebView.loadUrl("file://" + getFilesDir() + "/ol/sosronda.html");

        }
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu show.
        return true;
        
    }
    
    
    /** 
    applys a setting 
    @param key the key to the new setting
    */
    public void ApplySettings(String key)
    {

    	// Builds one `javascript:` URL per changed key. Only the keys ax, lx and rx add
    	// statements; any other key loads "javascript: " with nothing after it.
    	jstext = "javascript: ";

        // Sector filter changed
        if (key.equals("ax")){
     	   // ax defaults to an empty string, and fenceFilter() is re-run in the page after the
     	   // assignment so the sector filter takes effect.
     	   ax = prefs.getString("ax", "");
     	   jstext += "ax='" + ax + "';fenceFilter();";
        }
        
        // Language changed
        if (key.equals("lx")){
     	   lx = prefs.getString("lx", "pt_BR");
     	   jstext += "lx='" + lx + "';";
        }
        
        // Refresh interval changed (minutes converted to milliseconds)
        if (key.equals("rx")){
     	   // The stored value is in minutes and the page gets milliseconds: "20" becomes 20*60000
     	   // = 1200000. A non-numeric stored string throws NumberFormatException out of the
     	   // preference callback.
     	   rx = Integer.parseInt(prefs.getString("rx", "20"))*60000;
     	   jstext += "rx=" + rx + ";";
        }
        
        this.myWebView.loadUrl(jstext);
        
    }
	
	
    //***************** Inner classes ************************//
    /**
    Inner class that listen for changes to the shared preferences
   */
    private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
    {
    
    	/** applies the setting of the System with change in sharedPreferences
    	@param prefs the sharedPreferences that changed
    	@param key   the key in the element that changed
    	*/
    	public void onSharedPreferenceChanged(SharedPreferences prefs,String key)
    	{
    		// Every change, whatever its key, is forwarded to ApplySettings, which decides what to
    		// inject.
    		ApplySettings(key);
    	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) { 
     super.onSaveInstanceState(outState);
     // Saves the WebView's history into the bundle; restoreState in onRestoreInstanceState reads
     // it back, which is why onCreate skips loadUrl when a bundle exists.
     myWebView.saveState(outState);
    } 

    @Override
    protected void onDestroy() {
     // Removes any pending request so no fix is delivered into this activity's WebView after it is
     // destroyed.
     locationManager.removeUpdates(locationListener);
     super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) { 
     super.onRestoreInstanceState(savedInstanceState);
     myWebView.restoreState(savedInstanceState);
    } 
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        // Handle item selection
        switch (item.getItemId()) {
            // Every item, including unmatched ones such as action_settings, returns true, so no
            // selection is passed on to the superclass.
            case R.id.aboutUs:
        	    Intent i = new Intent(this, AboutActivity.class);
        	    startActivity(i);
                return true;
            case R.id.preferences:
        	    Intent i2 = new Intent(this, SettingsActivity.class);
        	    startActivity(i2);
                return true;
            case R.id.exit:
                // finish closes only this activity; the splash screen has already finished itself.
                finish();
                return true;
            default:
                return true;
        }
    }

}
