/*
 * Bridges the map page to native toasts: registered on the WebView under the name Android, it lets
 * page script call showToast, which shows the text briefly through the stored Context.
 */
package br.gov.rr.cgpterr.sosronda;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

// The "Android" object of the map page
public class jsInterface {

    Context mContext;

    jsInterface(Context c) {
        mContext = c;
    }

    // Called by the page to tell the user which sector holds the position
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
}
