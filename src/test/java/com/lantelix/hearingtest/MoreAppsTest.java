/*
 * Tests the more-apps flow end to end. MainActivity starts a background download held in
 * MobileAppManager.appDownloader, which fetches the JSON list and each image from the local
 * server; afterwards the apps and their image files are stored and the more-apps button shows.
 * MoreappsActivity then lists what was stored. The server answers from the files map and logs each
 * path in requests, so tests can change what it serves or check what was asked.
 */
package com.lantelix.hearingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivo.moreapps.MemoryStorage;
import com.solrivo.moreapps.MobileApp;
import com.solrivo.moreapps.MobileAppManager;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The app list's server is replaced by one on 127.0.0.1, reached as the HTTP proxy, so the URL in
 * the code stays as it is and nothing leaves this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
	/**
	 * Three apps, one with this app's own package, which the stored list and the rows leave out.
	 * The image URLs name another host, but through the proxy the server looks up only the path in
	 * the files map.
	 */
	private static final String LIST = "{\"apps\":["
			+ "{\"package\":\"com.example.one\",\"name\":\"One\",\"description\":\"First\",\"image\":\"http://apps-host.example/one.png\"},"
			+ "{\"package\":\"com.lantelix.hearingtest\",\"name\":\"Self\",\"description\":\"This app\",\"image\":\"http://apps-host.example/self.png\"},"
			+ "{\"package\":\"com.example.two\",\"name\":\"Two\",\"description\":\"Second\",\"image\":\"http://apps-host.example/two.png\"}]}";
	/**
	 * Maps each path to its response body; removing an entry makes the server answer 404 for it.
	 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/**
	 * Server threads add paths while the test thread reads them, hence a copy-on-write list.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Clears a task left by an earlier test so startMain does not wait on it.
		MobileAppManager.appDownloader = null;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 8×8 PNG, so BitmapFactory decodes each image instead of returning null.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		files.put("/apps.json", LIST.getBytes("UTF-8"));
		for (String name : new String[] { "/one.png", "/self.png", "/two.png" }) {
			files.put(name, png.toByteArray());
		}
		// Port 0 lets the system pick a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			byte[] body = files.get(path);
			// A length of -1 sends the headers with no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		// Plain-http URLs now go through the local server as their proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		// Clearing the properties keeps later tests from using a stopped proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private ActivityController<MainActivity> startMain() throws Exception {
		// setup runs create, start and resume; a started download is then awaited for up to ten
		// seconds, and the idle runs its main-thread step.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		if (MobileAppManager.appDownloader != null) {
			((AsyncTask<?, ?, ?>) MobileAppManager.appDownloader).get(10, TimeUnit.SECONDS);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private List<String> storedNames() {
		List<String> names = new ArrayList<String>();
		for (MobileApp app : new MemoryStorage(RuntimeEnvironment.getApplication()).getApps()) {
			names.add(app.getName());
		}
		return names;
	}

	@Test
	public void listDownloadsWithoutTheAppItselfAndTheButtonShows() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		MainActivity activity = controller.get();
		// The JSON comes first, then every listed image in order, including this app's own,
		// although its entry is not stored.
		assertEquals(Arrays.asList("/apps.json", "/one.png", "/self.png", "/two.png"), requests);
		assertEquals(Arrays.asList("One", "Two"), storedNames());
		// Each image is saved as a file named by the package plus ".png".
		assertTrue(activity.getFileStreamPath("com.example.one.png").exists());
		View button = activity.findViewById(R.id.moreAppsButton);
		assertTrue(button.isShown());
		assertTrue(HearingTestTest.shows(button, R.drawable.apps1));

		button.performClick();
		assertEquals(MoreappsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// After a trip to the list screen and back, the button shows apps2 instead of apps1.
		controller.pause().stop().restart().start().resume();
		assertTrue(HearingTestTest.shows(button, R.drawable.apps2));
	}

	/** The list screen after a download, with com.example.one installed and its rows laid out. */
	private ListView openList() throws Exception {
		startMain();
		// Adding a launcher activity for com.example.one makes the list treat it as installed.
		ComponentName one = new ComponentName("com.example.one", "com.example.one.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.addActivityIfNotPresent(one);
		packageManager.addIntentFilterForActivity(one, launcher);
		MoreappsActivity activity = Robolectric.setupActivity(MoreappsActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getListView();
	}

	@Test
	public void listShowsARowForEachApp() throws Exception {
		ListView list = openList();
		// Two rows, because the app's own entry is left out.
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("One", ((TextView) row.findViewById(R.id.appName)).getText().toString());
		assertEquals("First", ((TextView) row.findViewById(R.id.appDescription)).getText().toString());
		assertEquals(list.getContext().getString(R.string.appButtonInstalled),
				((Button) row.findViewById(R.id.runApp)).getText().toString());
		assertTrue(HearingTestTest.shows(row.findViewById(R.id.runApp), R.drawable.btn_more_installed));
		View other = list.getChildAt(1);
		assertEquals(list.getContext().getString(R.string.appButtonGetIt),
				((Button) other.findViewById(R.id.runApp)).getText().toString());
		assertTrue(HearingTestTest.shows(other.findViewById(R.id.runApp), R.drawable.btn_more_app));
	}

	@Test
	public void rowButtonRunsAnInstalledAppElseOpensTheStore() throws Exception {
		ListView list = openList();
		// a tap on the row outside its controls starts nothing
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The run button of an installed app launches its launcher activity; for an app not
		// installed, a click on the image opens its store page.
		list.getChildAt(0).findViewById(R.id.runApp).performClick();
		Intent run = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.one", "com.example.one.Main"), run.getComponent());
		list.getChildAt(1).findViewById(R.id.appImage).performClick();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.two", store.getDataString());
	}

	@Test
	public void theDownloadFillsTheListOnTheMainThread() throws Exception {
		// getMobileApps returns the caller's list at once; the list is filled when the main looper
		// runs the task's finishing step.
		List<MobileApp> apps = new MobileAppManager(RuntimeEnvironment.getApplication()).getMobileApps();
		((AsyncTask<?, ?, ?>) MobileAppManager.appDownloader).get(10, TimeUnit.SECONDS);
		// the background part is done, and the list the caller holds is still untouched
		assertTrue(apps.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, apps.size());
	}

	@Test
	public void offlineNothingIsFetched() throws Exception {
		MainActivityTest.goOffline();
		assertFalse(startMain().get().findViewById(R.id.moreAppsButton).isShown());
		// Offline, not even the JSON list is requested.
		assertTrue(requests.isEmpty());
	}

	@Test
	public void anAppWhoseImageFailsIsLeftOut() throws Exception {
		// With two.png answering 404, Two is dropped from the stored list while One remains.
		files.remove("/two.png");
		startMain();
		assertEquals(Arrays.asList("One"), storedNames());
	}

	@Test
	public void aFreshListIsKeptAndAnExpiredOneFetchedAgain() throws Exception {
		startMain();
		requests.clear();
		// A list just stored counts as fresh, so a second start sends no request and still shows
		// the button.
		assertTrue(startMain().get().findViewById(R.id.moreAppsButton).isShown());
		assertTrue(requests.isEmpty());

		// Back-dating the stored update time by eleven days makes the next start fetch the list
		// again.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("DataUpdateDate", Calendar.getInstance().getTimeInMillis() - TimeUnit.DAYS.toMillis(11)).commit();
		startMain();
		assertEquals("/apps.json", requests.get(0));
	}
}
