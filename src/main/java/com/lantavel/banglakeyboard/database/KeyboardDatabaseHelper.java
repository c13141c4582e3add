/*
 * Stores pairs of an English word and its description in one SQLite table, which SQLiteOpenHelper
 * creates on first open. Every lookup goes through findEntries, which returns the exact matches
 * oldest first. hasWord and findMeaning build on it, and saveEntry adds a row without looking for
 * an existing one.
 */
package com.lantavel.banglakeyboard.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/** The words that were transliterated online, kept for typing offline. */
public class KeyboardDatabaseHelper extends SQLiteOpenHelper
{
    private static final String TABLE = "words";

    public KeyboardDatabaseHelper(Context context)
    {
        super(context, "keyboard.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // word has no unique constraint, so saving a word twice keeps both rows; both columns
        // reject null, so an insert fails for an entry missing either one.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT NOT NULL, description TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public boolean hasWord(String word)
    {
        return !findEntries(word).isEmpty();
    }

    /** The description saved first for the word, or an empty string. */
    public String findMeaning(String word)
    {
        ArrayList<SaveData> entries = findEntries(word);
        return entries.isEmpty() ? "" : entries.get(0).getDescription();
    }

    public ArrayList<SaveData> findEntries(String word)
    {
        ArrayList<SaveData> entries = new ArrayList<>();
        // Ordering by the autoincrement id keeps insertion order, which findMeaning's first entry
        // depends on; the cursor closes even if reading throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"word", "description"},
                "word = ?", new String[] {word}, null, null, "id"))
        {
            while (cursor.moveToNext())
            {
                SaveData entry = new SaveData();
                // The indexes follow the projection: 0 is word, 1 is description.
                entry.setWord(cursor.getString(0));
                entry.setDescription(cursor.getString(1));
                entries.add(entry);
            }
        }
        return entries;
    }

    public void saveEntry(SaveData entry)
    {
        ContentValues values = new ContentValues();
        values.put("word", entry.getWord());
        values.put("description", entry.getDescription());
        getWritableDatabase().insert(TABLE, null, values);
    }
}
