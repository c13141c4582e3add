/*
 * Drives KannadaIME through a KeyboardHost, pressing key codes and checking the editor text, the
 * current word and the layout on screen. A layout is identified by the list of its keys' first
 * codes, inflated afresh from its XML, so layouts with identical codes would pass for each other.
 */
package com.lantavel.banglakeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kannadatyping.wallpapers.keyboard.R;
import com.lantavel.banglakeyboard.ime.KannadaIME;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest
{
    /**
     * JUnit builds a new instance for each test, so each test gets its own host and editor.
     */
    private final KeyboardHost host = new KeyboardHost("com.example.notes");

    @Test
    public void showsTheKeyboard()
    {
        // A second input view made here starts on urdu_layout with a horizontal strip;
        // onStartInputView then shows qwerty, with no key previews and the gray background.
        LinearLayout created = (LinearLayout) host.ime.onCreateInputView();
        KeyboardView keyboardView = created.findViewById(R.id.keyboard);
        RecyclerView strip = created.findViewById(R.id.recycler);
        assertEquals(codes(R.xml.urdu_layout), codes(keyboardView.getKeyboard()));
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) strip.getLayoutManager()).getOrientation());

        host.ime.onStartInputView(host.editorInfo, false);
        assertShows(R.xml.qwerty);
        assertFalse(keyboardView.isPreviewEnabled());
        assertEquals(host.ime.getColor(R.color.gray), ((ColorDrawable) keyboardView.getBackground()).getColor());
    }

    @Test
    public void typesLettersAndKeepsTheWord()
    {
        host.type("hi");
        // -1 toggles shift, so the 'm' typed between the two presses comes out as 'M'. -3 shows
        // the Kannada layout, and the word keeps growing across that switch and across -99.
        host.press(-1);
        host.type("m");
        host.press(-1);
        host.press(-3);
        host.press('ಕ');
        assertEquals("hiMಕ", host.text());
        host.press(-99);
        assertEquals("hiMಕ", host.ime.currentWord);
    }

    @Test
    public void deletesOneCharacter()
    {
        host.type("ab");
        // Delete trims both the editor and the current word; the shift press after it leaves the
        // word as "a".
        host.press(Keyboard.KEYCODE_DELETE);
        assertEquals("a", host.text());
        host.press(-1);
        assertEquals("a", host.ime.currentWord);
    }

    @Test
    public void enterSendsTheEnterKey()
    {
        List<String> keys = new ArrayList<>();
        host.editor.setOnKeyListener((view, keyCode, event) -> keys.add(keyCode + "/" + event.getAction()));
        // 10 is the newline character and -4 the platform's done code; each must reach the editor
        // as an Enter down (action 0) and up (action 1), while the -3 between them sends no key.
        host.press(10);
        host.press(-3);
        host.press(-4);
        String enter = String.valueOf(KeyEvent.KEYCODE_ENTER);
        assertEquals(List.of(enter + "/0", enter + "/1", enter + "/0", enter + "/1"), keys);
    }

    @Test
    public void switchesKeyboardsByKeys()
    {
        // Each pair is a key code and the layout expected after it. -919 goes from the shifted
        // Kannada layout back to qwerty, and -84 enters translationoff, where -744 toggles
        // translationoffshift.
        int[][] steps = {{-94, R.xml.smallalphabets}, {-94, R.xml.qwerty}, {-2, R.xml.symbols},
                {-97, R.xml.symbols_shift}, {-97, R.xml.symbols}, {-10, R.xml.smallalphabets}, {-3, R.xml.urdu_layout},
                {-98, R.xml.shift_urdu_layout}, {-98, R.xml.urdu_layout}, {-2, R.xml.symbols}, {-3, R.xml.urdu_layout},
                {-99, R.xml.qwerty}, {-2, R.xml.symbols}, {-97, R.xml.symbols_shift}, {-99, R.xml.qwerty},
                {-3, R.xml.urdu_layout}, {-98, R.xml.shift_urdu_layout}, {-919, R.xml.qwerty},
                {-84, R.xml.translationoff}, {-744, R.xml.translationoffshift}, {-744, R.xml.translationoff}};
        for (int[] step : steps)
        {
            host.press(step[0]);
            assertShows(step[1]);
        }
        // After translationoff the suggestion strip is hidden; -81 returns to qwerty and shows the
        // strip again.
        View strip = host.inputView.findViewById(R.id.recycler);
        assertEquals(View.GONE, strip.getVisibility());
        host.press(-81);
        assertShows(R.xml.qwerty);
        assertEquals(View.VISIBLE, strip.getVisibility());

        host.press(-1);
        assertTrue(KannadaIME.keyboardView.getKeyboard().isShifted());
        host.press(-1);
        assertFalse(KannadaIME.keyboardView.getKeyboard().isShifted());
    }

    private void assertShows(int keyboard)
    {
        assertEquals(codes(keyboard), codes(KannadaIME.keyboardView.getKeyboard()));
    }

    private List<Integer> codes(int keyboard)
    {
        return codes(new Keyboard(host.ime, keyboard));
    }

    private static List<Integer> codes(Keyboard keyboard)
    {
        List<Integer> codes = new ArrayList<>();
        for (Keyboard.Key key : keyboard.getKeys())
        {
            codes.add(key.codes[0]);
        }
        return codes;
    }
}
