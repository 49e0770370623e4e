/*
 * Relies only on the base envelope parsing; the data node is accepted and discarded.
 */
package com.qihoo.jiagu.network.parser;

public class JsonBaseParser extends AbstractIBaseParser {

    @Override
    public void parseBody(String rawJsonBody) {

    }
}
