/*
 * Drives MainActivity under Robolectric and checks the results through shadows: the WebView's last
 * loaded URL or data, its chrome client and JS interface, toasts, dialogs and started intents. The
 * static helpers start, map and idle are shared with MenuTest and SplashActivityTest. Robolectric
 * holds work posted to the main looper until idle is called, so clicks and simulated fixes are
 * followed by idle before any assertion. getNextStartedActivity removes the intent it returns, so
 * each step reads only what its own action started.
 */
package br.gov.rr.cgpterr.sosronda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs create, start, post-create, resume and visible, so the layout and WebView exist
     * when this returns.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView map(MainActivity activity) {
        return activity.findViewById(R.id.webView1);
    }

    /**
     * Runs every task queued on the main looper, such as work posted by dialog buttons or location
     * updates.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getButton only finds a button on a dialog that is already shown; AlertDialog delivers button
     * clicks through a Handler message, so idle is needed before the listener's effects can be
     * seen.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    // Lets Settings.Secure.isLocationProviderEnabled read the shadow LocationManager's providers
    static LocationManager gps(MainActivity activity, boolean enabled) {
        // The manager is fetched first so the replacement binder can delegate to this shadowed
        // instance, whose provider flags are set below.
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class,
                new ILocationManager.Default() {
                    @Override
                    public boolean isProviderEnabledForUser(String provider, int userId) {
                        return lm.isProviderEnabled(provider);
                    }
                });
        // Network is always off, so the GPS flag alone decides whether location counts as on; a
        // second call replaces the binder and flips the flag.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return lm;
    }

    @Test
    public void mapScreenLoadsTheDownloadedPageAndShowsTheMapWhenLoaded() {
        MainActivity activity = start();
        WebView web = map(activity);
        // The page is the copy the splash saves under the files dir at ol/sosronda.html; with
        // Robolectric's default active network the cache mode stays LOAD_DEFAULT.
        assertEquals("file://" + activity.getFilesDir() + "/ol/sosronda.html",
                shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());

        ((jsInterface) shadowOf(web).getJavascriptInterface("Android")).showToast("Setor Centro");
        assertEquals("Setor Centro", ShadowToast.getTextOfLatestToast());

        // The map stays hidden until progress reaches 100; then progressBar1, both images and both
        // texts are hidden, and the map, linearLayout1, button0 and progressBar2 are shown.
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        for (int id : new int[] {R.id.progressBar1, R.id.imageView1, R.id.imageView2, R.id.textView1, R.id.textView2}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        for (int id : new int[] {R.id.webView1, R.id.linearLayout1, R.id.button0, R.id.progressBar2}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aPageWithAnotherTitleIsReplacedByTheConnectionError() {
        WebView web = map(start());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The expected title leaves the page alone; any other title, such as the WebView's own
        // error page, swaps in an inline error page through loadData.
        chrome.onReceivedTitle(web, "SOS Ronda");
        assertNull(shadowOf(web).getLastLoadData());
        chrome.onReceivedTitle(web, "Página da Web não disponível");
        ShadowWebView.LoadData error = shadowOf(web).getLastLoadData();
        assertTrue(error.data.contains("Erro de conex&atilde;o."));

        // The error page's own title, or its address when it has none, must not load it again
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(error.data);
        chrome.onReceivedTitle(web, title.find() ? title.group(1) : "data:text/html," + error.data);
        // assertSame shows that no new loadData happened, so the error page cannot keep reloading
        // itself.
        assertSame(error, shadowOf(web).getLastLoadData());
    }

    @Test
    public void withoutNetworkThePageComesFromTheCache() {
        // The controller's activity exists before its lifecycle runs, which lets the test clear
        // the active network before setup.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        WebView web = map(controller.setup().get());
        // With no network the WebView is told to prefer cached content.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
    }

    @Test
    public void locateWithGpsOnLoadsTheFixIntoTheMap() {
        MainActivity activity = start();
        // GPS is on before the click, so the request goes ahead instead of opening the GPS dialog.
        LocationManager lm = gps(activity, true);
        Button locate = activity.findViewById(R.id.button0);
        locate.performClick();
        assertEquals("Localizando...Aguarde!", locate.getText().toString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(2.82);
        fix.setLongitude(-60.67);
        // simulateLocation hands the fix to the registered listeners; idle then runs the work they
        // post.
        shadowOf(lm).simulateLocation(fix);
        idle();
        assertEquals("Lat: 2.82 Lng: -60.67", ShadowToast.getTextOfLatestToast());
        String js = shadowOf(map(activity)).getLastLoadedUrl();
        // Worked example: latitude 2.82, longitude -60.67 becomes Point(-60.67,2.82), longitude
        // first, while xpos also carries both values by name, and atulocation(xpos) ends the
        // script.
        assertTrue(js, js.startsWith("javascript: var xpos = { point: new OpenLayers.Geometry.Point(-60.67,2.82)"));
        assertTrue(js, js.contains("latitude: 2.82, longitude: -60.67,") && js.endsWith("atulocation(xpos);"));
        // Once a fix arrives, the button text and progressBar2 return to their idle state.
        assertEquals("Localizar-me", locate.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar2).getVisibility());
    }

    @Test
    public void locateWithGpsOffAsksToTurnItOnOrFallsBackToThePage() {
        MainActivity activity = start();
        // The first click is made with GPS on; GPS is then switched off, so the later clicks take
        // the dialog path.
        gps(activity, true);
        Button locate = activity.findViewById(R.id.button0);
        locate.performClick();
        gps(activity, false);

        locate.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("*** Habilitação do GPS ***", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the system location-source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        locate.performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The negative button falls back to the page's own geolocation by reactivating its
        // geolocate control, and resets the button and spinner.
        assertEquals("javascript: geolocate.deactivate(); geolocate.activate();", shadowOf(map(activity)).getLastLoadedUrl());
        assertEquals("Localizar-me", locate.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar2).getVisibility());
    }

    @Test
    public void emergencyButtonsCallTheirNumbers() {
        MainActivity activity = start();
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
        // Each button maps to the number at the same index, for example button1 to tel:190;
        // ACTION_CALL dials directly, without a confirmation screen.
        String[] numbers = {"190", "192", "193", "156"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent call = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + numbers[i], call.getDataString());
        }
    }

    @Test
    public void pageDialogsAnswerThePageAndGeolocationIsGranted() {
        WebView web = map(start());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A one-element array lets the lambdas, which need effectively final locals, record the
        // result.
        Boolean[] answer = new Boolean[1];

        // true from onJsAlert means the app shows its own dialog and must later confirm or cancel
        // the JsResult.
        assertTrue(chrome.onJsAlert(web, "", "Alerta", new JsResult(r -> answer[0] = r.getResult())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alerta", shadowOf(alert).getMessage().toString());
        click(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Boolean.TRUE, answer[0]);

        answer[0] = null;
        assertTrue(chrome.onJsConfirm(web, "", "Confirma?", new JsResult(r -> answer[0] = r.getResult())));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Boolean.TRUE, answer[0]);

        // These receivers ignore the result; the shadow's wasCancelled shows whether the dialog
        // cancelled the JsResult.
        JsResult declined = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(web, "", "Confirma?", declined));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(declined).wasCancelled());

        JsResult dismissed = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(web, "", "Confirma?", dismissed));
        // The back press cancels the dialog, and that must cancel the JsResult just as the
        // negative button does, so the page's confirm still gets an answer.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle();
        assertTrue(shadowOf(dismissed).wasCancelled());

        // The prompt is answered at once, with allow true for the file origin.
        chrome.onGeolocationPermissionsShowPrompt("file://", (origin, allow, retain) -> answer[0] = allow);
        assertEquals(Boolean.TRUE, answer[0]);
    }

    @Test
    public void aRecreatedMapScreenKeepsItsPage() {
        // pushEntryToHistory gives the shadow a history entry for the page, which getUrl reports;
        // recreate then builds a new instance, and its WebView must report the same URL.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView web = map(controller.get());
        String page = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).pushEntryToHistory(page);
        controller.recreate();
        assertEquals(page, map(controller.get()).getUrl());
    }
}
