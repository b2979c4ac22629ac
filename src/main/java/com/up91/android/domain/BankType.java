/*
 * Bank type, filled by Gson from the Id and Name fields. The list comes from the server for the
 * current course. The chosen bank type is kept in a static field, which Catalog.loadList sends as
 * the bank id, or 0 when none is set.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Protocol.Commands;

import java.io.Serializable;
import java.util.List;

/**
 * 题库类型
 */
public class BankType implements Serializable {
	private static final long serialVersionUID = 1L;

	private static BankType sCurrBankType;

	@SerializedName("Id")
	private int id;

	@SerializedName("Name")
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public static BankType getCurrBankType() {
		return sCurrBankType;
	}

	public static void setCurrBankType(BankType bankType) {
		sCurrBankType = bankType;
	}

	/**
	 * @return 当前课程的题库类型列表
	 */
	public static List<BankType> load() {
		// With null params, the request is only the command URL, where a %d is filled with the
		// current course id.
		String json = UPServer.getServer().doGet(Commands.GET_BANK_TYPE, null);
		return new Gson().fromJson(json, new TypeToken<List<BankType>>() {}.getType());
	}
}
