/*
 * Runs single request/response exchanges with a lighting device and wraps each outcome in a
 * Result2 that holds either parsed data or an error text. Every method follows the same path:
 * choose a DeviceProtocol from the device's connection status, connect, send a command from
 * CommandBuilder, parse the reply with CommandBuilder.ResponseParser, and close the client in a
 * finally block. Timer readers make two exchanges on one open connection, first the timer list and
 * then the device clock, and only succeed if both parse. Nothing is cached between calls: each
 * call builds its own client. The transport-selection block is repeated in every method except
 * getDeviceStateByAddress, so a change to it must be made in each copy.
 */
package app.device.query;

import android.util.SparseArray;

import app.music.CycleItem;
import app.music.TimerSetting;

import ble.BleAppProtocol;
import ble.BleDeviceProtocol;

import com.welrerio.wifi.ActivitySettingSwitch;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.LedControllerClient;
import com.welrerio.wifi.COMM.DeviceProtocol;
import com.welrerio.wifi.COMM.LedCommandRequest;
import com.welrerio.wifi.COMM.SequencedDeviceClient;
import com.welrerio.wifi.COMM.SyncCommandSender;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Model.TimerDetailItem;
import com.welrerio.wifi.flutter.bean.ble.BleAppConnectionManager;

import java.util.ArrayList;
import java.util.Calendar;

import result.Result2;

/**
 * Blocking request/response helpers: each call opens a connection to the device
 * over its current transport, runs one exchange and closes the connection again.
 */
