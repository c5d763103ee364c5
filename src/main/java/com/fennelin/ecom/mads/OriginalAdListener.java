package com.fennelin.ecom.mads;

/**
 * Failures arrive as a readable message, not a code. Both callbacks come from the network response
 * handler.
 */
public interface OriginalAdListener {
	public void loadSuccess(OriginalAd.OriginalAdData adData);

	public void loadFail(String error);

}
