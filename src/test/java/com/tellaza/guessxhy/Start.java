/*
 * Runs with native graphics so that drawing the window gives real pixels. It loads the launch
 * activity's class by name, so whichever activity the manifest marks as launcher is started. After
 * the screenshot, collect walks the view tree depth first and gathers every non-empty text that is
 * actually on screen.
 */
package com.tellaza.guessxhy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the program the way Android does: the package manager gives the launch intent that the
 * manifest declares, that activity is set up, its window is saved to target/start.png and the
 * texts on screen are printed. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		// Runs work posted to the main looper during startup before the window is drawn.
		ShadowLooper.idleMainLooper();
		View window = activity.getWindow().getDecorView();
		// Uses the laid-out window size; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The target directory must already exist, as it does under a Maven build.
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("started " + type.getName() + ", screenshot in target/start.png");
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		StringBuilder texts = new StringBuilder();
		collect(window, texts);
		System.out.println("on screen:" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// Hidden views, and views whose whole area is clipped off screen, are skipped along with
		// their children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Empty texts are left out, so spaces separate only real strings.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(' ').append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
