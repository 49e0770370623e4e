/*
 * Contract for response parsers: parse takes the full response text, parseBody the extracted body
 * JSON.
 */
package com.qihoo.jiagu.network.parser;

public interface IBaseParser {

    void parse(String rawString);

    void parseBody(String rawJsonBody);
}
