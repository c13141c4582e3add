package com.lantavel.banglakeyboard.database;

/** A saved word: {@code word} holds the English word, {@code description} its comma-separated Kannada candidates. */
public class SaveData
{
    private String word;
    private String description;

    public String getWord()
    {
        return word;
    }

    public void setWord(String word)
    {
        this.word = word;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
