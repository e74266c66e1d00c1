/*
 * Binds a list of Channel objects to grid cells, loading each thumbnail with Picasso. A tap stores
 * the channel's name, server string and idfpt in the static AppConfig selection fields, then calls
 * MainActivity.toFull, so the selection is in place before toFull runs. The list is held by
 * reference, not copied.
 */
package com.ralvonor.asatv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The cells of one category's grid: each channel's thumbnail above its name. Tapping a cell picks
 * the channel and opens it through MainActivity.toFull.
 */
public class AppListAdapter extends BaseAdapter {
	private final MainActivity activity;
	private final ArrayList<Channel> channels;

	public AppListAdapter(MainActivity activity, ArrayList<Channel> channels) {
		this.activity = activity;
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is, and every view and the listener below is set again
		// for each position, so nothing from an earlier channel remains.
		View cell = convertView;
		if (cell == null) {
			cell = LayoutInflater.from(activity).inflate(R.layout.grid_item, parent, false);
		}
		final Channel channel = channels.get(position);
		((TextView) cell.findViewById(R.id.name)).setText(channel.getChannelName());
		ImageView thumbnail = (ImageView) cell.findViewById(R.id.thumbnail);
		// Picasso rejects an empty path, so an empty thumbnail string shows the bundled tivi50
		// image directly; the thumbnail must not be null.
		if (channel.getThumbnail().length() > 0) {
			Picasso.with(activity).load(channel.getThumbnail()).placeholder(R.drawable.tivi50).into(thumbnail);
		} else {
			thumbnail.setImageResource(R.drawable.tivi50);
		}
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures this position's channel, not the cell, and the three
				// selection fields are written before toFull is called.
				unnamed.AppConfig.channelName = channel.getChannelName();
				unnamed.AppConfig.videoUrl = channel.getUrls();
				unnamed.AppConfig.idfpt = channel.getIdfpt();
				activity.toFull(v);
			}
		});
		return cell;
	}
}
