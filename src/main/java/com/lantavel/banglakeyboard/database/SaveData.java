package com.lantavel.banglakeyboard.database;

/** A saved word: {@code date} holds the English word, {@code description} its comma-separated Kannada candidates. */
public class SaveData
{
    private String date;
    private String description;

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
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
