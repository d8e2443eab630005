/*
 * Wraps a list of commands as the CommandPackage type that queues accept, so a queue's send
 * callback can cast back and get the list.
 */
package com.welrerio.wifi.flutter.bean;

import com.welrerio.wifi.COMM.Protocol.CommandPackage;

import java.util.List;

public class FlutterQueueCommandPackage extends CommandPackage {
    private List<FlutterCommandWrap> flutterCommandWraps;

    /**
     * Keeps the list by reference; it may be empty, since send enqueues one package per queue on
     * every call.
     */
    public FlutterQueueCommandPackage(List<FlutterCommandWrap> flutterCommandWraps) {
        this.flutterCommandWraps = flutterCommandWraps;
    }

    public List<FlutterCommandWrap> getFlutterCommandWraps() {
        return flutterCommandWraps;
    }
}
