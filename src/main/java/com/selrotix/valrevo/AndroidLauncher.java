/*
 * Starts the game on Android: the activity puts the libGDX GameApp view into its layout, builds
 * the remote-config, analytics, ad and billing engines, and registers each of them, with itself as
 * the app callback, on the Customization singleton. Lifecycle events are passed to the engines.
 * They are resumed in creation order and paused and destroyed in reverse order. The cloud-save
 * callbacks the game uses only start a Play Games snapshot task. Its completion listener later
 * writes a status pair, which the game reads back by polling the matching result method.
 */
package com.selrotix.valrevo;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.valrevo.app.Customization;
import org.valrevo.app.GameApp;
import org.valrevo.utils.AdEngine;
import org.valrevo.utils.Analytics;
import org.valrevo.utils.BillingEngine;
import org.valrevo.utils.DevToDev;
import org.valrevo.utils.FbRemoteConfig;
import org.valrevo.utils.NotifycationWorker;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Menu;

/**
 * The Android start: hosts the game's libGDX view and the ad containers, creates the platform
 * engines and sets them on Customization. Cloud-save statuses: 0 none, 1 running, 2 done, 3 failed.
 */
public class AndroidLauncher extends AndroidApplication implements Menu.AppCallback {
    private FbRemoteConfig m_remoteConfig;
    private Analytics m_analytics;
    private AdEngine m_adEngine;
    private BillingEngine m_billing;
    /**
     * Set only by the signIn listener and cleared by signOut. It is volatile so a read from any
     * thread sees the latest write.
     */
    private volatile boolean m_signed;
    /**
     * Status and last-modified time of the snapshot, kept as one pair that is replaced whole, so a
     * poll never sees a status together with another call's value. The time stays 0 until a
     * metadata call succeeds.
     */
    private volatile Utils.Pair<Integer, Long> m_metadata = new Utils.Pair<>(0, 0L);
    private volatile int m_saveStatus;
    /**
     * Status and bytes of the last load. The bytes stay null in every status but 2.
     */
    private volatile Utils.Pair<Integer, byte[]> m_load = new Utils.Pair<>(0, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutgameactivity);
        ((FrameLayout) findViewById(R.id.lsurface)).addView(initializeForView(new GameApp(), new AndroidApplicationConfiguration()));
        RemoteSettings.getInstance();

