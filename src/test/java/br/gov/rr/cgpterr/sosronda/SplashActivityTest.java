/*
 * Tests SplashActivity's download-then-continue flow against MapServer on port 8084 over HTTPS.
 * Each test forces AsyncTask work onto the calling thread, so downloads finish inside setup or
 * inside the direct download call. launch resolves the app's launcher intent, and
 * assertMapScreenStarted checks that the splash started MainActivity and is finishing, whether or
 * not the downloads worked. download(server, dir, name, atualiza) is also called directly to check
 * the refresh rule based on file times, and to check that a failed transfer leaves no file. Every
 * test that starts the server stops it in finally, so the fixed port is free for the next test.
 */
package br.gov.rr.cgpterr.sosronda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    static final String SERVER = "https://maps.example:8084";

    // The stand-in map server in stubs/, on the port the splash asks for
    static HttpServer startMapServer() throws Exception {
        // MapServer is in the unnamed package, which a class in a named package cannot import, so
        // it is found by name and its static start is invoked with a null target.
        return (HttpServer) Class.forName("MapServer").getMethod("start", int.class).invoke(null, 8084);
    }

    @Before
    public void runTasksInline() {
        // InlineExecutorService runs each background task synchronously on the caller, so the
        // splash's downloads complete before setup returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("br.gov.rr.cgpterr.sosronda");
        // Confirms that the manifest's launcher entry is the splash screen.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Runs work left on the main looper after the inline downloads, before the started intent
        // is checked.
        MainActivityTest.idle();
        return splash;
    }

    Intent assertMapScreenStarted(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void launchDownloadsTheMapFilesAndOpensTheMapScreen() throws Exception {
        HttpServer server = startMapServer();
        try {
            SplashActivity splash = launch();
            Path ol = splash.getFilesDir().toPath().resolve("ol");
            List<Path> files;
            try (Stream<Path> walk = Files.walk(ol)) {
                files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            }
            // All regular files saved under the files dir's ol folder are counted, subfolders
            // included, and there must be 17.
            assertEquals(17, files.size());
            for (Path file : files) {
                // A file's path relative to ol maps to the same path under /ol/ on the server, and
                // the two contents must match byte for byte.
                try (InputStream served = new URL(SERVER + "/ol/" + ol.relativize(file)).openStream()) {
                    assertArrayEquals(file.toString(), served.readAllBytes(), Files.readAllBytes(file));
                }
            }
            Intent next = assertMapScreenStarted(splash);
            // The splash's intent is handed on unchanged to MainActivity, whose loaded URL must be
            // a file URI of a page that exists.
            MainActivity map = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            String page = shadowOf((WebView) map.findViewById(R.id.webView1)).getLastLoadedUrl();
            assertTrue(page, new File(URI.create(page)).isFile());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void launchWithoutTheServerStillOpensTheMapScreen() {
        // Nothing listens on the port, so every download fails, yet the splash still moves on.
        assertMapScreenStarted(launch());
    }

    @Test
    public void downloadFetchesAnExistingCopyAgainOnlyWhenTheServersIsNewer() throws Exception {
        HttpServer server = startMapServer();
        try {
            // The activity is built but not created, so no launch-time downloads run; only
            // getFilesDir and download are used.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
            File page = new File(splash.getFilesDir(), "ol/sosronda.html");
            // This is the time of the file the server finds first, which it sends as
            // Last-Modified.
            long served = new File("stubs/ol/sosronda.html").lastModified();
            splash.download(SERVER, "/ol/", "sosronda.html", true);
            byte[] fresh = Files.readAllBytes(page.toPath());

            Files.writeString(page.toPath(), "local");
            // Worked case: with served time T, a local copy at T+60000 ms is newer and is kept,
            // while one at T-60000 is older and is fetched again; the one-minute margin outweighs
            // the whole-second precision of HTTP dates.
            page.setLastModified(served + 60000);
            splash.download(SERVER, "/ol/", "sosronda.html", true);
            assertEquals("local", Files.readString(page.toPath()));

            page.setLastModified(served - 60000);
            splash.download(SERVER, "/ol/", "sosronda.html", true);
            assertArrayEquals(fresh, Files.readAllBytes(page.toPath()));

            // A file asked without atualiza is kept once present, however old
            File style = new File(splash.getFilesDir(), "ol/style-sos.css");
            Files.writeString(style.toPath(), "local");
            style.setLastModified(0);
            // With atualiza false, an existing file is kept even when its time is 0.
            splash.download(SERVER, "/ol/", "style-sos.css", false);
            assertEquals("local", Files.readString(style.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aDownloadThatBreaksOffKeepsNoPartOfTheFile() throws Exception {
        HttpServer server = startMapServer();
        // This context's prefix is longer than /ol/, so the server routes /ol/cut/ requests here.
        server.createContext("/ol/cut/", exchange -> {
            // A length of 0 means a chunked body of unknown length; after a partial JSON prefix
            // the handler throws, cutting the connection mid-body.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"type\":".getBytes());
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
            assertThrows(IOException.class, () -> splash.download(SERVER, "/ol/cut/", "areas.geojson", false));
            // No partial areas.geojson may remain under ol/cut.
            assertFalse(new File(splash.getFilesDir(), "ol/cut/areas.geojson").exists());
        } finally {
            server.stop(0);
        }
    }
}
