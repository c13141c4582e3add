/*
 * Runs the keyboard against a local transliteration HTTP server, started on a free port before
 * each test and stopped after, and checks the editor text, the suggestion strip and the saved
 * words. A space after an English word sends it for lookup. useServer makes that lookup run
 * inline, except where a test installs its own executor.
 */
package com.lantavel.banglakeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.kannadatyping.wallpapers.keyboard.R;
import com.lantavel.banglakeyboard.database.KeyboardDatabaseHelper;
import com.lantavel.banglakeyboard.ime.KannadaIME;
import com.sun.net.httpserver.HttpServer;

import inputtools.TransliterationServer;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TransliterationTest
{
    private HttpServer server;
    private KeyboardHost host;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system choose; useServer writes the real port into the keyboard's
        // settings.
        server = TransliterationServer.start(0);
        host = new KeyboardHost("com.example.notes");
        host.useServer(server);
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    @Test
    public void transliteratesOnline()
    {
        // The space swaps the word for the first candidate and keeps the space, lists every
        // candidate in the strip, and saves them as one comma-separated description.
        host.type("namaskara ");
        assertEquals("ನಮಸ್ಕರ ", host.text());
        assertEquals(List.of("ನಮಸ್ಕರ", "ನಮಸ್ಕರಾ"), host.suggestions());
        assertEquals("ನಮಸ್ಕರ,ನಮಸ್ಕರಾ", new KeyboardDatabaseHelper(host.ime).findMeaning("namaskara"));

        host.type("bharata ");
        assertEquals("ನಮಸ್ಕರ ಭರತ ", host.text());
        host.type("namaskara ");
        assertEquals(List.of("ನಮಸ್ಕರ", "ನಮಸ್ಕರಾ"), host.suggestions());
    }

    @Test
    public void transliteratesOfflineFromSavedWords()
    {
        host.type("namaskara ");
        KeyboardHost offline = new KeyboardHost("com.example.notes");
        // A second host with no active network must use what the first one saved, since both open
        // the same database file.
        shadowOf((ConnectivityManager) offline.ime.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        offline.type("namaskara ");
        assertEquals("ನಮಸ್ಕರ ", offline.text());
        assertEquals(List.of("ನಮಸ್ಕರ", "ನಮಸ್ಕರಾ"), offline.suggestions());
        // "hello" was never saved, so offline it stays in English.
        offline.type("hello namaskara ");
        assertEquals("ನಮಸ್ಕರ hello ನಮಸ್ಕರ ", offline.text());
    }

    @Test
    public void keepsTheTextThatTheEditorHeld()
    {
        host.editor.setText("Hi ");
        host.editor.setSelection(3);
        // Restarting input after the text is set must keep the editor's "Hi " and type after it.
        host.ime.onStartInputView(host.editorInfo, false);
        host.type("namaskara ");
        assertEquals("Hi ನಮಸ್ಕರ ", host.text());
    }

    @Test
    public void keepsTheWordWhenTheLookupFails()
    {
        // Pointing the server setting at /none makes the lookup fail, and the English word must
        // stay as typed.
        host.ime.getSharedPreferences(KannadaIME.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(KannadaIME.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/none").commit();
        host.type("namaskara ");
        assertEquals("namaskara ", host.text());
    }

    @Test
    public void keysTypedDuringALookupComeAfterItsWord() throws Exception
    {
        CountDownLatch typed = new CountDownLatch(1);
        Thread[] lookup = new Thread[1];
        // The lookup runs on its own thread, which waits until "k" is typed (or a second has gone by).
        ShadowPausedAsyncTask.overrideExecutor(task -> (lookup[0] = new Thread(() -> {
            try
            {
                typed.await(1, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            task.run();
        })).start());
        // The space starts the lookup and k is typed while it waits; once the thread ends and the
        // main looper runs, the replacement must land before k.
        host.type("namaskara k");
        typed.countDown();
        lookup[0].join();
        host.idle();
        assertEquals("ನಮಸ್ಕರ k", host.text());
    }

    @Test
    public void picksASuggestion()
    {
        host.type("namaskara ");
        // Tapping the second candidate inserts it with a space and empties the strip.
        tap(1);
        assertEquals("ನಮಸ್ಕರ ನಮಸ್ಕರಾ ", host.text());
        assertEquals(List.of(), host.suggestions());
    }

    @Test
    public void spaceWithoutAnEnglishWordIsJustASpace()
    {
        // -3 shows the Kannada layout, where a space after ಕ, or after deleting that space, adds
        // only a space; -2 shows symbols, where 12 gets no lookup.
        host.press(-3);
        host.type("ಕ ");
        host.press(Keyboard.KEYCODE_DELETE);
        host.press(' ');
        assertEquals("ಕ ", host.text());
        host.press(-99);
        host.type("namaskara ");
        host.press(-2);
        host.type("12 ");
        assertEquals("ಕ ನಮಸ್ಕರ 12 ", host.text());
    }

    /** A finger's tap on the suggestion at this position. */
    private void tap(int position)
    {
        RecyclerView strip = host.inputView.findViewById(R.id.recycler);
        View item = strip.getChildAt(position);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        // The down and up come 50 ms apart at the row's centre, well inside the long-press
        // timeout, so a gesture detector sees a tap.
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // idle runs the posted work and lays the view out again, so suggestions reads the new
        // children.
        host.idle();
    }
}
