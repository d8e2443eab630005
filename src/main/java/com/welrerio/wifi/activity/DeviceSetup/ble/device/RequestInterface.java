/*
 * Declares the BLE requests sent to a device, one method per operation, each addressed by the
 * @Path device id. @Get methods return an Observable of a Response typed to the expected payload.
 * @Post methods return void, so callers get no reply through them.
 */
package com.welrerio.wifi.activity.DeviceSetup.ble.device;

import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.example.blelibrary.protocol.CloudParam;
import com.example.blelibrary.protocol.ConfigRouterParam;
import com.example.blelibrary.protocol.SwitchNetworkType;
import com.example.blelibrary.protocol.WifiNetworkInfo;
import com.example.blelibrary.protocol.WifiState;
import com.example.blelibrary.protocol.standard.Response;

import java.util.HashMap;
import java.util.List;

import bleapi.Remote;
import bleapi.RawBody;
import bleapi.Path;
import bleapi.Get;
import bleapi.Post;
import bleapi.Query;
import bleapi.IntQuery;

import io.reactivex.Observable;

@Remote
public interface RequestInterface {

    @Get
    Observable<Response<HashMap<String, Object>>> checkLog(@Path int id, @Query String hex);

    @Get
    Observable<Response<WifiNetworkInfo>> checkNetwork(@Path int id, @Query String hex);

    @Get
    Observable<Response<String>> configCloud(@Path int id, @Query CloudParam hex);

    @Get
    Observable<Response<WifiState>> configRouter(@Path int id, @IntQuery int size, @Query ConfigRouterParam hex);

    @Post
    void control(@Path int id, @RawBody byte[] hex);

    @Post
    void disconnect(@Path int id, @Query String hex);

    @Get
    Observable<Response<String>> request(@Path int id, @RawBody byte[] hex);

    @Post
    void resetDevice(@Path int id, @Query String hex);

    @Get
    Observable<Response<String>> switchNetType(@Path int id, @Query SwitchNetworkType hex);

    @Get
    Observable<Response<List<BLERouterWifiInfo>>> wifiList(@Path int id, @IntQuery int size, @Query String hex);

    @Get
    Observable<Response<WifiState>> wifiState(@Path int id, @Query String hex);

}
