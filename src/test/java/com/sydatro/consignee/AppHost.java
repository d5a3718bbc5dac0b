package com.sydatro.consignee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydatro.consignee.service.TCPConnectService;
import com.sydatro.consignee.service.TCPMessagingTask;
import com.sydatro.utils.ViewHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Plays the Android host under Robolectric: runs the main looper in step with real time, starts the
 * services and activities the app starts (the front one on top of the stack), finishes them and
 * hands results back; and runs the stub server on a copy of its data file.
 */
public class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	/** started intents that name no activity of the app, such as the home screen */
	public final List<Intent> others = new ArrayList<Intent>();
	private ServiceController<TCPConnectService> service;
	private StubServer server;

	/** a fresh connection state, with the stub server running when serve is true */
	public AppHost(boolean serve) throws Exception {
		Field task = TCPMessagingTask.class.getDeclaredField("task");
		task.setAccessible(true);
		task.set(null, null);
		if (serve) {
			Path data = Files.createTempFile("data", ".txt");
			Files.copy(Paths.get("stubs/server/data.txt"), data, StandardCopyOption.REPLACE_EXISTING);
			server = new StubServer(data);
			server.start(app.getString(R.string.server_host), app.getResources().getInteger(R.integer.server_port));
		}
	}

	public void close() throws Exception {
		ViewHelper.dismissDialog();
		TCPMessagingTask task = TCPMessagingTask.getInstance();
		if (task != null) {
			task.stop = true;
			task.closeSocket();
		}
		if (server != null) {
			server.stop();
		}
	}

	/** starts the activity that the launcher intent resolves to */
	public Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ActivityInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
		return start(main.setClassName(info.packageName, info.name));
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> below = stack.peek();
		if (below != null) {
			below.pause();
		}
		stack.push(Robolectric.buildActivity(type, intent).setup());
		if (below != null) {
			below.stop();
		}
		return (T) front();
	}

	public Activity front() {
		return stack.peek().get();
	}

	/** runs the app until done holds (true) or millis have passed (false) */
	public boolean run(long millis, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			step();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** runs the app until the front activity is of this type, and returns it */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T await(final Class<T> type) throws Exception {
		if (!run(8000, () -> type.isInstance(front()))) {
			throw new AssertionError(type.getSimpleName() + " not reached; front: " + front());
		}
		return (T) front();
	}

	private void step() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			service = service == null ? Robolectric.buildService(TCPConnectService.class, intent).create() : service.withIntent(intent);
			service.startCommand(0, 0);
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (intent.getComponent() == null) {
				others.add(intent);
			} else {
				start(intent);
			}
		}
		ActivityController<? extends Activity> top = stack.peek();
		for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> c = it.next();
			if (c.get().isFinishing() && c != top) {
				c.destroy();
				it.remove();
			}
		}
		if (stack.size() > 1 && top.get().isFinishing()) {
			stack.pop().pause();
			Activity below = front();
			if (shadowOf(top.get()).getResultCode() != Activity.RESULT_CANCELED) {
				shadowOf(below).receiveResult(top.getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
			}
			stack.peek().restart().resume();
			top.stop().destroy();
		}
	}

	/** the front activity's name and the texts it shows */
	public String describe() {
		StringBuilder s = new StringBuilder(front().getClass().getSimpleName());
		texts(front().getWindow().getDecorView(), s);
		return s.toString();
	}

	private static void texts(View view, StringBuilder s) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
			if (shown != null && shown.length() > 0) {
				s.append(" | ").append(shown);
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), s);
		}
	}
}
