/*
 * Checks that the ad banner is shown and loaded only while a network is connected, driven by
 * network and by a plain connectivity broadcast.
 */
package com.ralvalor.hotsand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void theBannerShowsAndLoadsOnlyWhileANetworkIsConnected() {
        Device device = new Device();
        device.game("1.0.M2");
        AdView banner = (AdView) device.top().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // This text is the banner line that screen dumps in other tests show.
        assertEquals("Ad banner", banner.getText().toString());

        device.network(false);
        assertEquals(View.GONE, banner.getVisibility());
        // Device sends a sticky connectivity broadcast along with each switch.
        device.network(true);
        assertEquals(View.VISIBLE, banner.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network is reported but not connected, and the broadcast carries no
        // EXTRA_NO_CONNECTIVITY, so the banner must still go.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        device.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, 1));
        // Runs the queued broadcast delivery on the main looper before the check.
        device.settle();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
