/*
 * Wraps a ListView in a Dialog. The ArrayAdapter labels each radio row with its FeedItem's
 * toString. Callers attach a click listener and may mark the current row with selectItem; the
 * theme goes straight to Dialog.
 */
package com.ralvonor.asatv.libter;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A single-choice list of servers. The list's adapter hands back the FeedItem of each row.
 */
public class FeedDialog extends Dialog {
    private final ListView listView;

    public FeedDialog(Context context, int theme, ArrayList<FeedItem> items) {
        super(context, theme);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<FeedItem>(context,
                android.R.layout.simple_list_item_single_choice, items));
        setContentView(listView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void selectItem(int position) {
        // Only checks the row and does not fire the click listener; single-choice mode unchecks
        // any other row.
        listView.setItemChecked(position, true);
    }
}
