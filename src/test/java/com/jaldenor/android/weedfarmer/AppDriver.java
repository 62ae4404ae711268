package com.jaldenor.android.weedfarmer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app's activities the way Android would join them: an Intent that an activity starts
 * launches that activity on top, a finished activity hands its result back to the one below, and
 * AsyncTasks run to the end before the next step.
 */
public class AppDriver {

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Deque<Intent> requests = new ArrayDeque<>();
	private final Deque<Integer> requestCodes = new ArrayDeque<>();

	public AppDriver() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The device's id, which a real phone has and Robolectric's device lacks
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "9774d56d682e549c");
	}

	public <T extends Activity> T start(Class<T> activityClass) {
		stack.push(Robolectric.buildActivity(activityClass).setup());
		requests.push(new Intent());
		requestCodes.push(-1);
		settle();
		return activityClass.cast(top());
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	public View view(int id) {
		return top().findViewById(id);
	}

	public void click(int id) {
		view(id).performClick();
		settle();
	}

	/** Replaces the field's text the way a keyboard edits it, through the field's input filters. */
	public void type(int id, String text) {
		Editable editable = ((EditText) view(id)).getText();
		editable.replace(0, editable.length(), text);
	}

	/** Taps a row of a list. */
	public void item(int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) view(listId);
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			// scrolls the row into view, as a player would
			list.setSelection(position);
			settle();
		}
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getAdapter().getItemId(position));
		settle();
	}

	public void back() {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The dialog that is showing, or null. */
	public AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public void dialogButton(int which) {
		dialog().getButton(which).performClick();
		settle();
	}

	/** Runs what is posted, launches started activities and closes finished ones until nothing changes. */
	public void settle() {
		boolean changed = true;
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			ShadowActivity shadow = shadowOf(top());
			ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
			if (top().isFinishing() && stack.size() > 1) {
				finishTop();
				changed = true;
			}
			if (next != null) {
				launch(next);
				changed = true;
			}
		}
	}

	private void finishTop() {
		ActivityController<? extends Activity> done = stack.pop();
		Intent request = requests.pop();
		int requestCode = requestCodes.pop();
		ShadowActivity finished = shadowOf(done.get());
		done.pause().stop().destroy();
		if (requestCode >= 0) {
			Intent data = finished.getResultIntent();
			shadowOf(top()).receiveResult(request, finished.getResultCode(), data);
		}
		stack.peek().resume();
	}

	private void launch(ShadowActivity.IntentForResult next) {
		try {
			Class<? extends Activity> target = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
			stack.peek().pause();
			stack.push(Robolectric.buildActivity(target, next.intent).setup());
			requests.push(next.intent);
			requestCodes.push(next.requestCode);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
