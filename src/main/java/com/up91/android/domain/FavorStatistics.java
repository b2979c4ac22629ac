/*
 * Maps the server's per-catalog favorite counts (CatalogId, Title, Count) into objects; load
 * fetches the whole list in one GET with no parameters.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Protocol.Commands;

import java.util.List;

/**
 * 按目录统计的收藏题量
 */
public class FavorStatistics {

	@SerializedName("CatalogId")
	private int id;

	@SerializedName("Title")
	private String title;

	@SerializedName("Count")
	private int count;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}

	public static List<FavorStatistics> load() {
		String json = UPServer.getServer().doGet(Commands.GET_FAVOR_STATISTICS, null);
		// The TypeToken keeps the element type through erasure, so Gson builds FavorStatistics
		// items rather than maps.
		return new Gson().fromJson(json, new TypeToken<List<FavorStatistics>>() {}.getType());
	}
}
