/*
 * Adapts a list of SaveData entries to a RecyclerView, with one inflated word_item row for each.
 * The list is held, not copied, and is read on every count and bind, so the caller must notify the
 * adapter after changing it.
 */
package com.lantavel.banglakeyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kannadatyping.wallpapers.keyboard.R;
import com.lantavel.banglakeyboard.database.SaveData;

import java.util.ArrayList;

/** The suggestion strip's items: one TextView ({@code tv}) per word, showing its description. */
public class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.WordHolder>
{
    private final LayoutInflater inflater;
    private final ArrayList<SaveData> words;

    public WordListAdapter(Context context, ArrayList<SaveData> words)
    {
        this.inflater = LayoutInflater.from(context);
        this.words = words;
    }

    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies its layout params.
        return new WordHolder(inflater.inflate(R.layout.word_item, parent, false));
    }

    @Override
    public void onBindViewHolder(WordHolder holder, int position)
    {
        holder.word.setText(words.get(position).getDescription());
    }

    @Override
    public int getItemCount()
    {
        return words.size();
    }

    static class WordHolder extends RecyclerView.ViewHolder
    {
        final TextView word;

        WordHolder(View itemView)
        {
            super(itemView);
            // The TextView is found once per holder, so each bind only sets text; word_item must
            // contain tv.
            word = itemView.findViewById(R.id.tv);
        }
    }
}
