/*
 * Holds a fixed base number used as the course loader's id.
 */
package com.nd.up91.view.constant;

public class LoaderIndexPrefix {
	// 题库加载器序号
	public static final int COURSE_LOADER = 1000;
}
