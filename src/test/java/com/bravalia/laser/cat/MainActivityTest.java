/*
 * Drives MainActivity under Robolectric with the choreographer paused and the main looper's clock
 * moved on by hand, checking the startup wait, the game screen with its hopping dot, back
 * handling, the colour unlock through a rewarded video, sharing, store links and the order in
 * which ads are shown. The ad library classes expose counters, flags and calls such as fill,
 * answer, fetchCompleted and videoCompleted, which the tests use to make ads load, fill or finish
 * on demand. Every test starts from start(); helpers such as play, idle and offer then bring the
 * activity to a known state before the assertions.
 */
package com.bravalia.laser.cat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.google.android.gms.ads.AdView;
import com.unity3d.ads.android.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * AdColony's static request count taken before setup, so a test can tell whether setup made a
	 * request without assuming the count starts at zero.
	 */
	private int requestsAtStart;
	/**
	 * Kept so tests can drive the lifecycle, as the resume test does with pause().resume().
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		// Frames wait for the looper's clock, so the endless hops don't run the clock on by themselves.
		ShadowChoreographer.setPaused(true);
		// Read before setup so that requests made while the activity is created count as new.
		requestsAtStart = AdColony.requests;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The menu reveal falls between 4900 and 5100 ms after setup, as the first test checks
		// with these first 100 ms included.
		idle(100);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	/** Runs the clock on in 10 ms steps, so that each frame lifts the layout barrier as a device would. */
	private void idle(long ms) {
		for (long step = 0; step < ms; step += 10) {
			// The last step is capped by Math.min: idle(25) runs 10, 10 and 5 ms.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - step)));
		}
	}

	private void play() {
		// Waits past the startup wait so menu_start is visible and can take the click.
		idle(5000);
		view(R.id.menu_start).performClick();
		idle(700);
	}

	private void touchDot(int action) {
		// A touch at (1, 1) in the dot's own coordinates, with zero down and event times.
		view(R.id.laser).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	private void pressKey(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private Intent nextStarted() {
		// Each call removes one recorded intent; it returns null when none is left, so callers
		// would then throw.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The button opens the market link; where only web links resolve (no store app), the web page. */
	private void assertOpensMarketOrElseWeb(int button, String market, String web) {
		view(button).performClick();
		assertEquals(market, nextStarted().getDataString());
		ComponentName browser = new ComponentName("browser", "browser.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		// Registers a browser activity that answers only http VIEW intents.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
		// With checkActivities on, an intent that nothing resolves fails to start, so the market
		// link fails and the second click must fall back to the web link; before this every intent
		// counts as started.
		shadowOf(activity.getApplication()).checkActivities(true);
		view(button).performClick();
		assertEquals(web, nextStarted().getDataString());
	}

	private int drawableRes(int id) {
		// Compares the resource each drawable was created from rather than its pixels.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	/** The app's own preferences file, where the unlock is stored. */
	private SharedPreferences prefs() {
		// Tests write laser1 here before play to start as already unlocked, and read it after a
		// video to see whether the unlock was stored.
		return activity.getSharedPreferences("var_" + activity.getPackageName(), Context.MODE_PRIVATE);
	}

	private void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Lets work posted by the dialog button's handler run before the caller asserts.
		idle(100);
	}

	private AlertDialog offer() {
		view(R.id.button_unlock).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Samples the dot's position over time and checks it stays inside laser_layout. */
	private Set<Float> dotPositions() {
		View dot = view(R.id.laser), layout = view(R.id.laser_layout);
		Set<Float> positions = new HashSet<>();
		// Six samples 400 ms apart span 2400 ms, and on each one the dot must lie fully inside
		// laser_layout.
		for (int i = 0; i < 6; i++) {
			idle(400);
			assertTrue(dot.getX() >= 0 && dot.getX() + dot.getWidth() <= layout.getWidth());
			assertTrue(dot.getY() >= 0 && dot.getY() + dot.getHeight() <= layout.getHeight());
			positions.add(dot.getX());
		}
		return positions;
	}

	@Test
	public void startShowsLoadingStartsAdsThenRevealsMenuAfterWait() {
		GAdv adv = activity.adv;
		List<String> testers = Arrays.asList(activity.getResources().getStringArray(R.array.testersId));
		// Setup asks the first ad network for exactly one ad.
		assertEquals(1, adv.wazzAd.loads);
		assertTrue(AdColony.requests > requestsAtStart);
		assertEquals(activity.getString(R.string.banner_inter), adv.interstitial.adUnitId);
		// The interstitial and the banner both carry every testersId entry, in order, as test
		// devices.
		assertEquals(testers, adv.interstitial.request.testDevices);
		assertEquals(testers, ((AdView) view(R.id.adVi)).request.testDevices);
		// At 4900 ms after setup the loading view still shows; by 5100 ms it has given way to the
		// menu.
		idle(4800);
		assertTrue(view(R.id.loading).isShown());
		assertEquals(View.INVISIBLE, view(R.id.menu_start).getVisibility());
		idle(200);
		assertEquals(View.INVISIBLE, view(R.id.loading).getVisibility());
		assertTrue(view(R.id.menu_start).isShown() && view(R.id.menu_more).isShown());
		int width = view(R.id.laser_layout).getWidth();
		for (int id : new int[] {R.id.logo, R.id.menu_start, R.id.menu_more}) {
			// Logo and both menu buttons get the layout width divided by 1.5 and truncated, so a
			// 720 px layout gives 480.
			assertEquals((int) (width / 1.5), view(id).getWidth());
		}
	}

	@Test
	public void interstitialLoadRevealsMenuAtOnceAndOnlyOnce() {
		// A loaded interstitial reveals the menu at once; hiding it again and running past 5000 ms
		// shows that the timed reveal does not fire a second time.
		activity.adv.interstitial.fill();
		assertEquals(View.INVISIBLE, view(R.id.loading).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.menu_start).getVisibility());
		view(R.id.menu_start).setVisibility(View.INVISIBLE);
		idle(5000);
		assertEquals(View.INVISIBLE, view(R.id.menu_start).getVisibility());
	}

	@Test
	public void startButtonPlaysDotHoppingInsideLayout() {
		play();
		assertEquals(View.INVISIBLE, view(R.id.startscreen).getVisibility());
		assertTrue(view(R.id.button_back).isShown() && view(R.id.button_unlock).isShown() && view(R.id.laser).isShown());
		// The dot is 18% of the layout width, truncated, so 720 px gives 129.
		assertEquals((int) (view(R.id.laser_layout).getWidth() * 0.18), view(R.id.laser).getWidth());
		assertTrue(dotPositions().size() > 1);
	}

	@Test
	public void touchingDotHidesAndStopsItReleaseRespawnsIt() {
		play();
		touchDot(MotionEvent.ACTION_DOWN);
		View dot = view(R.id.laser);
		float x = dot.getX();
		idle(2000);
		assertEquals(View.INVISIBLE, dot.getVisibility());
		// While held, the dot stays hidden and its X does not change for 2000 ms; once released it
		// shows within 100 ms and hops again.
		assertEquals(x, dot.getX(), 0);
		touchDot(MotionEvent.ACTION_UP);
		idle(100);
		assertTrue(dot.isShown());
		assertTrue(dotPositions().size() > 1);
	}

	@Test
	public void backButtonAndBackKeyReturnToMenuWithAdAndBackOnMenuLeaves() {
		play();
		// An ad that is ready when the back button is clicked gets shown.
		activity.adv.wazzAd.fill();
		view(R.id.button_back).performClick();
		assertTrue(activity.adv.wazzAd.shown);
		// Round 0 checks the state after the back button and round 1 after the back key from a
		// second game; both times the dot stops and the activity stays open.
		for (int round = 0; round < 2; round++) {
			assertEquals(View.VISIBLE, view(R.id.startscreen).getVisibility());
			assertFalse(view(R.id.button_back).isShown() || view(R.id.button_unlock).isShown() || view(R.id.laser).isShown());
			float x = view(R.id.laser).getX();
			idle(600);
			assertEquals(x, view(R.id.laser).getX(), 0);
			assertFalse(activity.isFinishing());
			if (round == 0) {
				view(R.id.menu_start).performClick();
				idle(600);
				pressKey(KeyEvent.KEYCODE_BACK);
			}
		}
		// Back on the menu finishes the activity.
		pressKey(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unlockButtonSwapsLaserColourOnceUnlocked() {
		// commit writes at once, so the unlock is stored before the game starts.
		prefs().edit().putString("laser1", "1").commit();
		play();
		// Each click swaps the two images: the laser takes point1 and the button point, and the
		// next click swaps them back.
		view(R.id.button_unlock).performClick();
		assertEquals(R.mipmap.point1, drawableRes(R.id.laser));
		assertEquals(R.mipmap.point, drawableRes(R.id.button_unlock));
		view(R.id.button_unlock).performClick();
		assertEquals(R.mipmap.point, drawableRes(R.id.laser));
		assertEquals(R.mipmap.point1, drawableRes(R.id.button_unlock));
	}

	@Test
	public void rewardedVideoUnlocksOnlyWhenWatchedToTheEnd() {
		play();
		answer(offer(), AlertDialog.BUTTON_POSITIVE);
		// No video has been fetched yet, so accepting only shows the notdownload toast.
		assertEquals(activity.getString(R.string.notdownload), ShadowToast.getTextOfLatestToast());
		UnityAds.fetchCompleted();
		answer(offer(), AlertDialog.BUTTON_NEGATIVE);
		// Declining leaves the fetched video unused.
		assertTrue(UnityAds.canShow());
		answer(offer(), AlertDialog.BUTTON_POSITIVE);
		// Accepting starts the video, which cannot show again until another fetch.
		assertFalse(UnityAds.canShow());
		UnityAds.videoCompleted(true);
		// True means the video was skipped, so nothing is stored and the laser keeps point.
		assertEquals("", prefs().getString("laser1", ""));
		assertEquals(R.mipmap.point, drawableRes(R.id.laser));
		UnityAds.fetchCompleted();
		answer(offer(), AlertDialog.BUTTON_POSITIVE);
		UnityAds.videoCompleted(false);
		// Watched to the end, laser1 becomes "1" and the laser switches to point1.
		assertEquals("1", prefs().getString("laser1", ""));
		assertEquals(R.mipmap.point1, drawableRes(R.id.laser));
	}

	@Test
	public void shareWritesIconJpegAndSendsItWithCaption() throws Exception {
		idle(5000);
		view(R.id.sh).performClick();
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// EXTRA_STREAM holds a file Uri, and its path is read straight from disk.
		File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MeowLaser"), file.getParentFile());
		assertTrue(file.getName().matches("laser_\\d+\\.jpg"));
		byte[] jpeg = Files.readAllBytes(file.toPath());
		// FF D8 is the JPEG start-of-image marker.
		assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
		// iplay and inapp are joined with no space between them; app_name, hash and share_link
		// each follow a single space.
		assertEquals(activity.getString(R.string.iplay) + activity.getString(R.string.inapp) + " " + activity.getString(R.string.app_name)
				+ " " + activity.getString(R.string.hash) + " " + activity.getString(R.string.share_link), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateOpensMarketOrElseTheWebPage() {
		// The http fallback carries the same details query as the market link.
		assertOpensMarketOrElseWeb(R.id.rate, "market://details?id=com.bravalia.laser.cat",
				"http://play.google.com/store/apps/details?id=com.bravalia.laser.cat");
	}

	@Test
	public void moreAppsOpensPublisherSearchOrElseTheWebPage() {
		assertOpensMarketOrElseWeb(R.id.menu_more, "market://search?q=pub:Example+Studio",
				"http://play.google.com/store/search?q=pub:Example+Studio");
	}

	@Test
	public void resumeHandsOnToUnityAndRequestsAdColonyOnlyWithoutUsableAd() {
		// Clearing the activity first shows that resume hands the current activity back.
		UnityAds.changeActivity(null);
		int requests = AdColony.requests;
		controller.pause().resume();
		assertSame(activity, UnityAds.activity);
		// With no usable ad held, resume makes exactly one new request.
		assertEquals(requests + 1, AdColony.requests);
		AdColony.answer(true);
		// The first fill is shown as it arrives and spent; the second is kept, so the next resume
		// finds a usable ad and requests nothing.
		AdColony.answer(true);
		requests = AdColony.requests;
		controller.pause().resume();
		assertEquals(requests, AdColony.requests);
	}

	@Test
	public void menuKeyIsSwallowed() {
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
	}

	@Test
	public void showAdTakesWazzThenAdColonyThenInterstitialWhichReloadsOnClose() {
		GAdv adv = activity.adv;
		adv.showAD();
		// With nothing ready, showAD shows nothing.
		assertFalse(adv.wazzAd.shown || adv.interstitial.shown);
		adv.wazzAd.fill();
		adv.interstitial.fill();
		AdColony.answer(true);
		AdColonyInterstitial cached = AdColony.answer(true);
		// Each showAD shows one ad: the first network's, then the cached AdColony ad, then the
		// interstitial, moving on as each earlier one is spent.
		adv.showAD();
		assertTrue(adv.wazzAd.shown);
		assertFalse(cached.shown);
		adv.showAD();
		assertTrue(cached.shown);
		assertFalse(adv.interstitial.shown);
		adv.showAD();
		assertTrue(adv.interstitial.shown);
		int loads = adv.interstitial.loads;
		adv.interstitial.close();
		// Closing the interstitial loads a new one.
		assertEquals(loads + 1, adv.interstitial.loads);
	}

	@Test
	public void adColonyShowsFirstFillOnlyAndRequestsAgainWhenOpenedOrExpiring() {
		int requests = AdColony.requests;
		// A fill that arrives while no ad is held is shown at once, and its opening triggers the
		// next request.
		assertTrue(AdColony.answer(true).shown);
		assertEquals(requests + 1, AdColony.requests);
		AdColonyInterstitial later = AdColony.answer(true);
		assertFalse(later.shown);
		later.expire();
		// A later fill waits unshown, and its expiry also triggers a request.
		assertEquals(requests + 2, AdColony.requests);
	}

	@Test
	public void adColonyRetriesNoFillAfter3000msWithOneRetryPending() {
		int requests = AdColony.requests;
		AdColony.answer(false);
		idle(2900);
		AdColony.answer(false);
		idle(2900);
		// The second no-fill replaces the pending retry rather than adding one: no request has
		// been made by 5800 ms, although the first retry was due at 3000 ms.
		assertEquals(requests, AdColony.requests);
		idle(200);
		// Exactly one request comes by 6000 ms, 3000 ms after the second no-fill.
		assertEquals(requests + 1, AdColony.requests);
	}
}
