/*
 * Runs the app under Robolectric against an in-process GameServer, one step at a time, for viewing
 * by hand. Screens are numbered in the order they are saved: screen-0 after the menu starts, then
 * one for each applied step. Each is read from the activity at the top of the app driver. The
 * server is stopped only after every step has run, so a step that throws skips server.stop().
 */
package com.jaldenor.android.weedfarmer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-in server and the launcher, the main menu, under
 * Robolectric; then runs the steps given in -Dsteps. After the start and after each step it prints
 * the texts that the screen shows and writes target/screen-N.png.
 * Steps, separated by ';': click Id | type Id text | item ListId position | back | ok | cancel | open Activity
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		GameServer server = new GameServer();
		AppDriver app = new AppDriver();
		app.start(MainMenu.class);
		show(app, 0);
		int n = 0;
		// With no steps property, the empty string splits into one empty step, which the "" case
		// skips, so only screen-0 is written.
		for (String step : System.getProperty("steps", "").split(";")) {
			// A limit of 3 keeps the spaces in a type step's text, so "type chatEditText hello
			// there" types "hello there".
			String[] words = step.trim().split(" ", 3);
			switch (words[0]) {
			case "click": app.click(id(words[1])); break;
			case "type": app.type(id(words[1]), words.length > 2 ? words[2] : ""); break;
			case "item": app.item(id(words[1]), Integer.parseInt(words[2])); break;
			case "back": app.back(); break;
			// The class name is resolved in the app's package, so "open StreetMain" starts
			// com.jaldenor.android.weedfarmer.StreetMain from the top activity.
			case "open": app.top().startActivity(new Intent(app.top(), Class.forName("com.jaldenor.android.weedfarmer." + words[1]))); app.settle(); break;
			case "ok": app.dialogButton(AlertDialog.BUTTON_POSITIVE); break;
			case "cancel": app.dialogButton(AlertDialog.BUTTON_NEGATIVE); break;
			// Blank steps, such as the one after a trailing ';', are neither echoed nor counted.
			case "": continue;
			default: throw new IllegalArgumentException("Unknown step: " + step);
			}
			System.out.println("> " + step.trim());
			show(app, ++n);
		}
		server.stop();
	}

	private static int id(String name) throws ReflectiveOperationException {
		// Looks up the R.id constant by its field name, so an unknown name throws
		// NoSuchFieldException.
		return R.id.class.getField(name).getInt(null);
	}

	private static void show(AppDriver app, int n) throws Exception {
		System.out.println("== " + app.top().getClass().getSimpleName());
		View root = app.top().getWindow().getDecorView();
		printTexts(root);
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		root.draw(canvas);
		AlertDialog dialog = app.dialog();
		if (dialog != null) {
			System.out.println("-- dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
			View dialogRoot = dialog.getWindow().getDecorView();
			// The dialog's window is drawn over the screen, centred by the difference in sizes: a
			// 600-wide dialog on a 1080-wide screen starts at 240.
			canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
			dialogRoot.draw(canvas);
		}
		// FileOutputStream throws if the target directory doesn't exist.
		try (FileOutputStream out = new FileOutputStream("target/screen-" + n + ".png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   (target/screen-" + n + ".png)");
	}

	private static void printTexts(View view) {
		// An invisible or gone view hides its whole subtree, so its children aren't printed
		// either.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// A view without an id (View.NO_ID is -1) prints an empty name instead of triggering a
			// resource lookup.
			String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println((view instanceof EditText ? "[edit " : "[") + name + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
