/*
 * Robolectric tests of the history list and detail screens. Each test starts the stub with
 * StubSupport, selects which day's data to serve where needed, builds the activity and then polls
 * with waitFor, because results arrive asynchronously. Refreshes are triggered through the
 * layout's listener instead of a touch gesture.
 */
package com.belvolia.calendar;

import static com.belvolia.calendar.StubSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolia.calendar.UI.view.HistoryDetailActivity;
import com.belvolia.calendar.UI.view.HistoryListActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void startStub() throws Exception {
        StubSupport.startStub();
    }

    /**
     * Reads the title text of a visible row; row is a child index of the RecyclerView, so only
     * rows already laid out can be read.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_title)).getText().toString();
    }

    /** What a pull on the refresh layout calls. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is the private field where SwipeRefreshLayout keeps its listener, so calling
        // onRefresh on it does what a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void listShowsTodaysEventsAndPullReplacesThem() throws Exception {
        StubSupport.serveOnToday("12/15");
        HistoryListActivity activity = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_hitorylist);
        // The first served day gives three rows; the test checks the date of the first row and the
        // title of the third.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("1791年12月15日", ((TextView) list.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());
        assertEquals("华特·迪士尼逝世", title(list, 2));

        // Switching the served day before pulling lets the test see the list replaced, this time
        // with two rows.
        StubSupport.serveOnToday("7/20");
        pull((SwipeRefreshLayout) activity.findViewById(R.id.SwipeRefresh_History));
        waitFor(() -> list.getChildCount() == 2 && title(list, 1).equals("阿波罗11号登月"));
    }

    @Test
    public void dayWithoutEventsToastsTheReason() throws Exception {
        StubSupport.serveOnToday("none");
        Robolectric.buildActivity(HistoryListActivity.class).setup();
        waitFor(() -> "查询不到这一天的事件".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedCallGoesToErrorHandlerAndStopsTheIndicator() throws Exception {
        String server = System.getProperty("calendar.server");
        // Nothing is expected to accept connections on port 1 of the loopback address, so the call
        // fails; the finally block restores the property for later tests.
        System.setProperty("calendar.server", "http://127.0.0.1:1/");
        try {
            HistoryListActivity activity = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
            SwipeRefreshLayout refresh = activity.findViewById(R.id.SwipeRefresh_History);
            // Both must happen: the error is logged, and the indicator stops even though no data
            // arrived.
            waitFor(() -> !ShadowLog.getLogsForTag("ErrorHandler").isEmpty());
            waitFor(() -> !refresh.isRefreshing());
        } finally {
            System.setProperty("calendar.server", server);
        }
    }

    @Test
    public void iconSwitchesToGridAndBack() {
        HistoryListActivity activity = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_hitorylist);
        ImageView icon = activity.findViewById(R.id.iv_toolbar_right_icon_menu);
        // Each tap toggles the layout manager and swaps the icon, so two taps restore the linear
        // list.
        icon.performClick();
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
        // The icon shows the mode the next tap switches to, so it is ic_linear while the list is a
        // grid.
        assertEquals(R.mipmap.ic_linear, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals(R.mipmap.ic_grid, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowTapOpensDetailWithTextAndPicture() throws Exception {
        StubSupport.serveOnToday("12/15");
        HistoryListActivity activity = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_hitorylist);
        waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(0).performClick();
        // The Intent from the row click is captured from the shadow and used to build the detail
        // activity, so its extras reach the detail screen unchanged.
        Intent intent = shadowOf(activity).getNextStartedActivity();

        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
        assertEquals("美国《权利法案》生效", ((TextView) detail.findViewById(R.id.tv_toolbar_common_title)).getText().toString());
        final TextView content = detail.findViewById(R.id.tv_history_detail);
        final ImageView header = detail.findViewById(R.id.ImageView_header);
        waitFor(() -> content.getText().toString().startsWith("1791年12月15日，美国宪法") && header.getDrawable() != null);

        // Clearing the text first shows that the refresh reloads the content rather than leaving
        // the old text in place.
        content.setText("");
        pull((SwipeRefreshLayout) detail.findViewById(R.id.sr_history_detail));
        waitFor(() -> content.getText().length() > 0);
    }
}
