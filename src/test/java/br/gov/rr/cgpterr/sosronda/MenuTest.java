/*
 * Picks items from the map screen's options menu and checks where each leads: About and Settings
 * start their screens, and Exit finishes the map screen. choose fires the item through the window
 * panel and returns the started intent. open confirms that the intent names the expected class and
 * runs that screen's full lifecycle. Settings changes are checked through the map's WebView,
 * because the MainActivity started first stays alive for the whole test.
 */
package br.gov.rr.cgpterr.sosronda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    // Picks the item from the map screen's options menu and returns the screen it opens, if any
    static Intent choose(MainActivity activity, int item) {
        // performPanelIdentifierAction returns false when nothing handles that id, so a missing
        // menu entry fails here.
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0));
        // Returns null when the item starts nothing, as Exit does.
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aboutShowsTheAppAndItsCredit() {
        AboutActivity about = open(AboutActivity.class, choose(MainActivityTest.start(), R.id.aboutUs));
        // android.R.id.content wraps the inflated layout; its first child is the layout root,
        // whose children 0 and 1 are the two TextViews.
        ViewGroup screen = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.ronda), ((TextView) screen.getChildAt(0)).getText().toString());
        assertEquals(about.getString(R.string.cgpterr), ((TextView) screen.getChildAt(1)).getText().toString());
    }

    @Test
    public void exitFinishesTheMapScreen() {
        MainActivity activity = MainActivityTest.start();
        assertNull(choose(activity, R.id.exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsHoldTheirDefaultsAndChangesReachTheMap() {
        MainActivity activity = MainActivityTest.start();
        WebView web = MainActivityTest.map(activity);
        SettingsActivity settings = open(SettingsActivity.class, choose(activity, R.id.preferences));
        EditTextPreference ax = (EditTextPreference) settings.findPreference("ax");
        ListPreference lx = (ListPreference) settings.findPreference("lx");
        ListPreference rx = (ListPreference) settings.findPreference("rx");
        // These are the defaults from pref_general, as fresh preferences hold them.
        assertEquals("", ax.getText());
        assertEquals("pt_BR", lx.getValue());
        assertEquals("20", rx.getValue());

        ax.setText("Centro, Norte");
        assertEquals("javascript: ax='Centro, Norte';fenceFilter();", shadowOf(web).getLastLoadedUrl());
        ax.setText("");
        // Clearing ax still runs fenceFilter with an empty string, whereas an lx change only sets
        // the variable.
        assertEquals("javascript: ax='';fenceFilter();", shadowOf(web).getLastLoadedUrl());
        lx.setValue("en");
        assertEquals("javascript: lx='en';", shadowOf(web).getLastLoadedUrl());
        rx.setValue("5");
        // rx is in minutes: 5 × 60 × 1000 = 300000 ms, so the default 20 would give 1200000.
        assertEquals("javascript: rx=300000;", shadowOf(web).getLastLoadedUrl());
    }
}
