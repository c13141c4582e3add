package com.lantavel.banglakeyboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kannadatyping.wallpapers.keyboard.R;
import com.lantavel.banglakeyboard.ime.KannadaIME;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Android's part, as the system does it: an editor in another app's window whose InputConnection is
 * handed to the keyboard through its InputMethod interface, then the keyboard's view is created and
 * started, and each key goes to {@code onKey}.
 */
public class KeyboardHost
{
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
    public final EditText editor = new EditText(activity);
    public final EditorInfo editorInfo = new EditorInfo();
    public final KannadaIME ime = Robolectric.setupService(KannadaIME.class);
    public final View inputView;

    public KeyboardHost(String packageName)
    {
        activity.setContentView(editor);
        editor.requestFocus();
        editorInfo.packageName = packageName;
        ime.onCreateInputMethodInterface().startInput(editor.onCreateInputConnection(editorInfo), editorInfo);
        inputView = ime.onCreateInputView();
        ime.onStartInputView(editorInfo, false);
        layOut();
    }

    /** Points the keyboard at the transliteration server on this machine; its lookups run inline. */
    public void useServer(HttpServer server)
    {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ime.getSharedPreferences(KannadaIME.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(KannadaIME.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    /** Presses the key with this code, which the keyboard on screen must have. */
    public void press(int code)
    {
        boolean onKeyboard = false;
        for (Keyboard.Key key : KannadaIME.keyboardView.getKeyboard().getKeys())
        {
            onKeyboard |= key.codes[0] == code;
        }
        assertTrue("no key " + code + " on this keyboard", onKeyboard);
        ime.onKey(code, new int[] {code});
        idle();
    }

    /** Types the keys; a capital letter with shift. */
    public void type(String keys)
    {
        for (char key : keys.toCharArray())
        {
            if (Character.isUpperCase(key))
            {
                press(Keyboard.KEYCODE_SHIFT);
                press(Character.toLowerCase(key));
                press(Keyboard.KEYCODE_SHIFT);
            }
            else
            {
                press(key);
            }
        }
    }

    public String text()
    {
        return editor.getText().toString();
    }

    /** The words that the suggestion strip shows. */
    public List<String> suggestions()
    {
        RecyclerView strip = inputView.findViewById(R.id.recycler);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++)
        {
            words.add(((TextView) strip.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        return words;
    }

    /** Runs what waits on the main thread, then lays the keyboard out as its window would. */
    public void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
        layOut();
    }

    private void layOut()
    {
        inputView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        inputView.layout(0, 0, 1080, inputView.getMeasuredHeight());
    }
}
