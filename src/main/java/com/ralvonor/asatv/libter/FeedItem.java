/*
 * A mutable row model for FeedDialog; ArrayAdapter labels each row with toString, which is why
 * toString returns the title.
 */
package com.ralvonor.asatv.libter;

/**
 * One row of the server list: its title, index and the server URL in description.
 */
public class FeedItem {
    public String title;
    public int id;
    public String description;

    public FeedItem(String title, int id, String description) {
        this.title = title;
        this.id = id;
        this.description = description;
    }

    @Override
    public String toString() {
        return title;
    }
}
