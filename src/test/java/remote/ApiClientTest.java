/*
 * Sends ApiClient's Retrofit guide calls to the shared test panel server and checks both the
 * parsed data and that callbacks arrive on the main looper. await enqueues a call and pumps the
 * main looper through TestSupport.waitFor until Result has seen either callback.
 */
package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.fenvozo.livestore.models.CatchUpEpg;
import com.fenvozo.livestore.models.CatchUpEpgResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import testsupport.TestSupport;
import utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * looper doubles as the done flag: both callbacks set it, so a non-null value means one of
     * them ran.
     */
    static class Result implements Callback<CatchUpEpgResponse> {
        Response<CatchUpEpgResponse> response;
        Throwable failure;
        Looper looper;

        @Override
        public void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> r) {
            response = r;
            looper = Looper.myLooper();
        }

        @Override
        public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {
            failure = t;
            looper = Looper.myLooper();
        }
    }

    private static Result await(Call<CatchUpEpgResponse> call) {
        Result result = new Result();
        call.enqueue(result);
        TestSupport.waitFor(() -> result.looper != null);
        // Fails if the callback ran on any other thread, where Looper.myLooper() gives another
        // looper or null.
        assertSame(Looper.getMainLooper(), result.looper);
        return result;
    }

    @Test
    public void readsThePanelsGuideIntoCatchUpEpg() {
        Result result = await(ApiClient.getApi(TestSupport.panelUrl()).getChannelEpg("tester", "secret", "101"));
        List<CatchUpEpg> list = result.response.body().getEpg_listings();
        assertEquals(2, list.size());
        CatchUpEpg now = list.get(0);
        long sec = System.currentTimeMillis() / 1000;
        assertTrue(now.getStart_timestamp() <= sec && sec < now.getStop_timestamp());
        // Progress is expected as percent of the slot elapsed: 450 s into an 1800 s programme
        // gives 450 * 100 / 1800 = 25; one point of slack covers rounding and the clock moving on.
        long expected = (sec - now.getStart_timestamp()) * 100 / (now.getStop_timestamp() - now.getStart_timestamp());
        assertTrue(Math.abs(now.getProgress() - expected) <= 1);
        assertEquals(0, list.get(1).getProgress());
        assertEquals(1, now.getNow_playing());
        assertEquals("101", now.getChannel_id());
        // The panel sends titles as Base64, which formatText is expected to turn back into "News
        // One ..." while leaving plain text as is and giving "" for null.
        assertTrue(Utils.formatText(now.getTitle()).startsWith("News One "));
        assertEquals("News One", Utils.formatText("News One"));
        assertEquals("", Utils.formatText(null));
        // Both the panel and parseDate use this JVM's default time zone, so the start string and
        // start_timestamp must name the same instant.
        assertEquals(now.getStart_timestamp() * 1000, Utils.parseDate(now.getStart()).getTime());
    }

    @Test
    public void emptyAndMalformedGuideAnswers() {
        // Stream id 999 matches no channel in the panel data, so the answer is a listing array
        // with no entries.
        Result empty = await(ApiClient.getApi(TestSupport.panelUrl()).getGuideEpg("tester", "secret", "999"));
        assertTrue(empty.response.body().getEpg_listings().isEmpty());

        // With /live added to the base URL the test expects a failure and no response; the panel
        // answers paths under /live/ with MPEG-TS bytes rather than JSON.
        Result malformed = await(ApiClient.getApi(TestSupport.panelUrl() + "/live").getGuideEpg("tester", "secret", "101"));
        assertNull(malformed.response);
        assertNotNull(malformed.failure);
    }
}
