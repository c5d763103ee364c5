/*
 * Handles an intercepted URL by showing a dialog built from the full URI string, and always
 * reports the URL as handled.
 */
package com.fennelin.ecom.mads.intercept;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.fennelin.ecom.mads.UrlDialog;

public class UrlDialogHandler implements UrlHandler {

	@Override
	public boolean handleUrl(Context context, Uri uri, WebView view) {
        UrlDialog dialog = new UrlDialog(context, uri.toString());
        dialog.show();
        return true;
	}

}
