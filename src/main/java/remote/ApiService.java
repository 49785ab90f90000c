/*
 * Declares the server calls: four player_api.php actions, each sending the account username and
 * password as query parameters, plus one raw download of an M3U playlist.
 */
package remote;

import com.fenvozo.livestore.models.CatchUpEpgResponse;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    @GET("player_api.php?action=get_short_epg")
    Call<CatchUpEpgResponse> getChannelEpg(@Query("username") String username, @Query("password") String password, @Query("stream_id") String streamId);

    @GET("player_api.php?action=get_simple_data_table")
    Call<CatchUpEpgResponse> getGuideEpg(@Query("username") String username, @Query("password") String password, @Query("stream_id") String streamId);

    @GET("player_api.php?action=get_live_categories")
    Call<List<CategoryModel>> getLiveCategories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_live_streams")
    Call<List<EPGChannel>> getLiveStreams(@Query("username") String username, @Query("password") String password);

    @GET
    Call<ResponseBody> getM3u(@Url String url);
}
