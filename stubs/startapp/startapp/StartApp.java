// The README's "Start": runs the app under Robolectric (the host here) against the news server
// stand-in, from MaxTApplication and MainActivity through the splash to the home page, and prints each
// screen's visible texts and saves a PNG of it under target/screens/. Run by stubs/start.
package startapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ui.HomePageActivity;
import com.elvedex.ycwb.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		NewsServer server = NewsServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || main.findViewById(R.id.image_skip_id) != null);
			Intent home = shadowOf(main).getNextStartedActivity();
			if (home == null) {
				// The hot pictures show; a tap on "skip" opens the home page.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				show("1-hot-pictures", main);
				View skip = main.findViewById(R.id.image_skip_id);
				skip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
				skip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
				home = shadowOf(main).getNextStartedActivity();
			}
			HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
			waitFor(() -> !texts(page.getWindow().getDecorView()).contains("正在加载…"));
			show("2-home", page);
		} finally {
			server.stop();
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clearDisappearing(View v) {
		if (v instanceof ViewGroup) {
			((ViewGroup) v).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clearDisappearing(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (!v.isShown()) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Robolectric runs a fragment's exit animation off-screen, so the removed view is never
		// let go by its parent's drawing, as a screen frame would: let it go here.
		clearDisappearing(root);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + texts(root));
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
