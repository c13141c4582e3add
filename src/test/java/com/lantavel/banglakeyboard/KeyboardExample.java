package com.lantavel.banglakeyboard;

import android.widget.TextView;

import com.kannadatyping.wallpapers.keyboard.R;
import com.sun.net.httpserver.HttpServer;

import inputtools.TransliterationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the launcher screen, then the keyboard in an editor, typing the English words of
 * the system property "words" (capitals with shift), each followed by a space. Run it with
 * mvn -q test -Dtest=KeyboardExample -Dwords="namaskAra bhArata"
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardExample
{
    @Test
    public void run() throws Exception
    {
        HttpServer server = TransliterationServer.start(0);

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Launcher screen: " + ((TextView) launcher.findViewById(R.id.enable)).getText());

        KeyboardHost host = new KeyboardHost("com.example.notes");
        host.useServer(server);
        for (String word : System.getProperty("words", "namaskAra bhArata").trim().split("\\s+"))
        {
            host.type(word + " ");
            System.out.println("typed " + word + ": editor [" + host.text() + "], suggestions " + host.suggestions());
        }
        server.stop(0);
    }
}
