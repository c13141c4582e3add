/*
 * Implements an input method that shows switchable key layouts above a horizontal suggestion strip
 * and an ad area, and commits typed keys to the focused editor. onKey receives every key press.
 * Latin characters are committed at once and collected in composingText. A space hands the
 * collected word to typeCharacter, which looks it up in a local word store when offline, or, when
 * online on a Latin layout, fetches transliteration candidates through TransliterateTask,
 * parseSuggestions and downloadResponse. The chosen candidate replaces the typed word: the text
 * before the cursor is rewritten from editorText, a mirror of the editor's text, and the commit
 * paths then resync it together with cursorPosition and editorLength. onCreateInputView must run
 * before onStartInputView and onKey, since it creates the builders, layouts and views they use.
 */
package com.lantavel.banglakeyboard.ime;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kannadatyping.wallpapers.keyboard.R;
import com.lantavel.banglakeyboard.AdsActivity;
import com.lantavel.banglakeyboard.RecyclerItemClickListener;
import com.lantavel.banglakeyboard.adapter.WordListAdapter;
import com.lantavel.banglakeyboard.ads.AdSizeProvider;
import com.lantavel.banglakeyboard.analytics.AnalyticsHelper;
import com.lantavel.banglakeyboard.database.KeyboardDatabaseHelper;
import com.lantavel.banglakeyboard.database.SaveData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class KannadaIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener
{
    /** The app's settings, and the one that holds the transliteration server's address. */
    public static final String SETTINGS = "settings";
    /**
     * Key under which typeCharacter reads the base address for transliteration requests; when it
     * is unset, the hard-coded default is used and the request path is appended to it.
     */
    public static final String SERVER_SETTING = "transliteration_server";
    /**
     * Static, so it holds the view from the most recent onCreateInputView; its current keyboard
     * decides which branch onKey and typeCharacter take.
     */
    public static KeyboardView keyboardView;
    ExtractedText extractedText;
    /**
     * Absolute cursor offset in the editor, computed as startOffset plus selectionStart of the
     * extracted text; e.g. an extract starting at 0 with a selection start of 9 gives 9.
     */
    public int cursorPosition;
    public InputConnection inputConnection;
    /**
     * Flipped by the shift key; while true, letters from onKey's default branch are upper-cased on
     * any layout, though only qwertyKeyboard is drawn as shifted.
     */
    private boolean shifted = false;
    private FrameLayout topAdContainer;
    private Keyboard translationOffShiftKeyboard;
    private Keyboard shiftKannadaKeyboard;
    private Keyboard smallAlphabetsKeyboard;
    private Keyboard translationOffKeyboard;
    private Keyboard kannadaKeyboard;
    private Keyboard qwertyKeyboard;
    private Keyboard shiftSymbolsKeyboard;
    private Keyboard symbolsKeyboard;
    /**
     * Characters typed through onKey's default branch since the last space; onKey copies it to
     * currentWord before handling each key, and typeCharacter empties it.
     */
    StringBuilder composingText;
    /**
     * Mirror of the editor's text, refilled from the editor after each commit or delete; the
     * commit paths rebuild the text before the cursor from it.
     */
    StringBuilder editorText;
    public String currentWord;
    public ArrayList<SaveData> storedWords;
    private RecyclerView suggestionView;
    private WordListAdapter suggestionAdapter;
    public String[] suggestions;
    /**
     * First candidate from the last parsed response; onPostExecute resets it to empty, so a stale
     * value cannot pass the emptiness check of the next lookup.
     */
    public String firstCandidate;
    /**
     * Length of editorText at the last sync; it is compared with cursorPosition to tell whether
     * the cursor sits before the end of the mirrored text.
     */
    public int editorLength;

    public LinearLayout keyboardLayout;
    /**
     * Filled by parseSuggestions with the typed word and its comma-joined candidates; each
     * transliteration task creates a fresh one.
     */
    public SaveData pendingItem;

    /**
     * Finishes the word in currentWord when a space is typed. A non-empty word that isIndicText
     * rejects goes to the local store when offline, or to the transliteration task when online on
     * qwertyKeyboard or smallAlphabetsKeyboard; those paths commit their own text and return.
     * Every other case commits the character itself.
     */
    private void typeCharacter(char characterToWrite) {
        // Emptied first, so the next word starts fresh whichever branch follows.
        composingText.delete(0, composingText.length());

        try
        {
            // isIndicText runs before the null check, so a null currentWord throws here and
            // reaches the catch below without committing anything.
            if (isIndicText(currentWord) == false && currentWord != null && currentWord.length() > 0)
            {

                if (isConnected() == false)
                {
                    // Offline path: a word already in the store is replaced by the first
                    // comma-separated entry of its stored meaning, and every entry joins the
                    // suggestion list; a word not in the store falls through, and only the
                    // character is committed.
                    KeyboardDatabaseHelper keyboardDatabaseHelper = new KeyboardDatabaseHelper(this);
                    if (keyboardDatabaseHelper.hasWord(currentWord))
                    {
                        String result = keyboardDatabaseHelper.findMeaning(currentWord);
                        String word = "";

                        // Each pass splits the same string and rebuilds the same list, so the
                        // result equals a single split; e.g. the meaning "a,b,c" commits "a" and
                        // lists a, b and c. An empty meaning skips the loop, leaving word empty.
                        for (int i = 0; i < result.length(); i++)
                        {
                            String[] words = result.split(",");
                            word = words[0];
                            suggestionItems = new ArrayList<SaveData>();
                            for (String string : words)
                            {
                                SaveData item = new SaveData();
                                item.setDescription(string);
                                suggestionItems.add(item);
                            }
                        }
                        commitWord(word);
                        suggestionAdapter = new WordListAdapter(this, suggestionItems);
                        suggestionView.setAdapter(suggestionAdapter);
                        suggestionAdapter.notifyDataSetChanged();

                        return;
                    }
                }
                else
                {
                    // Only the two Latin layouts transliterate; online on any other layout,
                    // control falls through and the character is committed.
                    if (keyboardView.getKeyboard() == qwertyKeyboard || keyboardView.getKeyboard() == smallAlphabetsKeyboard)
                    {
                        currentWord = currentWord.trim();

                        // The word is URL-encoded so that spaces and symbols survive in the query.
                        String url = getSharedPreferences(SETTINGS, MODE_PRIVATE).getString(SERVER_SETTING, "https://www.google.com") + "/inputtools/request?ime=transliteration%5Fen%5Fkn&text=" + URLEncoder.encode(currentWord, "UTF-8") + "&num=5&cp=0&cs=0&ie=utf-8&oe=utf-8&nocache=1355671585459";

                        // get() blocks this thread until doInBackground returns, so the rewrite is
                        // finished before onKey continues; the space itself is committed by the
                        // task, not here.
                        new TransliterateTask().execute(url).get();

                        return;
                    }

                }

            }
            else {
                // Text that isIndicText accepts, and an empty word, is committed exactly as typed.
                editorText.append(currentWord).append(characterToWrite);

                inputConnection.commitText(String.valueOf(characterToWrite), 1);
                return;
            }


            if (Character.isLetter(characterToWrite) && shifted) {
                characterToWrite = Character.toUpperCase(characterToWrite);
            }

            editorText.append(currentWord).append(characterToWrite);
            inputConnection.commitText(String.valueOf(characterToWrite), 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Fetches and applies candidates for currentWord from the URL passed to execute:
     * doInBackground parses and rewrites the editor, and onPostExecute then installs the
     * suggestion list on the main thread.
     */
    public class TransliterateTask extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... params)
        {

            try
            {
                pendingItem = new SaveData();
                parseSuggestions(params[0]);

                // No candidate: the typed Latin word stays, a space is committed after it, and the
                // suggestion list is emptied.
                if (firstCandidate == null || firstCandidate.isEmpty())
                {
                    Log.e("Transliterate", "No transliteration of " + currentWord);
                    suggestionItems = new ArrayList<SaveData>();
                    editorText.append(currentWord).append(" ");
                    inputConnection.commitText(" ", 1);
                    return null;
                }

                // Measured before any deletion: up to 1024 characters before the cursor, all of
                // which are later removed and replaced by editorText.
                int start = inputConnection.getTextBeforeCursor(1024, 0).length();

                // Removes the typed Latin word. parseSuggestions empties currentWord after saving
                // a new entry; in that case nothing is removed here, and the later deletion of
                // start characters removes it instead.
                inputConnection.deleteSurroundingText(currentWord.length(), 0);

                int firstWordLength = firstCandidate.length();


                inputConnection = getCurrentInputConnection();

                // Cursor before the mirrored end: the candidate is spliced into editorText at
                // cursorPosition minus the candidate's length, the text after the cursor is
                // removed, and the whole rebuilt string is committed with a cursor position of 0,
                // which puts the cursor at the start of the committed text. A negative offset
                // makes insert throw, which ends in the catch.
                if (editorLength > cursorPosition)
                {
                    inputConnection.deleteSurroundingText(start, 0);

                    Log.i("Committed", "Before insertion " + editorText.toString());

                    editorText.insert(cursorPosition - firstWordLength, firstCandidate + " ");

                    Log.i("Committed", "After Committed text " + editorText.toString());

                    CharSequence output = editorText.toString();

                    ExtractedText editorWhole = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
                    String text = editorWhole.text.toString();

                    CharSequence rightBuffer = inputConnection.getTextAfterCursor(text.length(), 0);

                    inputConnection.deleteSurroundingText(0, rightBuffer.length());

                    inputConnection.commitText(output, 0);

                }
                else
                {
                    // Cursor at or past the mirrored end. For example, with the editor holding
                    // "hello nam", editorText "hello ", cursor 9 and editorLength 6, start is 9;
                    // "nam" and then the rest before the cursor are removed, and "hello " plus the
                    // candidate and a space is committed.
                    inputConnection.deleteSurroundingText(start, 0);

                    editorText.append(firstCandidate + " ");

                    CharSequence commit = editorText.toString();

                    inputConnection.commitText(commit, 1);

                }

                // Resyncs the mirror, cursorPosition and editorLength from the editor, so the next
                // commit compares against what was actually written.
                editorText.delete(0, editorText.length());

                extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);

                String fromEditor = extractedText.text.toString();

                editorText.append(fromEditor);

                cursorPosition = extractedText.startOffset + extractedText.selectionStart;
                editorLength = editorText.length();

                Log.i("updated-Strings", "Cursor position " + String.valueOf(cursorPosition));

                Log.i("updated-Strings", "Builder Length " + editorLength);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread once the blocked onKey has returned. It shows the list built
            // by parseSuggestions, or the empty one from the no-candidate branch, and reads stored
            // entries for currentWord, which parseSuggestions may already have emptied.
            super.onPostExecute(result);

            suggestionAdapter = new WordListAdapter(KannadaIME.this, suggestionItems);
            suggestionView.setAdapter(suggestionAdapter);


            KeyboardDatabaseHelper keyboardDatabaseHelper = new KeyboardDatabaseHelper(KannadaIME.this);

            storedWords = keyboardDatabaseHelper.findEntries(currentWord);


            firstCandidate = "";

        }

    }


    private void sendKeyCode(int keyCode) {
        // Sends a down event and then an up event, so the editor sees one complete key press.
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(
                KeyEvent.ACTION_DOWN, keyCode));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(
                KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Counts input-view starts that are not restarts; on reaching 10 it resets to 0 and
     * AdsActivity is opened. onCreateInputView also resets it.
     */
    private int adCounter = 0;

    /**
     * Hides the top ad container for the four listed host packages, and for any other non-empty
     * package name shows it and loads a fresh ad; an empty name leaves visibility unchanged.
     */
    private void updateAdVisibility()
    {
        String packageName = getCurrentInputEditorInfo().packageName;

        if (!packageName.isEmpty())
        {

            switch (packageName)
            {
                case "com.google.android.gm":
                case "com.android.chrome":
                case "com.google.android.youtube":
                case "com.android.vending":
                    topAdContainer.setVisibility(View.GONE);
                    break;
                default: {
                    topAdContainer.setVisibility(View.VISIBLE);
                    loadAd();
                }
            }

        }

    }

    /**
     * Returns when there is no active network. Otherwise a new AdView replaces whatever
     * ad_view_container held, and its unit id and size are both set before loadAd, as the ads
     * library requires.
     */
    private void loadAd()
    {

        if (hasNetworkInfo() == false) return;

        AdSizeProvider adSizeProvider = new AdSizeProvider(this);
        FrameLayout frameLayout = keyboardLayout.findViewById(R.id.ad_view_container);

        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.admob_id));
        frameLayout.removeAllViews();
        frameLayout.addView(mAdView);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        AdRequest request = adRequestBuilder.build();
        mAdView.setAdSize(adSizeProvider.getAdSize());

        mAdView.loadAd(request);

    }

    private boolean hasNetworkInfo() {
        // Only checks that an active network exists, unlike isConnected, which also requires that
        // network to be connected and available.
        return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    @Override
    public boolean isFullscreenMode() {
        return super.isFullscreenMode();
    }

    @Override
    public View onCreateInputView()
    {
        // The keyboards and builders are created before the views, because onStartInputView and
        // onKey use all of them.
        loadKeyboards();

        adCounter = 0;

        composingText = new StringBuilder();
        editorText = new StringBuilder();

        keyboardLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.keyboard, null);
        keyboardView = keyboardLayout.findViewById(R.id.keyboard);

        // Starts on kannadaKeyboard; onStartInputView then switches to qwertyKeyboard.
        keyboardView.setKeyboard(kannadaKeyboard);

        keyboardView.setOnKeyboardActionListener(this);

        suggestionView = keyboardLayout.findViewById(R.id.recycler);

        suggestionView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

        return keyboardLayout;
    }

    private void loadKeyboards() {

        // Each layout is a new instance; onKey's layout toggles compare against these fields, so
        // they must be set before any layout is shown.
        qwertyKeyboard = new Keyboard(this, R.xml.qwerty);
        kannadaKeyboard = new Keyboard(this, R.xml.urdu_layout);
        shiftKannadaKeyboard = new Keyboard(this, R.xml.shift_urdu_layout);
        symbolsKeyboard = new Keyboard(this, R.xml.symbols);
        shiftSymbolsKeyboard = new Keyboard(this, R.xml.symbols_shift);
        new Keyboard(this, R.xml.urdu_symbols);
        translationOffShiftKeyboard = new Keyboard(this, R.xml.translationoffshift);
        new Keyboard(this, R.xml.speakout);
        smallAlphabetsKeyboard = new Keyboard(this, R.xml.smallalphabets);
        translationOffKeyboard = new Keyboard(this, R.xml.translationoff);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        char characterToType = (char) primaryCode;

        inputConnection = getCurrentInputConnection();

        Log.i("positionsxx", "Old Cursor position " + String.valueOf(cursorPosition));

        Log.i("positionsxx", "New Cursor position " + String.valueOf(cursorPosition));

        // Refreshed on every key, so cursorPosition also reflects taps and edits made outside this
        // keyboard.
        extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);

        String stringExtractedText = extractedText.text.toString();

        // An empty editor clears the mirror, so a later word commit does not recommit stale text.
        if (stringExtractedText.length() == 0)
            editorText.delete(0, editorText.length());

        cursorPosition = extractedText.startOffset + extractedText.selectionStart;

        Log.i("postionupdated", String.valueOf(cursorPosition));

        // Snapshot of the pending Latin word, taken before the switch; the space branch passes it
        // to typeCharacter through this field.
        currentWord = composingText.toString();


        switch (primaryCode)
        {

            case -97:
                // Toggles between the shifted and plain symbol layouts; from any other layout it
                // goes to the shifted one.
                if (!keyboardView.getKeyboard().equals(shiftSymbolsKeyboard))
                {
                    keyboardView.setKeyboard(shiftSymbolsKeyboard);
                }
                else
                {
                    keyboardView.setKeyboard(symbolsKeyboard);
                }
                break;

            case -919:
            case -99:

                keyboardView.setBackgroundResource(R.color.gray);

                keyboardView.setKeyboard(qwertyKeyboard);

                break;

            // Switches to translationOffKeyboard and hides the strip; the -81 key restores
            // qwertyKeyboard and the strip.
            case -84:

                keyboardView.setKeyboard(translationOffKeyboard);

                suggestionView.setVisibility(View.GONE);

                break;

            case -81:

                keyboardView.setKeyboard(qwertyKeyboard);

                suggestionView.setVisibility(View.VISIBLE);

                break;

            case -98:

                if (!keyboardView.getKeyboard().equals(shiftKannadaKeyboard))
                    keyboardView.setKeyboard(shiftKannadaKeyboard);
                else
                    keyboardView.setKeyboard(kannadaKeyboard);

                break;

            case Keyboard.KEYCODE_DELETE: {

                // Deletes one character before the cursor and the last character of composingText,
                // so a later space transliterates the shortened word; e.g. "namm" becomes "nam".
                // Clearing wordCommitted lets the next space commit again.
                wordCommitted = false;

                inputConnection.deleteSurroundingText(1, 0);


                if (composingText.length() > 0)
                {
                    String s = composingText.toString().substring(0, composingText.length() - 1);

                    composingText.delete(0, composingText.length());
                    composingText.append(s);
                }
                else
                    composingText.delete(0, composingText.length());


                if (editorText.length() > 0)
                {
                    String s = editorText.toString().substring(0, editorText.length() - 1);

                    editorText.delete(0, editorText.length());
                    editorText.append(s);

                    if (editorText.length() != 0)
                        editorText.setLength(editorText.length() - 1);
                }
                else
                    editorText.delete(0, editorText.length());


                // The mirror is then overwritten with the editor's text, so after a delete it
                // matches the editor whatever the trimming above did.
                extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);

                String fromEditor = extractedText.text.toString();

                editorText.delete(0, editorText.length());
                editorText.append(fromEditor);

                cursorPosition = extractedText.startOffset + extractedText.selectionStart;
                editorLength = editorText.length();

                Log.i("++++", "Input " + composingText.toString());

                Log.i("++++", "Output " + editorText.toString());


                break;

            }
            case -94:

                // Toggles between qwertyKeyboard and smallAlphabetsKeyboard; from any other layout
                // it goes to qwertyKeyboard.
                if (keyboardView.getKeyboard() != qwertyKeyboard)
                {
                    keyboardView.setKeyboard(qwertyKeyboard);
                }
                else
                {
                    keyboardView.setKeyboard(smallAlphabetsKeyboard);
                }

                break;

            case Keyboard.KEYCODE_DONE:

                // Records the line break in the mirror before sending Enter; key code 10 below
                // sends Enter without touching the mirror.
                editorText.append(System.getProperty("line.separator"));
                sendKeyCode(KeyEvent.KEYCODE_ENTER);

                break;

            case -3:

                keyboardView.setKeyboard(kannadaKeyboard);
                break;

            case Keyboard.KEYCODE_MODE_CHANGE:
                keyboardView.setBackgroundResource(R.color.gray);

                keyboardView.setKeyboard(symbolsKeyboard);
                break;

            case 10:
                sendKeyCode(KeyEvent.KEYCODE_ENTER);
                break;

            case -10:
                keyboardView.setBackgroundResource(R.color.gray);

                keyboardView.setKeyboard(smallAlphabetsKeyboard);

                break;

            case -744:

                if (keyboardView.getKeyboard() == translationOffKeyboard)
                    keyboardView.setKeyboard(translationOffShiftKeyboard);
                else
                    keyboardView.setKeyboard(translationOffKeyboard);

                break;

            case 32:

                // A space runs typeCharacter only once per word: wordCommitted stays true until a
                // character or a delete clears it, so a second space in a row does nothing.
                if (!wordCommitted)
                {
                    typeCharacter(characterToType);

                    wordCommitted = true;
                }

                break;

            case Keyboard.KEYCODE_SHIFT:
                shifted = !shifted;
                // Only qwertyKeyboard is marked as shifted, but the flag upper-cases letters typed
                // on any layout.
                qwertyKeyboard.setShifted(shifted);
                keyboardView.invalidateAllKeys();
                break;

            default:

                // Every other code is treated as a character: it is committed at once and added to
                // composingText. editorText is not updated here; it is resynced on the next commit
                // or delete.
                wordCommitted = false;


                if (Character.isLetter(characterToType) && shifted)
                {
                    characterToType = Character.toUpperCase(characterToType);
                }


                inputConnection.commitText(String.valueOf(characterToType), 1);

                composingText.append(String.valueOf(characterToType));

                break;

        }


        // The old listener is removed before the new one is added, so a single listener stays
        // attached however many keys are pressed.
        suggestionView.removeOnItemTouchListener(suggestionClickListener);
        suggestionView.addOnItemTouchListener(suggestionClickListener = new RecyclerItemClickListener(this, suggestionView,
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position)
                    {
                        String text = ((TextView) suggestionView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv)).getText().toString();


                        // Online, commitSelectedWord inserts the word without removing currentWord
                        // first; offline, commitWord first deletes currentWord's length before the
                        // cursor.
                        if (isConnected())
                        {
                            commitSelectedWord(text);
                        }
                        else
                            commitWord(text);


                        suggestionItems.clear();

                        suggestionAdapter.notifyDataSetChanged();


                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }

                }));


    }

    private RecyclerItemClickListener suggestionClickListener;

    /**
     * Static; becomes true once a space has committed a word, so further spaces are ignored until
     * onKey's default or delete branch clears it.
     */
    public static boolean wordCommitted;

    /**
     * Replaces the word before the cursor with selectedWord and a space, in the same way as
     * TransliterateTask: it refreshes cursorPosition and editorLength, deletes currentWord's
     * length, rewrites the text before the cursor from editorText, and resyncs the mirror. It
     * relies on onKey having set inputConnection and currentWord.
     */
    public void commitWord(String selectedWord)
    {
        extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);

        cursorPosition = extractedText.startOffset + extractedText.selectionStart;

        editorLength = editorText.length();

        // Measured before the deletions, so it counts the whole text before the cursor, including
        // the word being replaced.
        int start = inputConnection.getTextBeforeCursor(1024, 0).length();

        inputConnection.deleteSurroundingText(currentWord.length(), 0);

        int firstWordLength = selectedWord.length();

        inputConnection = getCurrentInputConnection();

        if (editorLength > cursorPosition)
        {
            inputConnection.deleteSurroundingText(start, 0);

            Log.i("Committed", "Before insertion " + editorText.toString());

            editorText.insert(cursorPosition - firstWordLength, selectedWord + " ");

            Log.i("Committed", "After Committed text " + editorText.toString());

            CharSequence output = editorText.toString();

            ExtractedText editorWhole = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
            String text = editorWhole.text.toString();

            CharSequence rightBuffer = inputConnection.getTextAfterCursor(text.length(), 0);

            inputConnection.deleteSurroundingText(0, rightBuffer.length());

            inputConnection.commitText(output, 0);

        }
        else
        {
            inputConnection.deleteSurroundingText(start, 0);

            editorText.append(selectedWord + " ");

            CharSequence commit = editorText.toString();

            inputConnection.commitText(commit, 1);

        }

        editorText.delete(0, editorText.length());

        extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);

        String fromEditor = extractedText.text.toString();

        editorText.append(fromEditor);

        cursorPosition = extractedText.startOffset + extractedText.selectionStart;
        editorLength = editorText.length();

    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    /**
     * The list shown in the strip; the offline lookup and parseSuggestions rebuild it, and it is
     * emptied when no candidate is found or a suggestion is tapped.
     */
    ArrayList<SaveData> suggestionItems;

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting)
    {
        super.onStartInputView(info, restarting);

        // Resets the pending word and reloads the mirror from the editor at each start, so commits
        // rebuild the current field's text rather than the previous field's.
        composingText.delete(0, composingText.length());
        editorText.replace(0, editorText.length(), getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text.toString());

        keyboardView.setBackgroundResource(R.color.gray);

        keyboardView.setPreviewEnabled(false);

        // Every start shows qwertyKeyboard, one of the two layouts on which typeCharacter
        // transliterates.
        keyboardView.setKeyboard(qwertyKeyboard);

        topAdContainer = keyboardLayout.findViewById(R.id.topadscont);

        updateAdVisibility();

        AnalyticsHelper analyticsHelper = new AnalyticsHelper(this);
        // showCount is incremented before logging, so the first start logs 1.
        analyticsHelper.logEvent("Show Keyboard", "" + ++showCount);

        // Restarts of the same field are not counted; every tenth fresh start opens AdsActivity
        // with FLAG_ACTIVITY_NEW_TASK, which an activity started from a service needs.
        if (restarting == false) {
            ++adCounter;

            if (adCounter == 10) {
                adCounter = 0;
                Intent adsIntent = new Intent(this, AdsActivity.class);
                adsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(adsIntent);
            }
        }

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    /**
     * Chooses between the local store and the network path, both in typeCharacter and in the click
     * handler.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * Reads the file written by downloadResponse and joins its lines without separators, so a JSON
     * body split over several lines still parses as one string.
     */
    public String readCachedResponse() {
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new FileReader(new File(getDir("filesdir", MODE_PRIVATE) + "/text.txt")));
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }

        String line = "";
        String result = "";

        try {
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private int showCount = 0;

    /**
     * Returns false only for a string made entirely of ASCII letters, entirely of digits, or of
     * exactly one listed symbol; everything else counts as true, including the empty string and
     * mixes such as "ab1".
     */
    public boolean isIndicText(String text)
    {
        if (text.matches("[a-zA-Z]+")==false && text.matches("[0-9]+")==false &&
                text.matches("[!@#$%&*()_+=|<>?{}\\[\\]~-]")==false)
            return true;
        else
            return false;
    }

    /**
     * Copies the response body into text.txt in the app's private filesdir directory in 5 KB
     * chunks, replacing any earlier file; any exception is logged and returned as false, and
     * parseSuggestions then skips parsing.
     */
    public boolean downloadResponse(String urlString) {
        try
        {
            URL url = new URL(urlString);
            URLConnection uc = url.openConnection();

            InputStream is = uc.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, 5 * 1024);

            File file = new File(getDir("filesdir", MODE_PRIVATE) + "/text.txt");

            if (file.exists())
            {
                file.delete();
            }

            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = new byte[5 * 1024];//5k read buffer

            int len = 0;

            while ((len = bis.read(buf)) != -1)
            {
                fos.write(buf, 0, len);
            }

            fos.flush();
            fos.close();
            bis.close();

            return true;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("exce",e.toString());
            return false;
        }
    }

    /**
     * Downloads the response, reads it back and parses it; the outer array's element 1 must hold
     * an array whose index 0 is the inner array, and the inner array's index 1 is the candidate
     * list. E.g. the inner array ["nam",["a","b"]] yields the string ["a","b"], stripped to a,b,
     * so firstCandidate is a and the strip lists a and b.
     */
    public void parseSuggestions(String url) {
        // Permits network and disk work on the calling thread, which is the task's background
        // thread when doInBackground calls this.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        if (downloadResponse(url)) {
            String cache = readCachedResponse();
            try {
                JSONArray jsonArray = new JSONArray(cache);
                if (jsonArray.length() > 0) {
                    JSONArray results = jsonArray.getJSONArray(1);
                    JSONArray mainArray = results.getJSONArray(0);
                    for (int index = 0; index < mainArray.length(); index++) {
                        if (index == 0) {
                            Log.e("ZWord", index + "=" + mainArray.getString(index));
                        } else if (index == 1) {
                            String str = mainArray.getString(index);
                            str = str.replaceAll("\\[", "");
                            str = str.replaceAll("\\]", "");
                            str = str.replaceAll("\"", "");
                            str = str.replaceAll("\"", "");

                            suggestions = str.split(",");

                            for (int i = 0; i < suggestions.length; i++)
                            {
                                if (i == 0) {

                                    Log.e("TargetWord", index + "=" + suggestions[i]);
                                    firstCandidate = suggestions[i];

                                    KeyboardDatabaseHelper keyboardDatabaseHelper = new KeyboardDatabaseHelper(this);

                                    // Each pass rebuilds the same list from str, so the outcome
                                    // equals a single split.
                                    for (int p = 0; p < str.length(); p++) {
                                        String[] words = str.split(",");
                                        suggestionItems = new ArrayList<SaveData>();
                                        for (String string : words) {
                                            SaveData item = new SaveData();
                                            item.setDescription(string);
                                            suggestionItems.add(item);
                                        }
                                    }

                                    // A word not yet stored is saved with its comma-joined
                                    // candidates for later offline lookup, and currentWord is then
                                    // emptied; the task's deletion and onPostExecute both see the
                                    // emptied value.
                                    if (keyboardDatabaseHelper.hasWord(currentWord) == false) {

                                        pendingItem.setWord(currentWord);
                                        pendingItem.setDescription(str);

                                        keyboardDatabaseHelper.saveEntry(pendingItem);

                                        keyboardDatabaseHelper.close();

                                        currentWord = "";

                                    }
                                }
                            }
                        }
                    }

                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same rewrite as commitWord, but without first deleting currentWord's length: start still
     * covers the whole text before the cursor, and all of it is replaced by editorText plus the
     * chosen word and a space.
     */
    public void commitSelectedWord(String selectedWord)
    {
        extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);

        cursorPosition = extractedText.startOffset + extractedText.selectionStart;

        editorLength = editorText.length();

        int start = inputConnection.getTextBeforeCursor(1024, 0).length();

        int firstWordLength = selectedWord.length();

        inputConnection = getCurrentInputConnection();

        if (editorLength > cursorPosition)
        {
            inputConnection.deleteSurroundingText(start, 0);

            Log.i("Committed", "Before insertion " + editorText.toString());

            editorText.insert(cursorPosition - firstWordLength, selectedWord + " ");

            Log.i("Committed", "After Committed text " + editorText.toString());

            CharSequence output = editorText.toString();

            ExtractedText editorWhole = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
            String text = editorWhole.text.toString();

            CharSequence rightBuffer = inputConnection.getTextAfterCursor(text.length(), 0);

            inputConnection.deleteSurroundingText(0, rightBuffer.length());

            inputConnection.commitText(output, 0);

        }
        else
        {
            inputConnection.deleteSurroundingText(start, 0);

            editorText.append(selectedWord + " ");

            CharSequence commit = editorText.toString();

            inputConnection.commitText(commit, 1);

        }

        editorText.delete(0, editorText.length());

        extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);

        String fromEditor = extractedText.text.toString();

        editorText.append(fromEditor);

        cursorPosition = extractedText.startOffset + extractedText.selectionStart;
        editorLength = editorText.length();

    }

}
