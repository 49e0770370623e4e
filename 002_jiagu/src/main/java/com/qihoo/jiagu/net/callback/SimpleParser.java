/*
 * Parser whose parserData ignores the response body it is given.
 */
package com.qihoo.jiagu.net.callback;

import com.qihoo.jiagu.net.parser.BaseParser;

public class SimpleParser extends BaseParser {

	public SimpleParser() {
		super();
	}

	@Override
	public void parserData(String jsonData) {

	}

}
