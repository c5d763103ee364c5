/*
 * Stand-in for the cloud speech service's error: why a playback failed.
 */
package com.iflytek.speech;

public class SpeechError extends Exception {
	public SpeechError(String message) {
		super(message);
	}
}
