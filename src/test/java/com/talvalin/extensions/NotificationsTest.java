/*
 * Robolectric tests for local alarms, push tokens and push notifications. Stopping the host
 * schedules an alarm for each engine countdown in Engine.secondsTillEnergyReady and
 * secondsTillRouletteReady, provided the engine counts as loaded. Firing an alarm posts a
 * notification that assertShown inspects. The other tests check three services: the GCM
 * registration service hands the engine its token and subscribes the global topic, the FCM service
 * forwards fetched and renewed tokens, and the GCM listener service turns a push message into a
 * notification.
 */
package com.talvalin.extensions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.talvalin.AppActivity;
import com.talvalin.LocalGcmListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import engine.Engine;
import engine.Host;
import sg.CoreHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppActivity> game;
    private ShadowAlarmManager alarms;

    @Before
    public void launch() {
        game = Host.launch();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Drains the main looper after firing so the receiver has posted its notification before
     * anything is checked.
     */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the newest posted notification's title, text and small icon resource; it throws if
     * nothing was posted.
     */
    private void assertShown(String title, String text) {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        Notification n = all.get(all.size() - 1);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_ic_notification, n.getSmallIcon().getResId());
    }

    @Test
    public void stoppingSetsAnAlarmForTheEnergyThatPostsItsNotification() {
        // A countdown of 120 seconds becomes an ELAPSED_REALTIME_WAKEUP alarm at the current
        // elapsed time plus 120000 ms.
        Engine.secondsTillEnergyReady = 120;
        game.pause().stop();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(SystemClock.elapsedRealtime() + 120_000, alarm.getTriggerAtMs());
        fire(alarm);
        assertShown(app.getString(R.string.app_name), app.getString(R.string.ENERGY_REPLENISHED));
    }

    @Test
    public void alarmsWaitForTheEngineAndResumeOrAPackageReplaceCancelsThem() {
        Engine.secondsTillEnergyReady = 60;
        Engine.secondsTillRouletteReady = 30;
        // With mgxLoaded false a stop schedules nothing; once it is true, the next stop schedules
        // two alarms, and the earliest is roulette at 30000 ms.
        ReflectionHelpers.setStaticField(CoreHelper.class, "mgxLoaded", false);
        game.pause().stop();
        assertEquals(0, alarms.getScheduledAlarms().size());

        ReflectionHelpers.setStaticField(CoreHelper.class, "mgxLoaded", true);
        game.restart().resume().pause().stop();
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm roulette = alarms.peekNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 30_000, roulette.getTriggerAtMs());
        fire(roulette);
        assertShown(app.getString(R.string.app_name), app.getString(R.string.ROULETTE_READY));

        // Resuming cancels the pending alarms, and a package-replaced broadcast cancels those set
        // by the stop that follows.
        game.restart().resume();
        assertEquals(0, alarms.getScheduledAlarms().size());
        game.pause().stop();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void launchHandsTheEngineTheSendersGcmTokenAndSubscribesItOnlyWhenOneCame() throws Exception {
        // The expected token is what InstanceID gives for the default sender id and GCM scope;
        // launch must already have passed it to the engine and subscribed /topics/global.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, Engine.calls("onGCMTokenAcquired").get(0).args[0]);
        assertEquals(Arrays.asList("/topics/global"), GcmPubSub.subscribedTopics());

        // With InstanceID offline, a rerun of the registration service adds no token and no topic,
        // leaving both counts at one.
        InstanceID.setOffline(true);
        app.startService(new Intent(app, ExtGCMRegistrationIntentService.class));
        Host.runStartedServices();
        assertEquals(1, Engine.calls("onGCMTokenAcquired").size());
        assertEquals(1, GcmPubSub.subscribedTopics().size());
    }

    @Test
    public void fcmHandsTheEngineFetchedAndNewTokensButNothingOnAFailedFetch() {
        // The second fetch runs offline and must add nothing, while onNewToken is forwarded as
        // given, so the engine sees exactly two tokens in this order.
        FCMService.retrieveInctanceToken();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        InstanceID.setOffline(true);
        FCMService.retrieveInctanceToken();
        Robolectric.buildService(FCMService.class).create().get().onNewToken("renewed");

        assertEquals(Arrays.asList(token, "renewed"), Engine.calls("takeInctanceToken").stream()
                .map(c -> c.args[0]).collect(Collectors.toList()));
    }

    @Test
    public void aPushMessageShowsTheGamesNotification() {
        // A push with from and message extras, started with startId 1, must show a notification
        // with the app's fixed title and the message as its text.
        Intent push = new Intent(app, LocalGcmListenerService.class).putExtra("from", "1").putExtra("message", "Hi");
        Robolectric.buildService(LocalGcmListenerService.class, push).create().startCommand(0, 1);
        assertShown("Wedding Salon", "Hi");
    }
}
