/*
 * Checks the setup path from the launcher through MyService, and the ads and analytics that
 * starting the keyboard triggers. It reads only what Robolectric records: the queued activities
 * and services that the app started, and log lines under the tags Ads and FirebaseAnalytics.
 */
package com.lantavel.banglakeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.AdView;
import com.kannadatyping.wallpapers.keyboard.R;
import com.lantavel.banglakeyboard.ads.AdSizeProvider;
import com.lantavel.banglakeyboard.ime.KannadaIME;
import com.lantavel.banglakeyboard.service.MyService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SetupAndAdsTest
{
    /**
     * Each getNextStarted call removes the oldest queued entry, so a check consumes what it reads,
     * and a later null means nothing more was started.
     */
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void setsTheKeyboardUp() throws Exception
    {
        MainActivity waiting = Robolectric.buildActivity(MainActivity.class).setup().get();
        waiting.findViewById(R.id.enable).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, application.getNextStartedActivity().getAction());
        Intent service = application.getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());

        // The service gets half a second before the keyboard is enabled, and must open nothing in
        // that time.
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        Thread.sleep(500);
        assertNull(application.getNextStartedActivity());

        // Listing KannadaIME as enabled is the change the service waits for; the loop then polls
        // every 100 ms for up to 50 tries, five seconds, until the clicked screen is finishing.
        shadowOf(waiting.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(List.of(
                new InputMethodInfo(waiting.getPackageName(), KannadaIME.class.getName(), "Kannada", null)));
        for (int tries = 0; tries < 50 && !waiting.isFinishing(); tries++)
        {
            Thread.sleep(100);
        }
        assertEquals(MainActivity.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void showsABannerAdExceptInFourApps()
    {
        KeyboardHost host = new KeyboardHost("com.example.notes");
        View adStrip = host.inputView.findViewById(R.id.topadscont);
        ViewGroup container = host.inputView.findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, adStrip.getVisibility());
        assertTrue(container.getChildAt(0) instanceof AdView);
        // Exactly one load is expected, and its unit and size must match the string resource and
        // AdSizeProvider's result for the service's screen.
        assertEquals(List.of("loadAd unit=" + host.ime.getString(R.string.admob_id) + " size="
                + new AdSizeProvider(host.ime).getAdSize() + " testDevices=[B3EEABB8EE11C2BE770B684D95219ECB]"), logs("Ads"));

        // Restarting input for this package hides the strip without another load, so the log still
        // holds only the first line.
        host.editorInfo.packageName = "com.android.chrome";
        host.ime.onStartInputView(host.editorInfo, false);
        assertEquals(View.GONE, adStrip.getVisibility());
        assertEquals(1, logs("Ads").size());
        // Back in the first package the container still has one child, so a restart does not add a
        // second banner.
        host.editorInfo.packageName = "com.example.notes";
        host.ime.onStartInputView(host.editorInfo, false);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void everyTenthStartOpensAFullScreenAd()
    {
        KeyboardHost host = new KeyboardHost("com.example.notes");
        // The constructor's start is 1, this call is 2, and the loop adds starts 3 to 10, none of
        // which opens an activity; the next start, the 11th, opens AdsActivity.
        host.ime.onStartInputView(host.editorInfo, true);
        for (int start = 2; start < 10; start++)
        {
            host.ime.onStartInputView(host.editorInfo, false);
        }
        assertNull(application.getNextStartedActivity());
        host.ime.onStartInputView(host.editorInfo, false);
        Intent ad = application.getNextStartedActivity();
        assertEquals(AdsActivity.class.getName(), ad.getComponent().getClassName());
        // NEW_TASK is needed because an input method service, not an activity, starts it.
        assertTrue((ad.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        AdsActivity shown = Robolectric.buildActivity(AdsActivity.class, ad).setup().get();
        assertTrue(((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0) instanceof AdView);
        assertEquals("eleven banners and the full-screen ad", 12, logs("Ads").size());
    }

    @Test
    public void logsEachShowOfTheKeyboard()
    {
        KeyboardHost host = new KeyboardHost("com.example.notes");
        host.ime.onStartInputView(host.editorInfo, true);
        // The value counts the shows: the constructor's start logs 1 and this restart logs 2, so
        // restarts count too.
        assertEquals(List.of("Show_Keyboard Bundle[{value=1}]", "Show_Keyboard Bundle[{value=2}]"), logs("FirebaseAnalytics"));
    }

    private static List<String> logs(String tag)
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            messages.add(item.msg);
        }
        return messages;
    }
}
