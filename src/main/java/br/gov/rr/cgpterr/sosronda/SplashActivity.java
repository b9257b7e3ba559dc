/*
 * Shows the splash layout while an AsyncTask downloads the map page, scripts, area data, styles
 * and images into the app's files directory, then starts MainActivity and finishes. doInBackground
 * calls download once per file in a fixed order; the first exception stops the remaining downloads
 * and is only printed. onPostExecute still posts the activity itself as a Runnable, so
 * MainActivity starts with whatever files are on disk.
 */
package br.gov.rr.cgpterr.sosronda;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class SplashActivity extends Activity implements Runnable {
	
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on that thread.
     */
    Handler handler;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
        handler = new Handler();

        // Fetch the map files in background, then start MainActivity
        myAsyncTask myWebFetch = new myAsyncTask();
        myWebFetch.execute();
        
	}

	/**
	 * An inner, non-static class so onPostExecute can reach the handler and SplashActivity.this.
	 */
	class myAsyncTask extends AsyncTask<Void, Void, Void> {

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
	    protected Void doInBackground(Void... arg0) {
	        try {
	            // Files passed true (the page, its geolocation script and the area data) are
	            // checked on every start. The others are fetched only when missing locally.
	            String serv = "https://maps.example:8084";
	            download(serv,"/ol/","sosronda.html",true);
	            download(serv,"/ol/","geolocation-sos.js",true);
	            download(serv,"/ol/data/","areas.geojson",true);
	            download(serv,"/ol/","style.mobile.css",false);
	            download(serv,"/ol/","style-sos.css",false);
	            download(serv,"/ol/","OpenLayers.js",false);
	            download(serv,"/ol/img/","ronda.gif",false);
	            download(serv,"/ol/img/","brasao.png",false);
	            download(serv,"/ol/img/","cloud-popup-relative.png",false);
	            download(serv,"/ol/img/","east-mini.png",false);
	            download(serv,"/ol/img/","north-mini.png",false);
	            download(serv,"/ol/img/","south-mini.png",false);
	            download(serv,"/ol/img/","west-mini.png",false);
	            download(serv,"/ol/img/","zoombar.png",false);
	            download(serv,"/ol/img/","slider.png",false);
	            download(serv,"/ol/img/","zoom-minus-mini.png",false);
	            download(serv,"/ol/img/","zoom-plus-mini.png",false);
	        } catch (Exception e) {
	        	// After a failure the later files in the list are never attempted.
	        	e.printStackTrace();
	        }
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // A delay of 0 runs run() as soon as the main queue reaches it.
	        handler.postDelayed(SplashActivity.this, 0);
	    }
	 }

    // Runs once the downloads are done: start MainActivity
    @Override
    public void run()
    {
        // start MainActivity
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so leaving MainActivity does not
        // return here.
        finish();
    }
    
    private static final int DOWNLOAD_BUFFER_SIZE = 4096;

    /**
     * Mirrors the server path under the files directory: "/ol/img/" and "ronda.gif" become
     * files/ol/img/ronda.gif. Any failure is rethrown to the caller.
     */
    public void download(String host, String diretorio, String fileName, boolean atualiza) throws Exception {
        try {
            // Create a URL for the desired page
        	String downloadUrl  = host + diretorio + fileName;
            
            File path = new File(getFilesDir()+diretorio );
            // Creates any missing parent directories; an existing directory is not an error.
            path.mkdirs();
            File outFile = new File(path, fileName);
            
            // A file that exists and is not flagged atualiza causes no network access at all.
            if (!outFile.exists() || atualiza) {

            	URL url = new URL(downloadUrl); 
	            URLConnection conn = url.openConnection();
	            conn.setUseCaches(false);
	            conn.getContentLength();
	            // getLastModified returns 0 when the server sends no date.
	            long xdate = conn.getLastModified();
	            Date datal = new Date(xdate);
	            
	            // Skip the download when the local copy is not older than the remote one (a server that gives no date counts as newer)
	            if (outFile.exists()) {
	            	Date datag = new Date(outFile.lastModified());
	            	// Compares the server date with the local file's write time. For example, a
	            	// file written at 10:00 and a server date of 09:00 give a compare result of 0
	            	// or less, so the method returns and keeps the local copy.
	            	if (xdate == 0 || datal.compareTo(datag)>0) {
	            		// Download whole file
	            	}
	            	else {
	            		return;
	            	}
	            }

	            BufferedInputStream inStream = new BufferedInputStream(conn.getInputStream());
	            FileOutputStream fileStream = new FileOutputStream(outFile);
	            BufferedOutputStream outStream = new BufferedOutputStream(fileStream, DOWNLOAD_BUFFER_SIZE);
	            byte[] data = new byte[DOWNLOAD_BUFFER_SIZE];
	            int bytesRead;
	            try {
	                // Copies in 4096-byte chunks until read returns -1 or the thread is
	                // interrupted.
	                while (!Thread.currentThread().isInterrupted() && (bytesRead = inStream.read(data, 0, data.length)) >= 0) {
	                    outStream.write(data, 0, bytesRead);
	                }
	            } catch (Exception e) { // the download broke off, so let's delete the partially downloaded file
	                // Removes the partial file and rethrows, which stops the caller's download
	                // sequence.
	                outFile.delete();
	                throw e;
	            } finally {
	                // close the streams, also when the download breaks off //
	                outStream.close();
	                fileStream.close();
	                inStream.close();
	            }
	            // An interruption ends the loop without an exception, so the partial file is
	            // removed here instead.
	            if (Thread.currentThread().isInterrupted()) { // the download was canceled, so let's delete the partially downloaded file
	                outFile.delete();
	            }
            }
        }
        catch (MalformedURLException e) {
			throw e;
        } catch (FileNotFoundException e) {
			throw e;
        } catch (Exception e) {
            throw e;
        } 
    }	
}
