/*
 * Handles an intercepted URL by passing an Apk built from the URI to the shared downloader, and
 * always reports the URL as handled.
 */
package com.fennelin.ecom.mads.intercept;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.fennelin.ecom.mads.download.Apk;
import com.fennelin.ecom.mads.download.ApkDownloader;

public class ApkDownloadHandler implements UrlHandler{

	@Override
	public boolean handleUrl(Context context, Uri uri, WebView view) {
		ApkDownloader.getInstance(context).download(Apk.fromUri(uri));
		return true;
	}

}
