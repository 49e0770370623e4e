/*
 * Maps a URL to a local cache file name through generate.
 */
package com.qihoo.jiagu.net.cache;

/**
 * URL到本地文件的映射关系,为防止文件重名,使用此类对文件名进行撞计算.
 * 
 */
public interface FileNameGenerator {

	public String generate(String url);
}
