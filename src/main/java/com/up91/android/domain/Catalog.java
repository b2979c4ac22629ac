/*
 * Catalog node with the user's answer counts, filled by Gson from the server's field names. Static
 * loaders fetch a child list, a node together with its children, and quiz id lists. The id lists
 * depend on the static scope sCurrScope, and the child list depends on the current bank type. An
 * empty id list throws NullDataException instead of being returned.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.NullDataException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 目录(章节)及当前用户在其下的作答统计
 */
public class Catalog implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Built once; Gson needs a TypeToken to keep the generic element type at runtime.
	 */
	private static final Type LIST_TYPE = new TypeToken<List<Catalog>>() {}.getType();
	private static final Type ID_LIST_TYPE = new TypeToken<List<Integer>>() {}.getType();

	/** 当前做题范围 */
	public static CatalogScope sCurrScope = CatalogScope.NEW;

	@SerializedName("Id")
	private int id;

	@SerializedName("Title")
	private String name;

	@SerializedName("HasChildren")
	private boolean hasChildren;

	@SerializedName("TotalCount")
	private int totalCount;

	@SerializedName("NewCount")
	private int newCount;

	@SerializedName("WrongCount")
	private int wrongCount;

	@SerializedName("RightCount")
	private int rightCount;

	/**
	 * getCorrectInPercent returns this value unchanged; no scaling is applied here.
	 */
	@SerializedName("CorrectRate")
	private float correctRate;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean hasChildren() {
		return hasChildren;
	}

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * @return 正确率(百分数)
	 */
	public float getCorrectInPercent() {
		return correctRate;
	}

	/**
	 * @return 当前做题范围下的题量
	 */
	public int getTotleCountByScope() {
		// For example, with scope WRONG and wrongCount 7 this returns 7; NEW and any other value
		// fall through to newCount.
		switch (sCurrScope) {
			case WRONG:
				return wrongCount;
			case RIGHT:
				return rightCount;
			case NEW:
			default:
				return newCount;
		}
	}

	/**
	 * @param parentId 上级目录ID, 0 为根目录
	 */
	public static List<Catalog> loadList(int parentId) {
		Params params = new Params();
		BankType bankType = BankType.getCurrBankType();
		// When no bank type has been chosen, 0 is sent as the bank id.
		params.put(Fields.BANK_ID, null == bankType ? 0 : bankType.getId());
		params.put(Fields.CATALOG_ID, parentId);
		String json = UPServer.getServer().doGet(Commands.GET_CATALOG_LIST, params);
		return new Gson().fromJson(json, LIST_TYPE);
	}

	/**
	 * @return 目录自身(作为整体练习的叶子)及其子目录
	 */
	public static List<Catalog> loadSelfAndChildren(int catalogId) {
		Params params = new Params();
		params.put(Fields.CATALOG_ID, catalogId);
		String json = UPServer.getServer().doGet(Commands.GET_CATALOG_STATISTICS, params);
		List<Catalog> catalogs = new ArrayList<Catalog>();
		// The statistics reply is a single object for the catalog itself; it is placed first, at
		// index 0, ahead of the children that loadList returns for the same id.
		catalogs.add(new Gson().fromJson(json, Catalog.class));
		catalogs.addAll(loadList(catalogId));
		return catalogs;
	}

	public static List<Integer> getQuizIdsByCatalogScope(int catalogId) {
		Params params = new Params();
		params.put(Fields.CATALOG_ID, catalogId);
		// The scope is sent by its enum name (NEW, WRONG or RIGHT), not by its display name.
		params.put(Fields.QUESTION_RESULT_MODE, sCurrScope.name());
		String json = UPServer.getServer().doGet(Commands.GET_QUESTION_IDS, params);
		return toNonEmptyIds(json);
	}

	/**
	 * @param count 数量, -1 为全部
	 */
	public static List<Integer> getFavorQuizIds(int catalogId, int count) {
		Params params = new Params();
		params.put(Fields.CATALOG_ID, catalogId);
		params.put(Fields.FAVOR_COUNT, count);
		String json = UPServer.getServer().doGet(Commands.GET_FAVOR_QUESTION_ID_BY_CATALOG, params);
		return toNonEmptyIds(json);
	}

	private static List<Integer> toNonEmptyIds(String json) {
		List<Integer> ids = new Gson().fromJson(json, ID_LIST_TYPE);
		// A null parse and an empty list both throw, so callers never receive an empty id list.
		if (null == ids || ids.isEmpty()) {
			throw new NullDataException();
		}
		return ids;
	}

	public enum CatalogScope {
		NEW("新题"), WRONG("错题"), RIGHT("对题");

		/**
		 * Text shown to the user for this scope.
		 */
		private final String displayName;

		CatalogScope(String displayName) {
			this.displayName = displayName;
		}

		public String getName() {
			return displayName;
		}
	}
}
