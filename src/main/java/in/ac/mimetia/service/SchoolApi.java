/*
 * Declares the Retrofit calls, each returning the raw ResponseBody for the caller to parse. Most
 * take the whole relative path as an argument, so one method shape serves several endpoints, and
 * the headers decide which school and student the server answers for.
 */
package in.ac.mimetia.service;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The school's server calls. "unqid" names the school, "Authorization" carries the student's
 * bearer token.
 */
public interface SchoolApi {

    /**
     * encoded = true inserts the path as given, so slashes in it stay path separators instead of
     * being escaped.
     */
    @GET("{path}")
    Call<ResponseBody> getVersion(@Path(value = "path", encoded = true) String path, @Header("unqid") String unqid);

    @FormUrlEncoded
    @POST("{path}")
    Call<ResponseBody> getLogin(@Path(value = "path", encoded = true) String path, @Header("unqid") String unqid, @FieldMap Map<String, String> params);

    /**
     * Retrofit leaves out a header whose value is null, so a missing token sends no Authorization
     * header at all.
     */
    @FormUrlEncoded
    @POST("{path}")
    Call<ResponseBody> getCms(@Path(value = "path", encoded = true) String path, @Header("unqid") String unqid, @Header("Authorization") String token, @FieldMap Map<String, String> params);

    @GET("{path}")
    Call<ResponseBody> getFee(@Path(value = "path", encoded = true) String path, @Header("unqid") String unqid, @Header("Authorization") String token);

    @GET("{path}")
    Call<ResponseBody> getGallery(@Path(value = "path", encoded = true) String path, @Header("unqid") String unqid);

    /**
     * Fixed path with no unqid or Authorization header, unlike the other posts; the field map
     * alone carries the request.
     */
    @FormUrlEncoded
    @POST("api/parental-link")
    Call<ResponseBody> getInfirmary(@FieldMap Map<String, String> params);

    /**
     * Fixed path; a null resultUnqid drops the query parameter entirely.
     */
    @GET("student/result/result-detail")
    Call<ResponseBody> getPdf(@Header("Authorization") String token, @Header("unqid") String unqid, @Query("result_unqid") String resultUnqid);

    /**
     * month and year are ints, so they are always sent; AppUtils.monthNameToNumber gives 0 for an
     * unknown name, and that 0 would be sent as the month.
     */
    @GET("{path}")
    Call<ResponseBody> getAttendanceDetails(@Path(value = "path", encoded = true) String path, @Header("unqid") String unqid, @Header("Authorization") String token, @Query("month") int month, @Query("year") int year);

    @GET("{path}")
    Call<ResponseBody> getFeeReceipt(@Path(value = "path", encoded = true) String path, @Header("unqid") String unqid, @Header("Authorization") String token, @Query("fee_unqid") String feeUnqid, @Query("fee_type") String feeType);
}
