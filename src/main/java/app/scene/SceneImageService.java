package app.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.WebService.Models.BaseResponse;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import async.AsyncTaskRunner;
import app.http.MultipartUtils;
import app.http.ResponseUnwrapper;
import app.http.ServerConfigCache;

import java.io.File;
import java.io.IOException;

import lg.i_2;
import lg.j_2;
import lg.l_2;

import app.util.AppPrefs;

import td.f_2;

import wh.o_2;
import wh.q_2;
import wh.t_2;

public class SceneImageService extends AsyncTaskRunner {

    public interface SceneApi {
        @wh.f_2("downloadSceneIcon/LiteWRX")
        f_2<l_2> downloadSceneIcon(@t_2("iconMd5") String str);

        @wh.f_2("downloadSceneImg/LiteWRX")
        f_2<l_2> downloadSceneImage(@t_2("sceneUniId") String str);

        @wh.l_2
        @o_2("uploadSceneImg/LiteWRX")
        f_2<BaseResponse<SOSceneItem>> uploadSceneImage(@t_2("sceneUniId") String str,
                                                        @t_2("fileMd5") String str2,
                                                        @t_2("fileFormat") String str3,
                                                        @q_2 j_2.b_2 filePart);
    }

    public static f_2<Bitmap> loadIcon(String str) {
        // The icon is cached under its md5, the same string sent as iconMd5.
        return AsyncTaskRunner.schedule(getApi().downloadSceneIcon(str)).z(l -> SceneImageService.decodeAndCacheIcon(str, l));
    }

    public static f_2<Bitmap> loadSceneImage(String str, String key) {
        // The image is cached under key, not under the sceneUniId it was fetched by, so two scenes
        // passing one key overwrite each other.
        return AsyncTaskRunner.schedule(getApi().downloadSceneImage(str)).z(l -> SceneImageService.decodeAndCacheImage(key, l));
    }

    // Service proxy for the scene image endpoints
    private static SceneApi getApi() {
        return ServerConfigCache.getInstance().create(SceneApi.class);
    }

    private static Bitmap decodeAndCacheIcon(String key, l_2 body) throws IOException {
        i_2 contentType = body.h();
        // Decodes only when the content type is present and contains "octet-stream" and the body
        // is non-empty. Anything else, including an empty body, throws RequestErrorException
        // 40007.
        if (contentType != null && contentType.e().contains("octet-stream")) {
            byte[] data = body.b();
            if (data.length > 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // BitmapFactory returns null for bytes it cannot decode. That null is returned to
                // the caller without caching instead of being thrown.
                if (bitmap != null) {
                    AppPrefs.getInstance().saveBitmap(key, bitmap, App.getInstance().getImageCacheDir());
                }
                return bitmap;
            }
        }
        throw new RequestErrorException(40007, "下载图片失败");
    }

    private static Bitmap decodeAndCacheImage(String key, l_2 body) throws IOException {
        i_2 contentType = body.h();
        // Same acceptance rules as decodeAndCacheIcon.
        if (contentType != null && contentType.e().contains("octet-stream")) {
            byte[] data = body.b();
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

    public static f_2<SOSceneItem> uploadSceneImage(String str, File file, String str2, String str3) {
        // str2 and str3 go both into the query and into the multipart file part, so the two always
        // describe the same file.
        return AsyncTaskRunner.schedule(getApi().uploadSceneImage(str, str2, str3, MultipartUtils.createFilePart(file, str2, str3)))
                .z(new ResponseUnwrapper<>());
    }
}
