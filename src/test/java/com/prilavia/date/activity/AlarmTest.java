/*
 * Robolectric tests that drive the matchmaker alarm screens as a user would, then check what the
 * shadow alarm manager, media player and notification manager record. Before each test, the shared
 * replacement server is obtained, two ringtones are installed, and a login is asserted to lead to
 * HomeActivity. The helpers share the application field. choose sets the wheels and picks a
 * ringtone through the list screen. tap lets 600 ms pass before clicking.
 * assertScheduledWithinADay requires exactly one RTC_WAKEUP alarm aimed at AlarmReceiver, due
 * within the next 24 hours at a given GMT+8 hour and minute.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.date.AlarmPrefs;
import com.prilavia.date.AppRun;
import com.prilavia.date.PrilaviaDateHomeActivity;
import com.prilavia.date.R;
import com.prilavia.date.Ringtones;
import com.prilavia.date.been.alarm.AlarmRingtoneItem;
import com.prilavia.date.receiver.AlarmReceiver;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.service.AlarmService;
import com.prilavia.date.widgets.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The matchmaker alarm: setting it, its ringing and the next day's alarm, the whitelist guides. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private Application app;
    /**
     * Index 0 is compared after "Morning" is picked and index 1 after "Birds", so the returned
     * list follows the order of the names given to install.
     */
    private List<Uri> sounds;

    @Before
    public void loggedIn() throws Exception {
        // Called so the replacement server is in place before the login; the instance is not kept
        // here.
        ReplacementServer.shared();
        app = RuntimeEnvironment.getApplication();
        sounds = Ringtones.install("Morning", "Birds");
        // If the login does not lead to HomeActivity, every test fails here, before its own steps
        // run.
        assertEquals(HomeActivity.class.getName(), AppRun.startLoggedIn("13800000001", "secret1").getComponent().getClassName());
    }

    private ShadowAlarmManager alarms() {
        // The Robolectric shadow lets the tests peek at, count and fire the alarms the app
        // schedules, since nothing is delivered on its own.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Taps a view once the app's double-tap guard has passed. */
    private void tap(Activity screen, int id) throws InterruptedException {
        // The condition never becomes true, so the call just lets the full 600 ms pass; its result
        // is ignored.
        AppRun.idleUntil(() -> false, 600);
        screen.findViewById(id).performClick();
    }

    /**
     * Turns the wheels to the time, opens the ringtone list from the row, taps the sound and goes back, as
     * the user does; the screen, shown again, names the sound.
     */
    private void choose(ActivityController<?> controller, int hoursId, int hour, int minute, int rowId, String tag,
            String title, int shownId) throws Exception {
        // The same Activity instance is read again after pause and resume at the end, so the check
        // sees what the resumed screen shows.
        Activity screen = controller.get();
        ((WheelView) screen.findViewById(hoursId)).setCurrentItem(hour);
        ((WheelView) screen.findViewById(R.id.mins)).setCurrentItem(minute);
        tap(screen, rowId);
        // Waits up to 3000 ms for the list screen the row starts. Its "Tag" extra tells which
        // screen asked: "0" from DateUserAlarmActivity and the home panel, "1" from
        // DateUserSetAlarmActivity, as the tests pass it.
        Intent list = AppRun.nextStarted(3000);
        assertEquals(tag, list.getStringExtra("Tag"));
        Activity choice = AppRun.launch(list);
        ListView listView = choice.findViewById(R.id.alarm_listView);
        // The row is found by the item's name rather than a fixed index. pick ends at the first
        // row whose AlarmRingtoneItem name equals title.
        int pick = 0;
        while (!title.equals(((AlarmRingtoneItem) listView.getItemAtPosition(pick)).getName())) {
            pick++;
        }
        // The found row's index is passed as both position and id.
        listView.performItemClick(listView.getChildAt(pick), pick, pick);
        tap(choice, R.id.leftArror);
        // The back arrow must close the list screen, so the choice is handed back only through
        // leaving it.
        assertTrue(choice.isFinishing());
        // Pausing and resuming the calling screen mirrors the user coming back from the list,
        // which is when the chosen title must appear.
        controller.pause().resume();
        assertEquals(title, ((TextView) screen.findViewById(shownId)).getText().toString());
    }

    /** The time of an alarm in GMT+8, as "hour-minute". */
    private static String gmt8(long millis) {
        // The zone is fixed to GMT+8 so the result does not depend on the machine's zone. For
        // example, a trigger at 23:05 UTC reads "7-5", with no zero padding.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(millis);
        // The alarm must fall on a whole minute, with zero seconds.
        assertEquals(0, calendar.get(Calendar.SECOND));
        return calendar.get(Calendar.HOUR_OF_DAY) + "-" + calendar.get(Calendar.MINUTE);
    }

    private void assertScheduledWithinADay(String time) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Exactly one scheduled alarm is required, so a new time or a next-day alarm must replace
        // the old one rather than add to it.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The trigger must lie in (0, 86,400,000] ms from now. For example, if it is 07:05:30
        // GMT+8 and the time is "7-5", the next one is tomorrow, about 23 h 59 min 30 s ahead,
        // which is still inside.
        assertTrue(ahead > 0 && ahead <= 24 * 3600 * 1000L);
        assertEquals(time, gmt8(alarm.getTriggerAtMs()));
    }

    @Test
    public void aTheAlarmIsSetWithATimeAndRingtoneAndScheduledForTheNextSuchTime() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are ready for
        // choose.
        ActivityController<DateUserAlarmActivity> edit = Robolectric.buildActivity(DateUserAlarmActivity.class).setup();
        // The wheel index is taken as the hour and minute themselves, as the "7-5" check below
        // confirms.
        choose(edit, R.id.hour, 7, 5, R.id.ringtone_root, "0", "Birds", R.id.ringtone_title);
        tap(edit.get(), R.id.rightBtn);
        // Waits up to 2000 ms for the save toast.
        assertTrue(AppRun.toastShows("设置成功", 2000));
        assertScheduledWithinADay("7-5");
        assertEquals(sounds.get(1).toString(), AlarmPrefs.getRingtoneUri());

        // Saving also starts the whitelist guide screen, which is launched from the next started
        // intent.
        Activity guide = AppRun.launch(AppRun.nextStarted(3000));
        // The guide pads the minute to two digits ("7:05"), unlike gmt8's "7-5".
        assertEquals("7:05", ((TextView) guide.findViewById(R.id.tv_alarm_time)).getText().toString());
        tap(guide, R.id.lock_root); // switched off on the guide, the alarm that comes rings nothing
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // Nothing may be started within 1000 ms while the alarm is switched off.
        assertNull(AppRun.nextStarted(1000));
        tap(guide, R.id.lock_root);
        assertTrue(AlarmPrefs.isAlarmEnabled());
        tap(guide, R.id.time_layout);
        // The time row starts DateUserSetAlarmActivity; it is built from that very intent so any
        // extras it carries are kept.
        ActivityController<DateUserSetAlarmActivity> set = Robolectric.buildActivity(DateUserSetAlarmActivity.class, AppRun.nextStarted(3000)).setup();
        // This screen's hour wheel is R.id.hours, not R.id.hour, and it opens on the saved 7 and
        // "Birds".
        assertEquals(7, ((WheelView) set.get().findViewById(R.id.hours)).getCurrentItem());
        assertEquals("Birds", ((TextView) set.get().findViewById(R.id.ringtone)).getText().toString());
        choose(set, R.id.hours, 21, 30, R.id.ringtone_layout, "1", "Morning", R.id.ringtone);
        tap(set.get(), R.id.save_button);
        // After re-saving at 21:30 with "Morning", there is still exactly one alarm, so the 7:05
        // one was replaced.
        assertScheduledWithinADay("21-30");
        assertEquals(sounds.get(0).toString(), AlarmPrefs.getRingtoneUri());
    }

    @Test
    public void bTheAlarmRingsWithItsRingtoneOpensTheAppAndIsSetForTheNextDay() throws Exception {
        // Picking the current GMT+8 hour and minute makes the alarm due within the next day. If
        // that minute has already begun, the next such time is tomorrow, still within 24 hours.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        ActivityController<DateUserAlarmActivity> edit = Robolectric.buildActivity(DateUserAlarmActivity.class).setup();
        choose(edit, R.id.hour, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), R.id.ringtone_root, "0", "Birds",
            R.id.ringtone_title);
        tap(edit.get(), R.id.rightBtn);
        // Built in the same "hour-minute" form that gmt8 returns.
        String time = now.get(Calendar.HOUR_OF_DAY) + "-" + now.get(Calendar.MINUTE);
        assertScheduledWithinADay(time);
        // Takes the guide screen's intent off the queue so that the next one read is the alert.
        AppRun.nextStarted(1000);

        // the host delivers the alarm at its time
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        Intent alert = AppRun.nextStarted(3000);
        assertEquals(AlarmAlertActivity.class.getName(), alert.getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ringing posts notification 101, which stopping must cancel later.
        assertNotNull(shadowOf(notifications).getNotification(101));
        Activity alertScreen = AppRun.launch(alert);
        // Robolectric only records the service start, so the test builds and runs AlarmService
        // itself from the recorded intent.
        Intent ring = shadowOf(app).getNextStartedService();
        AlarmService service = Robolectric.buildService(AlarmService.class, ring).create().startCommand(0, 1).get();
        // The player is a private field, read by reflection to reach its shadow.
        Field player = AlarmService.class.getDeclaredField("player");
        player.setAccessible(true);
        ShadowMediaPlayer playing = shadowOf((MediaPlayer) player.get(service));
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        // The player's source must be the "Birds" sound that was chosen, not a default.
        assertEquals(DataSource.toDataSource(app, sounds.get(1)), playing.getDataSource());
        // Waits up to 3000 ms for the next day's alarm to be scheduled after the ring.
        assertTrue(AppRun.idleUntil(() -> alarms().getScheduledAlarms().size() == 1, 3000));
        assertScheduledWithinADay(time);

        tap(alertScreen, R.id.btnStop);
        // Stopping opens SplashActivity, stops AlarmService and removes notification 101.
        assertEquals(SplashActivity.class.getName(), AppRun.nextStarted(3000).getComponent().getClassName());
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(101));
    }

    @Test
    public void bARingtoneGoneFromThePhoneRingsTheDefaultAlarmSound() throws Exception {
        // Points the saved ringtone at an internal media entry the test never installed.
        AlarmPrefs.setRingtoneUri(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "99").toString());
        // Built without an intent, the service must find its sound from the saved preference
        // alone.
        AlarmService service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1).get();
        Field player = AlarmService.class.getDeclaredField("player");
        player.setAccessible(true);
        ShadowMediaPlayer playing = shadowOf((MediaPlayer) player.get(service));
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        // With the entry missing, the player is given the system's default alarm URI.
        assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI), playing.getDataSource());
    }

    @Test
    public void cEachWhitelistGuideOpensForItsPhoneManagerWithItsSteps() throws Exception {
        Activity guide = AppRun.launch(new Intent(app, DateUserAlarmGuideActivity.class));
        ListView list = guide.findViewById(R.id.guide_list);
        // The two arrays run in parallel: list row i must open guides[i], and that screen must
        // show titles[i].
        Class<?>[] guides = {PhoneSettingGuide360.class, PhoneSettingGuideTencent.class, PhoneSettingGuideLiebao.class,
            PhoneSettingGuideBaidu.class, PhoneSettingGuideMIUI.class, PhoneSettingGuideLbe.class};
        String[] titles = {"360卫士设置", "腾讯手机管家设置", "猎豹清理大师设置", "百度卫士设置", "MIUI设置", "LBE安全大师设置"};
        for (int i = 0; i < guides.length; i++) {
            // Lets 600 ms pass before each row click, as tap does for views.
            AppRun.idleUntil(() -> false, 600);
            list.performItemClick(list.getChildAt(i), i, i);
            Intent opened = AppRun.nextStarted(3000);
            assertEquals(guides[i].getName(), opened.getComponent().getClassName());
            Activity steps = AppRun.launch(opened);
            List<String> texts = AppRun.texts(steps.getWindow().getDecorView());
            // The texts are the failure message so a mismatch shows what the screen held; a step
            // line starting "1. 打开" must be present as well as the title.
            assertTrue(texts.toString(), texts.contains(titles[i]) && texts.stream().anyMatch(t -> t.startsWith("1. 打开")));
            steps.findViewById(R.id.iv_common_title_left_button).performClick();
            assertTrue(steps.isFinishing());
        }
    }

    @Test
    public void dTheSlidingMenuAlarmPanelSetsAndSwitchesTheAlarm() throws Exception {
        ActivityController<PrilaviaDateHomeActivity> home = Robolectric.buildActivity(PrilaviaDateHomeActivity.class).setup();
        Activity screen = home.get();
        tap(screen, R.id.alarm_manager);
        // The panel's views appear inside the home activity, so the test waits up to 1000 ms for
        // its hour wheel.
        AppRun.idleUntil(() -> screen.findViewById(R.id.hours) != null, 1000);
        // The home controller is passed so the pause and resume inside choose apply to the home
        // screen that hosts the panel.
        choose(home, R.id.hours, 6, 45, R.id.ringtone_layout, "0", "Birds", R.id.ringtone);
        tap(screen, R.id.save_button);
        assertScheduledWithinADay("6-45");
        assertEquals(sounds.get(1).toString(), AlarmPrefs.getRingtoneUri());
        // After saving, the panel shows the set time in R.id.set_time, waited for up to 1000 ms.
        AppRun.idleUntil(() -> screen.findViewById(R.id.set_time) != null, 1000);
        assertEquals("6:45", ((TextView) screen.findViewById(R.id.set_time)).getText().toString());

        // set from the panel, it rings and is set for the next day
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // Launching the alert screen started by the fired alarm; the next day's alarm must then be
        // scheduled.
        AppRun.launch(AppRun.nextStarted(3000));
        assertTrue(AppRun.idleUntil(() -> alarms().getScheduledAlarms().size() == 1, 3000));
        assertScheduledWithinADay("6-45");

        // switched off, the alarm that comes rings nothing
        tap(screen, R.id.lock_root);
        assertFalse(AlarmPrefs.isAlarmEnabled());
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        assertNull(AppRun.nextStarted(1000));
        tap(screen, R.id.lock_root);
        assertTrue(AlarmPrefs.isAlarmEnabled());
    }

    @Test
    public void eTheAlarmScreenOpensWhereTheDeviceHasNoDefaultAlarmSound() {
        // Clears the device's alarm sound setting so the screen opens with none set.
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.ALARM_ALERT, null);
        Robolectric.buildActivity(DateUserSetAlarmActivity.class).setup();
        // The screen's static ringtoneInfo must fall back to RingtoneManager's default alarm URI
        // rather than stay empty.
        assertEquals(android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_ALARM),
                DateUserSetAlarmActivity.ringtoneInfo.getUri());
    }
}
