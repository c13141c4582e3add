package com.lantavel.banglakeyboard.database;

/** A record with no fields; the keyboard only constructs it. */
public class EmptyRecord
{
}
