/*
 * Downloads scene icons and scene images, decodes them into bitmaps and saves them to the app's
 * image cache directory, and uploads a scene image file as a multipart request. Each public method
 * gets a service proxy from getApi, passes the call through AsyncTaskRunner.run and then maps the
 * response. Downloads go through a decode helper that rejects empty bodies and bodies whose type
 * is not octet-stream. Uploads go through ResponseMapper to produce an SOSceneItem.
 */
package app.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.WebService.Models.BaseResponse;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import async.AsyncTaskRunner;
import app.http.MultipartUtils;
import http.ResponseMapper;
import http.ServerConfigCache;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import app.util.AppPrefs;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public class SceneImageService extends AsyncTaskRunner {

    public interface SceneApi {
        @GET("downloadSceneIcon/LiteWRX")
        Observable<ResponseBody> downloadSceneIcon(@Query("iconMd5") String str);

        @GET("downloadSceneImg/LiteWRX")
        Observable<ResponseBody> downloadSceneImage(@Query("sceneUniId") String str);

        /**
         * The file's md5 and format travel as query parameters, while the bytes travel in the
         * single multipart part.
         */
        @Multipart
        @POST("uploadSceneImg/LiteWRX")
        Observable<BaseResponse<SOSceneItem>> uploadSceneImage(@Query("sceneUniId") String str,
                                                        @Query("fileMd5") String str2,
                                                        @Query("fileFormat") String str3,
                                                        @Part MultipartBody.Part filePart);
    }

    /**
     * The icon is cached under its own md5 string, so the same string serves as both the request
     * value and the cache key.
     */
    public static Observable<Bitmap> loadIcon(String str) {
        return AsyncTaskRunner.run(getApi().downloadSceneIcon(str)).map(l -> SceneImageService.decodeAndCacheIcon(str, l));
    }

    /**
     * Unlike loadIcon, the cache key is given by the caller and can differ from the sceneUniId
     * sent to the server.
     */
    public static Observable<Bitmap> loadSceneImage(String str, String key) {
        return AsyncTaskRunner.run(getApi().downloadSceneImage(str)).map(l -> SceneImageService.decodeAndCacheImage(key, l));
    }

    // Service proxy for the scene image endpoints
    private static SceneApi getApi() {
        return ServerConfigCache.getInstance().create(SceneApi.class);
    }

    private static Bitmap decodeAndCacheIcon(String key, ResponseBody body) throws IOException {
        MediaType contentType = body.contentType();
        // Only a body whose subtype contains octet-stream is accepted, so an application/json
        // error body skips this block and reaches the throw below.
        if (contentType != null && contentType.subtype().contains("octet-stream")) {
            byte[] data = body.bytes();
            // A zero-length body also falls through to the RequestErrorException rather than being
            // decoded.
            if (data.length > 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // The bitmap is saved only when decoding succeeded.
                if (bitmap != null) {
                    AppPrefs.getInstance().saveBitmap(key, bitmap, App.getInstance().getImageCacheDir());
                }
                return bitmap;
            }
        }
        throw new RequestErrorException(40007, "下载图片失败");
    }

    /**
     * Applies the same checks and caching as decodeAndCacheIcon.
     */
    private static Bitmap decodeAndCacheImage(String key, ResponseBody body) throws IOException {
        MediaType contentType = body.contentType();
        if (contentType != null && contentType.subtype().contains("octet-stream")) {
            byte[] data = body.bytes();
            if (data.length > 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    AppPrefs.getInstance().saveBitmap(key, bitmap, App.getInstance().getImageCacheDir());
                }
                return bitmap;
            }
        }
        throw new RequestErrorException(40007, "下载图片失败");
    }

    /**
     * The same str2 and str3 are passed both as query values and to createFilePart, so the part
     * and the query describe one file.
     */
    public static Observable<SOSceneItem> uploadSceneImage(String str, File file, String str2, String str3) {
        return AsyncTaskRunner.run(getApi().uploadSceneImage(str, str2, str3, MultipartUtils.createFilePart(file, str2, str3)))
                .map(new ResponseMapper<>());
    }
}