        Customization c = Customization.get();
        try {
            // If the package lookup throws, the version code and name keep whatever Customization
            // already held.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            c.setVersionCode(info.versionCode);
            c.setVersionName(info.versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Customization.setOsType(Customization.OSType.Google);
        // Stored as 1 for a low-RAM device and 0 otherwise.
        c.setSlowDevice(((ActivityManager) getSystemService(ACTIVITY_SERVICE)).isLowRamDevice() ? 1 : 0);

        // FbRemoteConfig runs this lambda to mark first init ready in Customization. Its init is
        // called only from initFirst.
        m_remoteConfig = new FbRemoteConfig(this, () -> Customization.get().setFirstInitReady(true));
        c.setRemoteConfigCallback(m_remoteConfig);
        m_analytics = new Analytics(this, getString(R.string.yametrica_id), getString(R.string.adjust_default_tracker), getString(R.string.store_name));
        c.setAnalyticsCallback(m_analytics);
        m_adEngine = new AdEngine(this, findViewById(R.id.ad_view_container_top), findViewById(R.id.ad_view_container_bottom),
                findViewById(R.id.ad_view_container), getString(R.string.applovin_id), false,
                AdEngine.AdBannerPos.AdBannerBottom, AdEngine.AdType.AdBannerInterstitial);
        c.setAdsCallback(m_adEngine);
        // Must come after m_analytics, because the DevToDev helper takes the analytics variant
        // string when it is built.
        m_billing = new BillingEngine(this, true, Customization.BillingItems, new DevToDev(this, m_analytics.getVariantStr()));
        c.setBillingCallback(m_billing);
        c.setAppCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_analytics.resume(this);
        m_adEngine.resume();
        m_billing.resume();
        // back in the game: the reminders are disarmed
        NotifycationWorker.stop(this);
    }

    @Override
    protected void onPause() {
        // leaving the game: the reminders count from now
        NotifycationWorker.start(this);
        m_billing.pause();
        m_adEngine.pause();
        m_analytics.pause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        m_billing.destroy();
        m_adEngine.destroy();
        m_analytics.destroy();
        m_remoteConfig.destroy();
        super.onDestroy();
    }

    @Override
    public void showToast(String msg, boolean short_time) {
        // Posted to the UI thread because a Toast has to be made there, while the game may call
        // from its own thread.
        runOnUiThread(() -> Toast.makeText(this, msg, short_time ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show());
    }

    @Override
    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void openStore() {
        openStore(getPackageName());
    }

    @Override
    public void openStore(String id) {
        openUrl("market://details?id=" + id);
    }

    @Override
    public void metadata(String key) {
        // Marked running before the task starts, so until the listener fires a poll returns 1
        // instead of the previous result.
        m_metadata = new Utils.Pair<>(1, 0L);
        SnapshotsClient client = PlayGames.getSnapshotsClient(this);
        // false means a missing snapshot is not created here, and any failed open sets status 3.
        // Conflicting copies resolve to the most recently modified one.
        client.open(key, false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(this, task -> {
            if (!task.isSuccessful()) {
                m_metadata = new Utils.Pair<>(3, 0L);
                return;
            }
            Snapshot snapshot = task.getResult().getData();
            long modified = snapshot.getMetadata().getLastModifiedTimestamp();
            // Only the metadata was needed, so the snapshot is closed without committing anything.
            client.discardAndClose(snapshot);
            // Example: a success leaves (2, lastModified), with the timestamp in milliseconds.
            m_metadata = new Utils.Pair<>(2, modified);
        });
    }

    @Override
    public Utils.Pair<Integer, Long> metadataResult() {
        return m_metadata;
    }

    @Override
    public void saveData(String key, byte[] data) {
        m_saveStatus = 1;
        SnapshotsClient client = PlayGames.getSnapshotsClient(this);
        // true means saving under a new key creates the snapshot.
        client.open(key, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(this, task -> {
            if (!task.isSuccessful()) {
                m_saveStatus = 3;
                return;
            }
            Snapshot snapshot = task.getResult().getData();
            // The bytes replace the contents and are then committed. An open that succeeded still
            // ends at 3 if the commit task fails.
            snapshot.getSnapshotContents().writeBytes(data);
            // EMPTY_CHANGE commits the new bytes without changing the snapshot's description,
            // cover image or played time.
            client.commitAndClose(snapshot, SnapshotMetadataChange.EMPTY_CHANGE).addOnCompleteListener(this, t -> m_saveStatus = t.isSuccessful() ? 2 : 3);
        });
    }

    @Override
    public int saveDataResult() {
        return m_saveStatus;
    }

    @Override
    public void loadData(String key) {
        m_load = new Utils.Pair<>(1, null);
        SnapshotsClient client = PlayGames.getSnapshotsClient(this);
        client.open(key, false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(this, task -> {
            try {
                // getResult throws when the open task failed, so a failed open reaches the catch
                // and sets status 3, the same as a read error.
                Snapshot snapshot = task.getResult().getData();
                byte[] bytes;
                try {
                    bytes = snapshot.getSnapshotContents().readFully();
                } finally {
                    client.discardAndClose(snapshot);
                }
                m_load = new Utils.Pair<>(2, bytes);
            } catch (Exception e) {
                m_load = new Utils.Pair<>(3, null);
            }
        });
    }

    @Override
    public Utils.Pair<Integer, byte[]> loadDataResult() {
        return m_load;
    }

    @Override
    public void setNotificationParam(String[] data) {
        NotifycationWorker.setDefaultParam(this, data);
    }

    @Override
    public void initFirst() {
        m_remoteConfig.init();
    }

    @Override
    public void signIn() {
        // m_signed becomes true only when the task succeeded and the result reports authenticated.
        // Any other outcome sets it to false.
        PlayGames.getGamesSignInClient(this).signIn().addOnCompleteListener(this, task ->
                m_signed = task.isSuccessful() && task.getResult().isAuthenticated());
    }

    @Override
    public boolean getSignStatus() {
        return m_signed;
    }

    @Override
    public void signOut() {
        // Clears only the local flag. No Play Games call is made.
        m_signed = false;
    }

    @Override
    public String getSignName() {
        return "";
    }

    // The tracking prompt is iOS only.
    @Override
    public void showAtt() {
    }

    @Override
    public boolean attShowIsNeed() {
        // Always false on Android, which matches the empty showAtt.
        return false;
    }
}
