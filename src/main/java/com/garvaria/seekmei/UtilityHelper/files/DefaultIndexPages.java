package com.garvaria.seekmei.UtilityHelper.files;

import java.util.ArrayList;

/**
 * File names of the default index pages of a directory.
 */
/* package */final class DefaultIndexPages extends ArrayList<String> {

	/**
	 * Add order is list order: each base name in turn, as html, htm, then jsp.
	 */
	DefaultIndexPages() {
		add("index.html");
		add("index.htm");
		add("index.jsp");

		add("default.html");
		add("default.htm");
		add("default.jsp");

		add("start.html");
		add("start.htm");
		add("start.jsp");
	}

}
