/*
 * Stand-in for the cloud speech service's player: only the members the game calls. It hands the
 * text to the platform's TextToSpeech, once that is ready, and reports begin and end to the
 * listener; the voice name and background sound have no counterpart there and are not used.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SynthesizerPlayer {
	private final TextToSpeech tts;
	private boolean initialized;
	private boolean ready;
	private String pendingText;
	private float volume = 1f;
	private SynthesizerPlayerListener listener;

	private SynthesizerPlayer(Context context) {
		tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				initialized = true;
				ready = status == TextToSpeech.SUCCESS;
				String text = pendingText;
				pendingText = null;
				if (text != null) {
					speak(text);
				}
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				listener.onPlayBegin();
			}

			@Override
			public void onDone(String utteranceId) {
				listener.onEnd(null);
			}

			@Override
			public void onError(String utteranceId) {
				listener.onEnd(new SpeechError("speech failed"));
			}

			@Override
			public void onStop(String utteranceId, boolean interrupted) {
				listener.onEnd(null);
			}
		});
	}

	/**
	 * The params (the service's app id) are not needed by the platform's engine.
	 */
	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer(context);
	}

	public void setVoiceName(String name) {
	}

	/**
	 * Speed runs from 0 to 100 with 50 as normal, so it maps onto a speech rate around 1.0.
	 */
	public void setSpeed(int speed) {
		tts.setSpeechRate(speed / 50f);
	}

	/**
	 * Volume runs from 0 to 100.
	 */
	public void setVolume(int volume) {
		this.volume = volume / 100f;
	}

	public void setBackgroundSound(String sound) {
	}

	public void playText(String text, String params, SynthesizerPlayerListener listener) {
		this.listener = listener;
		if (initialized) {
			speak(text);
		} else {
			pendingText = text;
		}
	}

	public void cancel() {
		pendingText = null;
		tts.stop();
	}

	private void speak(String text) {
		if (!ready) {
			listener.onEnd(new SpeechError("no speech engine"));
			return;
		}
		Bundle params = new Bundle();
		params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, "play");
	}
}
