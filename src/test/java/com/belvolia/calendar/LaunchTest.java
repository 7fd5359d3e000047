/*
 * Launches the app the way the platform does, from the package's launch intent, and then checks
 * the two screens a user sees first. The first test lets the splash screen's delay run out on the
 * paused main looper, takes the intent it started and builds MainActivity from it. It then
 * compares the almanac fields with values computed from today's Calendar through the same Solar
 * and Lunar library. The second test clicks the two menu views and reads which activity each one
 * asked to start. Both tests rely on the history API stub that the @Before method starts.
 */
package com.belvolia.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.TextView;

import com.belvolia.calendar.UI.view.AboutActivity;
import com.belvolia.calendar.UI.view.HistoryListActivity;
import com.belvolia.calendar.UI.view.MainActivity;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does, from the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void startStub() throws Exception {
        StubSupport.startStub();
    }

    /**
     * Every id passed here must name a TextView, or the cast throws ClassCastException; a missing
     * view gives a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void splashShowsVersionThenMainShowsTodaysAlmanac() throws Exception {
        // getLaunchIntentForPackage resolves the manifest's launcher activity, so the test follows
        // the manifest and does not name the splash class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives the activity through create, start and resume, so the layout is inflated
        // before any view is read.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // The version label is compared as exact text, so any change to how it is formatted fails
        // this line.
        assertEquals("V1.0", text(splash, R.id.tv_appversion));

        // Advancing the main looper's clock by two seconds runs the splash's delayed work; it must
        // finish and start the next activity within that time for the next lines to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes the intent it returns, so a second read would not see
        // MainActivity again.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The expected almanac comes from the current clock, the same source the screen reads, so
        // no fixed date is written into the test.
        Solar solar = Solar.fromCalendar(Calendar.getInstance());
        Lunar lunar = solar.getLunar();
        assertEquals(String.valueOf(solar.getDay()), text(main, R.id.tv_anim_day));
        // Only the endings and beginnings of the composed lines are checked; for a Wednesday the
        // detail line must end with 星期 followed by the weekday in Chinese.
        assertTrue(text(main, R.id.tv_detail).endsWith("星期" + solar.getWeekInChinese()));
        assertTrue(text(main, R.id.tv_lunar).endsWith(lunar.getMonthInChinese() + "月" + lunar.getDayInChinese()));
        assertTrue(text(main, R.id.tv_type_des).startsWith(lunar.getYearInGanZhi()));
        // Only the first "suitable" and "avoid" items are checked, and only as substrings of the
        // displayed lists.
        assertTrue(text(main, R.id.tv_suit).contains(lunar.getDayYi().get(0)));
        assertTrue(text(main, R.id.tv_avoid).contains(lunar.getDayJi().get(0)));
        assertEquals(main.getString(R.string.slogan_cn), text(main, R.id.tv_slogan_cn));
        assertEquals(main.getString(R.string.slogan_en), text(main, R.id.tv_slogan_en));
        // The breathing view must have an animation that has already started and repeats without
        // end.
        Animation breathe = main.findViewById(R.id.view_anim_breathe).getAnimation();
        assertTrue(breathe.hasStarted() && breathe.getRepeatCount() == Animation.INFINITE);
        // The printed line records what the screen showed; no assertion depends on it.
        System.out.println("main screen: " + text(main, R.id.tv_detail) + " | " + text(main, R.id.tv_lunar) + " | "
                + text(main, R.id.tv_type_des) + " | " + text(main, R.id.tv_suit) + " | " + text(main, R.id.tv_avoid));
    }

    @Test
    public void menusOpenHistoryAndAbout() {
        // Built without an intent, so this test does not go through the splash screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_calendar).performClick();
        assertEquals(HistoryListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Idles the looper between the clicks so work queued by the first click runs before the
        // second.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.menu_setting).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
