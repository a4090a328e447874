/*
 * Runs the launch activity through its start paths under Robolectric. These are licence refusal, a
 * first start through the privacy notice to Home, and a later start straight to Home. The rest are
 * a one-time database rebuild, version-check statuses from a local back end and the crash log the
 * installed exception handler writes. Flags in the CILaunch shared preferences and the
 * cimobile.server system property, set by versionServer, steer each launch.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import backend.BackendServer;

import com.zalteno.app.AppExceptionHandler;
import com.zalteno.app.AppStorage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: launch, licence refusal, version check, privacy notice, Home; the crash log. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void firstStartWithoutLicenceIsRefusedAtRegistration() throws Exception {
		// No behindLicence call here: with only the bound service and the fixture back end,
		// registration is refused. Dismissing the alert finishes the launch without creating the
		// member profile table.
		AppFixture.bindService();
		AppFixture.backend();
		CILaunch launch = Robolectric.buildActivity(CILaunch.class).setup().get();
		assertEquals(launch.getString(R.string.service_error_no_license), AppFixture.alert(launch));
		AppFixture.alertClick(launch, R.id.done_button);
		assertTrue(launch.isFinishing());
		assertFalse(new com.zalteno.database.MemberProfileTable(launch).tableExists());
	}

	@Test
	public void firstStartShowsNoticeThenHomeAndNextStartGoesHome() throws Exception {
		AppFixture.behindLicence();
		CILaunch launch = Robolectric.buildActivity(CILaunch.class).setup().get();
		// next returns the activity the launch started, here the notice page; its right button
		// accepts the notice and opens Home.
		AppNoticeMainPage notice = AppFixture.next(launch, AppNoticeMainPage.class);
		TextView terms = notice.findViewById(R.id.notice);
		assertTrue(terms.getText().toString().startsWith("Privacy and security terms"));
		AppFixture.click(notice, R.id.navigation_titlebar_right_button);
		Home home = AppFixture.next(notice, Home.class);
		assertEquals("1.0", AppFixture.text(home, R.id.version));

		// A second launch in the same test goes to Home without the notice.
		CILaunch again = Robolectric.buildActivity(CILaunch.class).setup().get();
		AppFixture.next(again, Home.class);
	}

	@Test
	public void databaseRebuildRunsOnceAndKeepsLaterData() throws Exception {
		AppFixture.behindLicence();
		// commit writes synchronously, so the launch built next already sees the rebuild flag.
		RuntimeEnvironment.getApplication().getSharedPreferences("CILaunch", 0).edit().putBoolean("rebuild_database", true).commit();
		CILaunch rebuilt = Robolectric.buildActivity(CILaunch.class).setup().get();
		// After the rebuild there is no profile table. Once one is seeded, the next launch keeps
		// it, so the rebuild ran once.
		assertFalse(new com.zalteno.database.MemberProfileTable(rebuilt).tableExists());
		AppFixture.seedProfile("en_US");
		CILaunch again = Robolectric.buildActivity(CILaunch.class).setup().get();
		assertTrue(new com.zalteno.database.MemberProfileTable(again).tableExists());
	}

	@Test
	public void versionNoticeWarnsThenHomeAndOffOffersTheUpdate() throws Exception {
		AppFixture.behindLicence();
		// With FIRST_LAUNCH false, the launch goes to Home after the version alert rather than to
		// the notice page.
		RuntimeEnvironment.getApplication().getSharedPreferences("CILaunch", 0).edit().putBoolean("FIRST_LAUNCH", false).commit();
		BackendServer notice = versionServer("NOTICE");
		CILaunch launch = Robolectric.buildActivity(CILaunch.class).setup().get();
		assertEquals("Please update soon.", AppFixture.alert(launch));
		AppFixture.alertClick(launch, R.id.done_button);
		AppFixture.next(launch, Home.class);
		// The first server is stopped before the second is started, and the second replaces the
		// server address property.
		notice.stop();

		// The OFF status still shows the message, but dismissing it starts a view intent for the
		// version file's link instead of Home.
		BackendServer off = versionServer("OFF");
		CILaunch blocked = Robolectric.buildActivity(CILaunch.class).setup().get();
		assertEquals("Please update soon.", AppFixture.alert(blocked));
		AppFixture.alertClick(blocked, R.id.done_button);
		Intent update = shadowOf(blocked).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("market://details?id=com.zalteno.miletra.apps", update.getDataString());
		off.stop();
	}

	/** A back-end replacement whose version file has this status, with the English message "Please update soon.". */
	private static BackendServer versionServer(String aStatus) throws Exception {
		File data = Files.createTempDirectory("version").toFile();
		// The version file holds a status, a message under four language keys of which only E is
		// filled, and an android link.
		Files.writeString(new File(data, "check_version.json").toPath(), "{\"status\":\"" + aStatus
				+ "\",\"message\":{\"E\":\"Please update soon.\",\"C\":\"\",\"S\":\"\",\"J\":\"\"},\"link\":{\"android\":\"market://details?id=com.zalteno.miletra.apps\"}}");
		// Port 0 lets the system choose a free port; baseUrl then carries it, which is why the
		// property is set only after start.
		BackendServer server = new BackendServer(data).start(0);
		System.setProperty("cimobile.server", server.baseUrl());
		return server;
	}

	@Test
	public void uncaughtExceptionWritesItsDatedLog() throws Exception {
		AppFixture.behindLicence();
		// Cleared so that the handler checked next is the one Home installs, not one left by an
		// earlier test.
		Thread.setDefaultUncaughtExceptionHandler(null);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(installed instanceof AppExceptionHandler);
		// the page's handler ends the process, this test's JVM too: it is told not to
		Field exit = AppExceptionHandler.class.getDeclaredField("_exit");
		exit.setAccessible(true);
		exit.setBoolean(installed, false);
		installed.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		// Exactly one file must be in the exception data folder, named with fourteen digits plus
		// .log and holding the exception's class and message.
		File[] logs = AppStorage.getDataPath(home, "exception").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().matches("\\d{14}\\.log"));
		assertTrue(Files.readString(logs[0].toPath()).contains("IllegalStateException: boom"));
	}
}
