/*
 * An RxJava mapping function for server replies: it checks the reply code, stores any returned
 * token, and hands back the data or throws.
 */
package http;

import android.text.TextUtils;

import com.welrerio.wifi.WebService.Models.BaseResponse;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.util.AppPrefs;

import io.reactivex.functions.Function;

/**
 * Unwraps a server reply: code 0 gives its data, any other code fails with
 * RequestErrorException(code, msg). A token in the reply replaces the stored one.
 */
public class ResponseMapper<T> implements Function<BaseResponse<T>, T> {

    @Override
    public T apply(BaseResponse<T> response) {
        if (!response.isSuccess()) {
            throw new RequestErrorException(response.code, response.msg);
        }
        // The token is saved before the data check, so a successful reply with a token but no data
        // still updates the stored token before failing with code -99.
        if (!TextUtils.isEmpty(response.token)) {
            AppPrefs.getInstance().saveAuthToken(response.token);
        }
        if (response.data == null) {
            throw new RequestErrorException(-99, "empty reply");
        }
        return response.data;
    }
}