public class DeviceQueries {
    /**
     * Reads the device clock and returns it as a Calendar, or an error result if connecting, the
     * exchange or parsing fails.
     */
    public static Result2<Calendar> getDeviceTime(final BaseDeviceInfo device) {
        Result2<Calendar> retapp;
        DeviceProtocol deviceClient;
        // Pick the transport matching how the device is currently reachable
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            // On local Wi-Fi an already-open client from the current ConnectionManager is reused
            // when it is a SequencedDeviceClient, wrapped in a SyncCommandSender. Any other client
            // type, null included, falls back to a fresh LedCommandRequest aimed at the device
            // address.
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = conn instanceof SequencedDeviceClient ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            // For BLE, the type of the current ConnectionManager decides the protocol:
            // BleAppProtocol under a BleAppConnectionManager, BleDeviceProtocol under any other
            // manager.
            deviceClient = ((ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device));
        }
        else {
            // Any other connection status also gets a direct LedCommandRequest to the stored
            // address, so offline or remote devices still get a connection attempt.
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<Calendar>();
        // The labeled block lets each failure step set its error and jump to the final return with
        // break. The finally clause still runs on the way out, so the client is closed on every
        // path.
        request: {
            try {
                // The same 5577 argument is passed whatever transport was chosen. A false return
                // is turned into an error result rather than an exception.
                if (!deviceClient.connect(5577)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // The query command is built with false, and the reply is awaited for up to 3000
                // with 12 passed as the response code.
                final byte[] bytes = deviceClient.sendAndReceive(CommandBuilder.queryTimeCommand(false), 3000, 12);
                final Calendar respApp = CommandBuilder.ResponseParser.parseTime(bytes);
                // A reply the parser cannot turn into a Calendar gives null, which is reported as
                // "Response empty"; the data is then left unset.
                if (respApp == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                retapp.setData(respApp);
            }
            catch (Exception ex) {
                // getMessage can return null for exceptions created without a message, so an error
                // result may carry a null text.
                retapp.setError(ex.getMessage());
            }
            finally {
                // Close runs after success, after a break and after an exception, so no path
                // leaves the client connected.
                deviceClient.close();
            }
            // Reached when the try block completes without a break; the result holds either the
            // data or the text set in the catch.
            return retapp;
        }
        // Reached only through break request, after the finally block has closed the client; the
        // result already holds its error.
        return retapp;
    }

    /**
     * Shortcut that passes 88 as the response code. Because getSchedulesWithCode treats only 100
     * specially, this goes to parseTimers, not to parseTimersV88, which getSchedulesV88 uses.
     */
    public static Result2<TimerSetting> getSchedules(final BaseDeviceInfo device) {
        return getSchedulesWithCode(device, 88);
    }

    /**
     * Reads the timer table plus the device clock. The caller's responseCode is both handed to
     * sendAndReceive and used to choose the parser, so the code and the reply format must agree.
     */
    public static Result2<TimerSetting> getSchedulesWithCode(final BaseDeviceInfo device, final int responseCode) {
        Result2<TimerSetting> retapp;
        DeviceProtocol deviceClient;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = (conn instanceof SequencedDeviceClient) ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            deviceClient = (ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device);
        }
        else {
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<TimerSetting>();
        request: {
            try {
                if (!deviceClient.connect(5577)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // Timer list first, with a longer 5000 wait than the clock query that follows on
                // the same connection.
                final byte[] bytes1 = deviceClient.sendAndReceive(CommandBuilder.queryTimersCommand(false), 5000, responseCode);
                ArrayList<TimerDetailItem> origItems;
                // Only the exact value 100 selects parseTimersV100. Every other code, for example
                // 88 or 94, uses parseTimers.
                if (responseCode == 100) {
                    origItems = CommandBuilder.ResponseParser.parseTimersV100(bytes1);
                }
                else {
                    origItems = CommandBuilder.ResponseParser.parseTimers(bytes1);
                }
                // A null list aborts the whole call. An empty list is not null and passes on to
                // the clock query.
                if (origItems == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                // Only enabled entries are kept, in the order the parser returned them. If none is
                // enabled, the result holds an empty list rather than an error.
                final ArrayList<TimerDetailItem> items = new ArrayList<TimerDetailItem>();
                for (final TimerDetailItem item : origItems) {
                    if (item.enabled) {
                        items.add(item);
                    }
                }
                // Second exchange on the still-open client; it must come after the timer read
                // because the client is closed only once, in finally.
                final byte[] bytes2 = deviceClient.sendAndReceive(CommandBuilder.queryTimeCommand(false), 3000, 12);
                final Calendar respApp = CommandBuilder.ResponseParser.parseTime(bytes2);
                // A failed clock parse discards the timers already read and returns only an error,
                // so callers never get a TimerSetting without a time.
                if (respApp == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                // Bundles the filtered timers with the clock reading taken right after them.
                final TimerSetting setting = new TimerSetting();
                setting.items = items;
                setting.time = respApp;
                retapp.setData(setting);
            }
            catch (Exception ex) {
                retapp.setError(ex.getMessage());
            }
            finally {
                deviceClient.close();
            }
            return retapp;
        }
        return retapp;
    }

    /**
     * Same two-step read as getSchedulesWithCode, but fixed to response code 58 and
     * parseTimersV58.
     */
    public static Result2<TimerSetting> getSchedulesV58(final BaseDeviceInfo device) {
        Result2<TimerSetting> retapp;
        DeviceProtocol deviceClient;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = (conn instanceof SequencedDeviceClient) ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            deviceClient = (ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device);
        }
        else {
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<TimerSetting>();
        request: {
            try {
                if (!deviceClient.connect(5577)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // The response code 58 here and the parser on the next line are paired; changing
                // one without the other hands the parser a reply it was not chosen for.
                final byte[] bytes1 = deviceClient.sendAndReceive(CommandBuilder.queryTimersCommand(false), 5000, 58);
                final ArrayList<TimerDetailItem> origItems = CommandBuilder.ResponseParser.parseTimersV58(bytes1);
                if (origItems == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                final ArrayList<TimerDetailItem> items = new ArrayList<TimerDetailItem>();
                for (final TimerDetailItem item : origItems) {
                    if (item.enabled) {
                        items.add(item);
                    }
                }
                final byte[] bytes2 = deviceClient.sendAndReceive(CommandBuilder.queryTimeCommand(false), 3000, 12);
                final Calendar respApp = CommandBuilder.ResponseParser.parseTime(bytes2);
                if (respApp == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                final TimerSetting setting = new TimerSetting();
                setting.items = items;
                setting.time = respApp;
                retapp.setData(setting);
            }
            catch (Exception ex) {
                retapp.setError(ex.getMessage());
            }
            finally {
                deviceClient.close();
            }
            return retapp;
        }
        return retapp;
    }

    /**
     * Same two-step read as getSchedulesWithCode, fixed to response code 106 and parseTimersV106.
     */
    public static Result2<TimerSetting> getSchedulesV106(final BaseDeviceInfo device) {
        Result2<TimerSetting> retapp;
        DeviceProtocol deviceClient;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = (conn instanceof SequencedDeviceClient) ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            deviceClient = (ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device);
        }
        else {
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<TimerSetting>();
        request: {
            try {
                if (!deviceClient.connect(5577)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // 106 is passed to sendAndReceive and matched by parseTimersV106 on the next line.
                final byte[] bytes1 = deviceClient.sendAndReceive(CommandBuilder.queryTimersCommand(false), 5000, 106);
                final ArrayList<TimerDetailItem> origItems = CommandBuilder.ResponseParser.parseTimersV106(bytes1);
                if (origItems == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                final ArrayList<TimerDetailItem> items = new ArrayList<TimerDetailItem>();
                for (final TimerDetailItem item : origItems) {
                    if (item.enabled) {
                        items.add(item);
                    }
                }
                final byte[] bytes2 = deviceClient.sendAndReceive(CommandBuilder.queryTimeCommand(false), 3000, 12);
                final Calendar respApp = CommandBuilder.ResponseParser.parseTime(bytes2);
                if (respApp == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                final TimerSetting setting = new TimerSetting();
                setting.items = items;
                setting.time = respApp;
                retapp.setData(setting);
            }
            catch (Exception ex) {
                retapp.setError(ex.getMessage());
            }
            finally {
                deviceClient.close();
            }
            return retapp;
        }
        return retapp;
    }

    /**
     * Same two-step read as getSchedulesWithCode, fixed to response code 94 and parseTimersV94.
     */
    public static Result2<TimerSetting> getSchedulesV94(final BaseDeviceInfo device) {
        Result2<TimerSetting> retapp;
        DeviceProtocol deviceClient;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = (conn instanceof SequencedDeviceClient) ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            deviceClient = (ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device);
        }
        else {
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<TimerSetting>();
        request: {
            try {
                if (!deviceClient.connect(5577)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // 94 goes to sendAndReceive; parseTimersV94 handles the reply.
                final byte[] bytes1 = deviceClient.sendAndReceive(CommandBuilder.queryTimersCommand(false), 5000, 94);
                final ArrayList<TimerDetailItem> origItems = CommandBuilder.ResponseParser.parseTimersV94(bytes1);
                if (origItems == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                final ArrayList<TimerDetailItem> items = new ArrayList<TimerDetailItem>();
                for (final TimerDetailItem item : origItems) {
                    if (item.enabled) {
                        items.add(item);
                    }
                }
                final byte[] bytes2 = deviceClient.sendAndReceive(CommandBuilder.queryTimeCommand(false), 3000, 12);
                final Calendar respApp = CommandBuilder.ResponseParser.parseTime(bytes2);
                if (respApp == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                final TimerSetting setting = new TimerSetting();
                setting.items = items;
                setting.time = respApp;
                retapp.setData(setting);
            }
            catch (Exception ex) {
                retapp.setError(ex.getMessage());
            }
            finally {
                deviceClient.close();
            }
            return retapp;
        }
        return retapp;
    }

    /**
     * Same two-step read, fixed to response code 88 and parseTimersV88. This differs from
     * getSchedules, which passes 88 but parses with parseTimers.
     */
    public static Result2<TimerSetting> getSchedulesV88(final BaseDeviceInfo device) {
        Result2<TimerSetting> retapp;
        DeviceProtocol deviceClient;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = (conn instanceof SequencedDeviceClient) ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            deviceClient = (ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device);
        }
        else {
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<TimerSetting>();
        request: {
            try {
                if (!deviceClient.connect(5577)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // Identical command and wait to the other timer readers; only the response code
                // and the parser on the next line differ.
                final byte[] bytes1 = deviceClient.sendAndReceive(CommandBuilder.queryTimersCommand(false), 5000, 88);
                final ArrayList<TimerDetailItem> origItems = CommandBuilder.ResponseParser.parseTimersV88(bytes1);
                if (origItems == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                final ArrayList<TimerDetailItem> items = new ArrayList<TimerDetailItem>();
                for (final TimerDetailItem item : origItems) {
                    if (item.enabled) {
                        items.add(item);
                    }
                }
                final byte[] bytes2 = deviceClient.sendAndReceive(CommandBuilder.queryTimeCommand(false), 3000, 12);
                final Calendar respApp = CommandBuilder.ResponseParser.parseTime(bytes2);
                if (respApp == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                final TimerSetting setting = new TimerSetting();
                setting.items = items;
                setting.time = respApp;
                retapp.setData(setting);
            }
            catch (Exception ex) {
                retapp.setError(ex.getMessage());
            }
            finally {
                deviceClient.close();
            }
            return retapp;
        }
        return retapp;
    }

    /**
     * Reads the cycle list in a single exchange, with no clock query afterwards.
     */
    public static Result2<ArrayList<CycleItem>> getScheduleSummaries(final BaseDeviceInfo device) {
        Result2<ArrayList<CycleItem>> retapp;
        DeviceProtocol deviceClient;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = (conn instanceof SequencedDeviceClient) ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            deviceClient = (ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device);
        }
        else {
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<ArrayList<CycleItem>>();
        request: {
            try {
                if (!deviceClient.connect(5577)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // Cycles are queried with false and 56 as the response code, waiting up to 5000.
                final byte[] bytes = deviceClient.sendAndReceive(CommandBuilder.queryCyclesCommand(false), 5000, 56);
                final ArrayList<CycleItem> items = CommandBuilder.ResponseParser.parseCycles(bytes);
                // Only a null list counts as an error. The list is returned unfiltered, so all
                // cycles the parser yields reach the caller.
                if (items == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                retapp.setData(items);
            }
            catch (Exception ex) {
                retapp.setError(ex.getMessage());
            }
            finally {
                deviceClient.close();
            }
            return retapp;
        }
        return retapp;
    }

    /**
     * Reads the extended timer table and returns only its enabled entries. Unlike the schedule
     * readers it makes no clock query, so it needs one exchange instead of two.
     */
    public static Result2<ArrayList<TimerDetailItem>> getEnabledTimers(final BaseDeviceInfo device) {
        Result2<ArrayList<TimerDetailItem>> retapp;
        DeviceProtocol deviceClient;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = (conn instanceof SequencedDeviceClient) ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            deviceClient = (ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device);
        }
        else {
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<ArrayList<TimerDetailItem>>();
        request: {
            try {
                if (!deviceClient.connect(5577)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // Uses queryExtendedTimersCommand, not queryTimersCommand, and always response
                // code 100 with the V100 parser.
                final byte[] bytes = deviceClient.sendAndReceive(CommandBuilder.queryExtendedTimersCommand(false), 5000, 100);
                final ArrayList<TimerDetailItem> origItems = CommandBuilder.ResponseParser.parseTimersV100(bytes);
                if (origItems == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                // Same enabled-only filter as the schedule readers; order is kept and an
                // all-disabled table yields an empty list.
                final ArrayList<TimerDetailItem> items = new ArrayList<TimerDetailItem>();
                for (final TimerDetailItem item : origItems) {
                    if (item.enabled) {
                        items.add(item);
                    }
                }
                retapp.setData(items);
            }
            catch (Exception ex) {
                retapp.setError(ex.getMessage());
            }
            finally {
                deviceClient.close();
            }
            return retapp;
        }
        return retapp;
    }

    /**
     * Sends rawQueryCommand and returns the reply bytes unparsed. One timeout value bounds both
     * the connect and the wait for the reply.
     */
    public static Result2<byte[]> getRawBytes(final BaseDeviceInfo device, final int timeout) {
        final Result2<byte[]> retapp;
        DeviceProtocol deviceClient;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = (conn instanceof SequencedDeviceClient) ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            deviceClient = (ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device);
        }
        else {
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<byte[]>();
        request: {
            try {
                // connectWithTimeout is used here instead of connect, so the caller's timeout also
                // limits how long the connection attempt may take.
                if (!deviceClient.connectWithTimeout(5577, timeout)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // 13 is passed as the response code, and the reply is awaited for the same caller
                // timeout.
                final byte[] bytes = deviceClient.sendAndReceive(CommandBuilder.rawQueryCommand(), timeout, 13);
                // Only null is rejected. A zero-length array is returned as data, so callers must
                // check the length themselves.
                if (bytes == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                retapp.setData(bytes);
            }
            catch (Exception ex) {
                retapp.setError(ex.getMessage());
            }
            finally {
                deviceClient.close();
            }
            return retapp;
        }
        return retapp;
    }

    /**
     * Sends flagQueryCommand built from both flags and returns the raw reply. The caller's timeout
     * bounds both the connect and the reply wait.
     */
    public static Result2<byte[]> getBytesByFlags(final BaseDeviceInfo device, final int timeout, final boolean flag1, final boolean flag2) {
        final Result2<byte[]> retapp;
        DeviceProtocol deviceClient;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = (conn instanceof SequencedDeviceClient) ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            deviceClient = (ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device);
        }
        else {
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<byte[]>();
        request: {
            try {
                if (!deviceClient.connectWithTimeout(5577, timeout)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // flag2 alone picks the response code: true gives 66, false gives 5. For example,
                // flag1 true and flag2 false sends a command built from both flags but waits under
                // code 5. flag1 affects only the command bytes.
                final byte[] bytes = deviceClient.sendAndReceive(CommandBuilder.flagQueryCommand(flag1, flag2), timeout, flag2 ? 66 : 5);
                if (bytes == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                retapp.setData(bytes);
            }
            catch (Exception ex) {
                retapp.setError(ex.getMessage());
            }
            finally {
                deviceClient.close();
            }
            return retapp;
        }
        return retapp;
    }

    /**
     * Generic exchange: sends caller-built bytes and returns the raw reply for the given response
     * code. The caller's timeout bounds both connecting and waiting.
     */
    public static Result2<byte[]> sendAndReceiveBytes(final BaseDeviceInfo device, final byte[] commandBytes, final int responseCode, final int timeout) {
        final Result2<byte[]> retapp;
        DeviceProtocol deviceClient;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = (conn instanceof SequencedDeviceClient) ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            deviceClient = (ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device);
        }
        else {
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<byte[]>();
        request: {
            try {
                // Because the timeout is passed to connectWithTimeout as well, a small value can
                // fail the connect before any bytes are sent.
                if (!deviceClient.connectWithTimeout(5577, timeout)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // The command bytes go out exactly as supplied; building and validating them is
                // left to the caller.
                final byte[] bytes = deviceClient.sendAndReceive(commandBytes, timeout, responseCode);
                if (bytes == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                retapp.setData(bytes);
            }
            catch (Exception ex) {
                retapp.setError(ex.getMessage());
            }
            finally {
                deviceClient.close();
            }
            return retapp;
        }
        return retapp;
    }

    /**
     * Queries device state by address alone, without a BaseDeviceInfo. It uses if/else instead of
     * the labeled block, but every outcome still ends in the one return.
     */
    public static Result2<DeviceState> getDeviceStateByAddress(final String address, final int timeout) {
        final Result2<DeviceState> retapp = new Result2<DeviceState>();
        // Always a direct LedCommandRequest: there is no connection-status check, so reuse of an
        // open Wi-Fi client and BLE transport do not apply here.
        final LedCommandRequest client = new LedCommandRequest(address);
        try {
            // The caller's timeout bounds the connect; the same value bounds the state reply
            // below.
            if (client.connectWithTimeout(5577, timeout)) {
                final byte[] bytes = client.sendAndReceive(CommandBuilder.queryStateCommand(), timeout, 14);
                // false is passed as the parser's second argument. A null result becomes "Response
                // empty", and any non-null state is stored as data.
                final DeviceState state = CommandBuilder.ResponseParser.parseDeviceState(bytes, false);
                if (state == null) {
                    retapp.setError("Response empty");
                }
                else {
                    retapp.setData(state);
                }
            }
            else {
                // A refused connect is reported with the same text the other methods use, so
                // callers can treat both paths alike.
                retapp.setError("Connection failed!");
            }
        }
        catch (Exception ex) {
            retapp.setError(ex.getMessage());
        }
        finally {
            client.close();
        }
        return retapp;
    }

    /**
     * Sends caller-built bytes and accepts the reply only if it is exactly expectedLen bytes long.
     * Plain connect is used, so no caller timeout applies.
     */
    public static Result2<byte[]> sendBytesExpectLength(final BaseDeviceInfo device, final byte[] commandBytes, final int expectedLen) {
        final Result2<byte[]> retapp;
        DeviceProtocol deviceClient;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = (conn instanceof SequencedDeviceClient) ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            deviceClient = (ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device);
        }
        else {
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<byte[]>();
        request: {
            try {
                // No timeout is passed, so the connect uses whatever default the chosen client
                // applies.
                if (!deviceClient.connect(5577)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // sendAndReceiveFixed is given the expected length instead of a response code; the
                // reply is checked against that length again below.
                final byte[] bytes = deviceClient.sendAndReceiveFixed(commandBytes, expectedLen);
                // A null reply or one of any other length, for example 8 bytes when 12 were
                // expected, is reported with the same "Connection failed!" text as a refused
                // connect.
                if (bytes == null || bytes.length != expectedLen) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                retapp.setData(bytes);
            }
            catch (Exception ex) {
                retapp.setError(ex.getMessage());
            }
            finally {
                deviceClient.close();
            }
            return retapp;
        }
        return retapp;
    }

    /**
     * Sends flagStateCommand(false) and returns the raw reply. The caller's timeout bounds both
     * the connect and the reply wait.
     */
    public static Result2<byte[]> getBytesWithFlag(final BaseDeviceInfo device, final int timeout) {
        final Result2<byte[]> retapp;
        DeviceProtocol deviceClient;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = (conn instanceof SequencedDeviceClient) ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            deviceClient = (ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device);
        }
        else {
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<byte[]>();
        request: {
            try {
                if (!deviceClient.connectWithTimeout(5577, timeout)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // Uses 14 as the response code, the same value getDeviceStateByAddress uses, but
                // returns the bytes unparsed.
                final byte[] bytes = deviceClient.sendAndReceive(CommandBuilder.flagStateCommand(false), timeout, 14);
                if (bytes == null) {
                    retapp.setError("Response empty");
                    break request;
                }
                retapp.setData(bytes);
            }
            catch (Exception ex) {
                retapp.setError(ex.getMessage());
            }
            finally {
                deviceClient.close();
            }
            return retapp;
        }
        return retapp;
    }

    /**
     * Reads per-key electrify states, parsed into a SparseArray, in one exchange on a plain
     * connect with a 5000 reply wait.
     */
    public static Result2<SparseArray<ActivitySettingSwitch.ElectrifyState>> getElectrifyStates(final BaseDeviceInfo device) {
        Result2<SparseArray<ActivitySettingSwitch.ElectrifyState>> retapp;
        DeviceProtocol deviceClient;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = (conn instanceof SequencedDeviceClient) ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            deviceClient = (ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device);
        }
        else {
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<SparseArray<ActivitySettingSwitch.ElectrifyState>>();
        request: {
            try {
                if (!deviceClient.connect(5577)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // Command built with false and awaited under response code 7.
                final byte[] bytes2 = deviceClient.sendAndReceive(CommandBuilder.queryElectrifyStateCommand(false), 5000, 7);
                final SparseArray<ActivitySettingSwitch.ElectrifyState> states = CommandBuilder.ResponseParser.parseElectrifyStates(bytes2);
                // The parsed array is stored as data with no null check, so unlike the other
                // readers no "Response empty" error is set here; a null from the parser arrives as
                // null data.
                retapp.setData(states);
            }
            catch (Exception ex) {
                retapp.setError(ex.getMessage());
            }
            finally {
                deviceClient.close();
            }
            return retapp;
        }
        return retapp;
    }

    /**
     * Sends caller-built bytes without reading any reply and reports true once send returns.
     */
    public static Result2<Boolean> sendBytes(final BaseDeviceInfo device, final byte[] commandBytes) {
        final Result2<Boolean> retapp;
        DeviceProtocol deviceClient;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            final LedControllerClient conn = ConnectionManager.getCurrent().getClient(device);
            deviceClient = (conn instanceof SequencedDeviceClient) ? new SyncCommandSender((SequencedDeviceClient)conn)
                    : new LedCommandRequest(device.getAddress());
        }
        else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            deviceClient = (ConnectionManager.getCurrent() instanceof BleAppConnectionManager) ?
                    new BleAppProtocol(device) : new BleDeviceProtocol(device);
        }
        else {
            deviceClient = new LedCommandRequest(device.getAddress());
        }
        retapp = new Result2<Boolean>();
        request: {
            try {
                if (!deviceClient.connect(5577)) {
                    retapp.setError("Connection failed!");
                    break request;
                }
                // Only send is called, so the reply wait and response code used elsewhere do not
                // apply; whatever the device answers is left unread before close.
                deviceClient.send(commandBytes);
                // true means only that connect succeeded and send did not throw; it says nothing
                // about how the device handled the bytes.
                retapp.setData(true);
            }
            catch (Exception ex) {
                retapp.setError(ex.getMessage());
            }
            finally {
                deviceClient.close();
            }
            return retapp;
        }
        return retapp;
    }

    // The names the callers use for the readers above.

    public static Result2<ArrayList<TimerDetailItem>> queryTimers(final BaseDeviceInfo device) {
        // Delegates directly, so queryTimers returns only the enabled entries of the extended
        // table and no clock reading.
        return getEnabledTimers(device);
    }

    public static Result2<ArrayList<CycleItem>> queryCycles(final BaseDeviceInfo device) {
        // Delegates directly; the cycle list comes back unfiltered.
        return getScheduleSummaries(device);
    }

    public static Result2<TimerSetting> queryStatus(final BaseDeviceInfo device, final int responseCode) {
        // Delegates with the caller's code, so the result is a TimerSetting of enabled timers plus
        // clock, and a code of 100 switches parsing to the V100 format.
        return getSchedulesWithCode(device, responseCode);
    }
}
