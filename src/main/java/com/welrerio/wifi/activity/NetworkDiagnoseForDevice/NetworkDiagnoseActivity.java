/*
 * Runs a step-by-step network diagnosis for one device and shows each step's outcome as a spinner
 * that turns into a check or a cross. Pressing start switches to the progress panel and subscribes
 * to an Observable that runs runDiagnose. runDiagnose appends results to the shared logBuilder and
 * emits an integer step code after each target, and updateProgressUi maps each code to view
 * changes. The device IP, MAC and server string come from the launching Intent in onCreate and are
 * needed before start. Submit hands the finished log to the feedback screen, back navigation is
 * blocked while a run is active, and after a finished run leaving asks for confirmation.
 */
package com.welrerio.wifi.activity.NetworkDiagnoseForDevice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.activity.DsBridge.Feedback.FeedbackActivity;

import config.AppConfig;

import app.device.query.CommandBuilder;
import app.light.ServerUrls;

import async.AsyncTaskRunner;

import network.diagnose.DomainChecker;
import network.diagnose.NetworkDiagnose;
import network.diagnose.PingTester;
import network.diagnose.TraceRouter;

import com.welrerio.wifi.COMM.LedCommandRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

public class NetworkDiagnoseActivity extends ActivityBase {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_network_diagnose)
    TextView tvNetworkDiagnose;
    @BindView(R.id.btn_start)
    Button btn_start;
    @BindView(R.id.ll_diagnose)
    LinearLayout ll_diagnose;
    @BindView(R.id.check_progressBar)
    ProgressBar check_progress;
    @BindView(R.id.pg_local)
    ProgressBar pg_local;
    @BindView(R.id.iv_local)
    ImageView iv_local;
    @BindView(R.id.pg_baidu)
    ProgressBar pg_baidu;
    @BindView(R.id.iv_baidu)
    ImageView iv_baidu;
    @BindView(R.id.pg_apple)
    ProgressBar pg_apple;
    @BindView(R.id.iv_apple)
    ImageView iv_apple;
    @BindView(R.id.pg_google)
    ProgressBar pg_google;
    @BindView(R.id.iv_google)
    ImageView iv_google;
    @BindView(R.id.pg_webServer)
    ProgressBar pg_web;
    @BindView(R.id.iv_webServer)
    ImageView iv_web;
    @BindView(R.id.pg_deviceServer)
    ProgressBar pg_device;
    @BindView(R.id.iv_deviceServer)
    ImageView iv_device;
    @BindView(R.id.btn_stop)
    Button btn_stop;
    @BindView(R.id.btn_submit)
    Button btn_submit;
    @BindView(R.id.ll_baidu)
    LinearLayout ll_baidu;
    @BindView(R.id.ll_google)
    LinearLayout ll_google;

    /**
     * Collects the whole diagnosis log. runDiagnose stores back each checker's return value here,
     * and submit copies its text, so it holds only what was appended before submit reads it.
     */
    private StringBuilder logBuilder = new StringBuilder(256);
    /**
     * Subscription of the current run; replaced on each start and disposed by stop and onDestroy.
     */
    private Disposable diagnoseSubscription;
    /**
     * Mirrors the last setBackNavigationEnabled call; while false, onBackPressed returns without
     * doing anything.
     */
    private boolean backEnabled = true;
    /**
     * Set only at the very end of a complete runDiagnose and never cleared, so after one full run
     * every later back or up action asks for confirmation.
     */
    private boolean diagnoseFinished = false;

    /**
     * Read from the Intent in onCreate. deviceServer is later split on commas, with the port taken
     * from index 1 and the host from index 2.
     */
    private String deviceServer, deviceIp, deviceMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_diagnose);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // The runtime permission request exists only from API 23; request code 1 is used.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{Manifest.permission.READ_PHONE_STATE};
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(mPermissionList, 1);
            }
        }

        // Starts with only the start button visible and back navigation enabled.
        resetDiagnoseView();

        Intent intent = getIntent();
        deviceServer = intent.getStringExtra("deviceServer");
        deviceIp = intent.getStringExtra("deviceIp");
        deviceMac = intent.getStringExtra("deviceMac");

    }

    @Override
    protected void onDestroy() {
        if (diagnoseSubscription != null && !diagnoseSubscription.isDisposed()) {
            diagnoseSubscription.dispose();
        }
        super.onDestroy();
    }

    private void resetDiagnoseView() {
        btn_start.setVisibility(View.VISIBLE);
        ll_diagnose.setVisibility(View.GONE);
        setBackNavigationEnabled(true);
    }

    @OnClick(R.id.btn_start)
    void start() {
        // Read once and passed to both runDiagnose and updateProgressUi, so the checks and the
        // view updates follow the same target order.
        String region = AppConfig.getRegion();
        // Back stays disabled until step code 9 or 10 arrives or stop is pressed.
        setBackNavigationEnabled(false);
        btn_start.setVisibility(View.GONE);
        ll_diagnose.setVisibility(View.VISIBLE);
        check_progress.setIndeterminate(true);
        // Only "CN" shows the first host row; every other region value shows the other row
        // instead. region must not be null, since equals is called on it.
        if (region.equals("CN")) {
            ll_baidu.setVisibility(View.VISIBLE);
            ll_google.setVisibility(View.GONE);
        } else {
            ll_baidu.setVisibility(View.GONE);
            ll_google.setVisibility(View.VISIBLE);
        }
        // Per-target spinners start hidden, and updateProgressUi reveals each one when the
        // previous step reports. pg_local is not touched here, so it keeps its layout visibility
        // until step 0.
        pg_baidu.setVisibility(View.GONE);
        pg_apple.setVisibility(View.GONE);
        pg_google.setVisibility(View.GONE);
        pg_web.setVisibility(View.GONE);
        pg_device.setVisibility(View.GONE);
        // runDiagnose pushes step codes through the emitter, and each one reaches updateProgressUi
        // in emission order. This subscribe passes only an onNext handler.
        diagnoseSubscription = AsyncTaskRunner.run(Observable.<Integer>create(emitter -> runDiagnose(region, emitter)))
                .subscribe(result -> updateProgressUi(region, result));
    }

    @OnClick(R.id.btn_stop)
    void stop() {
        // Disposing first means any later step codes from the stopped run no longer reach
        // updateProgressUi.
        if (diagnoseSubscription != null && !diagnoseSubscription.isDisposed()) {
            diagnoseSubscription.dispose();
        }
        // After stop the log starts over with a fresh builder.
        logBuilder = new StringBuilder(256);
        setBackNavigationEnabled(true);
        resetDiagnoseView();
    }

    @OnClick(R.id.btn_submit)
    void submit() {
        final Intent intent = new Intent(this, FeedbackActivity.class);
        // toString copies the log into the Intent now, so anything appended after this point is
        // not included.
        intent.putExtra("log", logBuilder.toString());
        showCustomYesNoDialog("", getString(R.string.str_to_feedback),
                getString(R.string.str_Yes), getString(R.string.str_No),
                b -> {
                    if (b) {
                        // Finishing first removes this screen from the back stack, so leaving the
                        // feedback screen does not return here.
                        finish();
                        startActivity(intent);
                    }
                });
    }

    /**
     * Runs every check in sequence and reports progress with step codes. Code 0 follows the local
     * checks and the device query. After that, each target gets an odd code when its domain check
     * succeeded and the next even code when it failed: 1/2 and 3/4 for CN, 3/4 and 5/6 otherwise,
     * then 7/8 for the web server and 9/10 for the device server. For "CN" with every check
     * passing, the emissions are 0, 1, 3, 7, 9, then onComplete.
     */
    private void runDiagnose(String region, ObservableEmitter<Integer> sub) {
        NetworkDiagnose networkDiagnose = new NetworkDiagnose();
        DomainChecker domainChecker = new DomainChecker();
        PingTester pingTester = new PingTester();
        TraceRouter traceRouter = new TraceRouter();

        // Each checker receives the current builder and returns the one to keep, so every result
        // is stored back into logBuilder.
        logBuilder = networkDiagnose.diagnose(logBuilder, NetworkDiagnoseActivity.this);
        logBuilder.append("device MAC:" + deviceMac + "\t" + "device IP:" + deviceIp + "\n");
        // ask the device itself for its information
        try {
            // Sends CommandBuilder's default config command to the device on port 5577 and logs
            // the reply, decoded with the platform default charset. Any exception is logged
            // instead of ending the run.
            LedCommandRequest client = new LedCommandRequest(deviceIp);
            client.connect(5577);

            byte[] sendByte = CommandBuilder.buildDefaultConfig();

            byte[] receiveByte = client.send(sendByte);
            client.close();
            String receiveStr = new String(receiveByte);
            logBuilder.append("\n" + receiveStr + "\n");
        } catch (Exception e) {
            logBuilder.append("\nThis device does not support getting device information:" + e + "\n");
        }
        // Step 0 is sent whether or not the device answered, so the local row always ends with a
        // check mark.
        sub.onNext(0);


        // access servers
        if (region.equals("CN")) {
            // baidu
            logBuilder = domainChecker.checkDomain(logBuilder, "www.baidu.com", 80);
            // A ping follows the port-80 domain check, and a trace route is added only when that
            // ping succeeded.
            logBuilder = pingTester.pingHost(logBuilder, "www.baidu.com");
            if (pingTester.success) {
                logBuilder = traceRouter.traceRoute(logBuilder, "www.baidu.com");
            }
            // The code depends only on the domain check, so a failed ping alone still yields the
            // success code.
            sub.onNext(domainChecker.success ? 1 : 2);

            // apple
            logBuilder = domainChecker.checkDomain(logBuilder, "www.apple.com", 80);
            logBuilder = pingTester.pingHost(logBuilder, "www.apple.com");
            if (pingTester.success) {
                logBuilder = traceRouter.traceRoute(logBuilder, "www.apple.com");
            }
            sub.onNext(domainChecker.success ? 3 : 4);
        } else {
            // Outside CN the shared host is checked first, so its codes 3/4 come directly after
            // step 0.
            logBuilder = domainChecker.checkDomain(logBuilder, "www.apple.com", 80);
            logBuilder = pingTester.pingHost(logBuilder, "www.apple.com");
            if (pingTester.success) {
                logBuilder = traceRouter.traceRoute(logBuilder, "www.apple.com");
            }
            sub.onNext(domainChecker.success ? 3 : 4);

            logBuilder = domainChecker.checkDomain(logBuilder, "www.google.com", 80);
            logBuilder = pingTester.pingHost(logBuilder, "www.google.com");
            if (pingTester.success) {
                logBuilder = traceRouter.traceRoute(logBuilder, "www.google.com");
            }
            sub.onNext(domainChecker.success ? 5 : 6);
        }

        // web server
        String webServer = ServerUrls.baseUrl.split("/")[2];
        logBuilder = domainChecker.checkDomain(logBuilder, webServer, 80);
        logBuilder = pingTester.pingHost(logBuilder, webServer);
        if (pingTester.success) {
            logBuilder = traceRouter.traceRoute(logBuilder, webServer);
        }
        sub.onNext(domainChecker.success ? 7 : 8);

        // device server
        String[] tmp = deviceServer.split(",");
        // deviceServer needs at least three comma-separated fields with a numeric second one. For
        // "x,8080,h" the port is 8080 and the host is h; field 0 is not used.
        int port = Integer.valueOf(tmp[1]);
        String hostName = tmp[2];
        logBuilder = domainChecker.checkDomain(logBuilder, hostName, port);
        logBuilder = pingTester.pingHost(logBuilder, hostName);
        // Unlike the public hosts, the trace route here also requires the domain check on the
        // device's own port to succeed.
        if (pingTester.success && domainChecker.success) {
            logBuilder = traceRouter.traceRoute(logBuilder, hostName);
        }
        // Appended before the final code, so the log is complete by the time the submit button
        // appears.
        logBuilder.append("\n\nNetwork Diagnose end");
        sub.onNext(domainChecker.success ? 9 : 10);

        // Set before onComplete; onBackPressed and onNavigateUpClicked read it to decide whether
        // to ask before leaving.
        diagnoseFinished = true;
        sub.onComplete();
    }

    /**
     * Turns one step code into view changes. The finished target's spinner is hidden and its icon
     * is set to check (0 or odd) or wrong (even), then the next target's spinner is shown, chosen
     * by region where the order differs. Codes 9 and 10 end the run, and codes outside 0 to 10
     * change nothing. result must be an Integer, or the cast throws.
     */
    private void updateProgressUi(String region, Object result) {
        int step = (Integer) result;
        switch (step) {
            case 0:
                pg_local.setVisibility(View.GONE);
                iv_local.setVisibility(View.VISIBLE);
                iv_local.setImageResource(R.drawable.check);
                // After step 0, CN continues with the first host row and other regions with the
                // shared host.
                if (region.equals("CN")) {
                    pg_baidu.setVisibility(View.VISIBLE);
                } else {
                    pg_apple.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                pg_baidu.setVisibility(View.GONE);
                iv_baidu.setVisibility(View.VISIBLE);
                iv_baidu.setImageResource(R.drawable.check);
                pg_apple.setVisibility(View.VISIBLE);
                break;
            case 2:
                pg_baidu.setVisibility(View.GONE);
                iv_baidu.setVisibility(View.VISIBLE);
                iv_baidu.setImageResource(R.drawable.wrong);
                pg_apple.setVisibility(View.VISIBLE);
                break;
            case 3:
                pg_apple.setVisibility(View.GONE);
                iv_apple.setVisibility(View.VISIBLE);
                iv_apple.setImageResource(R.drawable.check);
                // After the shared host, CN has no further public host and moves to the web
                // server, while other regions go on to the second host.
                if (region.equals("CN")) {
                    pg_web.setVisibility(View.VISIBLE);
                } else {
                    pg_google.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                pg_apple.setVisibility(View.GONE);
                iv_apple.setVisibility(View.VISIBLE);
                iv_apple.setImageResource(R.drawable.wrong);
                pg_google.setVisibility(View.VISIBLE);
                if (region.equals("CN")) {
                    pg_web.setVisibility(View.VISIBLE);
                } else {
                    pg_google.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                pg_google.setVisibility(View.GONE);
                iv_google.setVisibility(View.VISIBLE);
                iv_google.setImageResource(R.drawable.check);
                pg_web.setVisibility(View.VISIBLE);
                break;
            case 6:
                pg_google.setVisibility(View.GONE);
                iv_google.setVisibility(View.VISIBLE);
                iv_google.setImageResource(R.drawable.wrong);
                pg_web.setVisibility(View.VISIBLE);
                break;
            case 7:
                pg_web.setVisibility(View.GONE);
                iv_web.setVisibility(View.VISIBLE);
                iv_web.setImageResource(R.drawable.check);
                pg_device.setVisibility(View.VISIBLE);
                break;
            case 8:
                pg_web.setVisibility(View.GONE);
                iv_web.setVisibility(View.VISIBLE);
                iv_web.setImageResource(R.drawable.wrong);
                pg_device.setVisibility(View.VISIBLE);
                break;
            case 9:
                pg_device.setVisibility(View.GONE);
                iv_device.setVisibility(View.VISIBLE);
                iv_device.setImageResource(R.drawable.check);
                break;
            case 10:
                pg_device.setVisibility(View.GONE);
                iv_device.setVisibility(View.VISIBLE);
                iv_device.setImageResource(R.drawable.wrong);
                break;
            default:
                break;
        }
        // The final code swaps stop for submit, hides the overall progress bar, changes the title
        // text and restores back navigation.
        if (step == 9 || step == 10) {
            btn_submit.setVisibility(View.VISIBLE);
            btn_stop.setVisibility(View.GONE);
            check_progress.setVisibility(View.INVISIBLE);
            tvNetworkDiagnose.setText(R.string.str_diagnose_complete);
            setBackNavigationEnabled(true);
        }
    }

    /**
     * Shows or hides the toolbar up arrow and records the state for onBackPressed. The up click
     * listener is set only when enabling; disabling just hides the arrow. getSupportActionBar
     * depends on the setSupportActionBar call in onCreate.
     */
    private void setBackNavigationEnabled(Boolean enabled) {
        if (enabled) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(this::onNavigateUpClicked);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        backEnabled = enabled;
    }

    /**
     * Ignored while a run is active. After a finished run, the default back behaviour runs only
     * once the dialog is confirmed; before any finished run, back works directly.
     */
    @Override
    public void onBackPressed() {
        if (!backEnabled) {
            return;
        }
        if (diagnoseFinished) {
            showCustomYesNoDialog("", getString(R.string.str_check_upload),
                    getString(R.string.str_Yes), getString(R.string.str_No),
                    confirmed -> onBackConfirmed(confirmed));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Leaves by finish rather than by the default back handling, with the same confirmation rule
     * as onBackPressed.
     */
    private void onNavigateUpClicked(View v) {
        if (diagnoseFinished) {
            showCustomYesNoDialog("", getString(R.string.str_check_upload),
                    getString(R.string.str_Yes), getString(R.string.str_No),
                    confirmed -> onExitConfirmed(confirmed));
        } else {
            finish();
        }
    }

    private void onExitConfirmed(boolean confirmed) {
        if (confirmed) {
            finish();
        }
    }

    private void onBackConfirmed(boolean confirmed) {
        if (confirmed) {
            // Calls the superclass directly, because calling onBackPressed here would show the
            // dialog again.
            super.onBackPressed();
        }
    }

}
