/*
 * Keeps HTML copies of news and ad pages on disk, one file per URL, named by the MD5 of that URL
 * inside the HTML directory. The instance methods fill a missing or empty file and return it, or
 * return null when nothing could be written. They get the content from a fetched news body, a
 * supplied body, a raw HTTP GET or a given string. getCacheNews only looks a file up, and
 * clearCache deletes the directory's files.
 */
package com.elvedex.ycwb.utils;

import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.n.NewsBody;
import com.elvedex.ycwb.net.HttpFetcher;

import java.io.File;
import java.io.IOException;

public class FileCache {

    private static final String TAG = "FileCache";

    /**
     * Writes with the platform default charset, and only when no file exists yet. Unlike the news
     * methods, it keeps an existing empty file, and an IOException reaches the caller.
     */
    public synchronized File cacheAdvert(String url, String content) throws IOException {
        File htmlFile = new File(MaxTFileDirectory.getHtmlDirectory(), Encoder.md5(url));
        if (!htmlFile.exists()) {
            L.i(TAG, "标题广告不存在");
            FileUtil.saveFile(htmlFile, content.getBytes());
        }
        return htmlFile;
    }

    /**
     * 根据url来缓存新闻内容
     * 先根据URL来获取新闻内容  加载到FILE
     */
    public synchronized File cacheNews(String newsUrl) {
        File htmlFile = new File(MaxTFileDirectory.getHtmlDirectory(), Encoder.md5(newsUrl));
        // An existing but zero-length file counts as missing, so an earlier empty write is fetched
        // again.
        if (!htmlFile.exists() || htmlFile.length() == 0) {
            L.i(TAG, "新闻不存在或有更新");
            NewsBody mNewsBody = JsonFetcher.fetcherNewsContent(newsUrl);
            if (mNewsBody != null) {
                String cacheContent = HtmlUtil.buildNewsHtmlN(mNewsBody);
                try {
                    FileUtil.saveFile(htmlFile, cacheContent.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    // A null return tells the caller that no usable cache file exists, even though
                    // a partial file may be on disk.
                    htmlFile = null;
                }
            } else {
                htmlFile = null;
            }
        }
        return htmlFile;
    }

    /**
     * Works like the fetching variant, but builds the HTML from a body the caller already holds,
     * so there is no network call here.
     */
    public synchronized File cacheNews(String newsUrl, NewsBody mNewsBody) {
        File htmlFile = new File(MaxTFileDirectory.getHtmlDirectory(), Encoder.md5(newsUrl));
        if (!htmlFile.exists() || htmlFile.length() == 0) {
            L.i(TAG, "缓存新闻到文件");
            if (mNewsBody != null) {
                String cacheContent = HtmlUtil.buildNewsHtmlN(mNewsBody);
                try {
                    FileUtil.saveFile(htmlFile, cacheContent.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    htmlFile = null;
                }
            } else {
                htmlFile = null;
            }
        }
        return htmlFile;
    }

    public synchronized File cacheADs(String adUrl) {
        File htmlFile = new File(MaxTFileDirectory.getHtmlDirectory(), Encoder.md5(adUrl));
        if (!htmlFile.exists() || htmlFile.length() == 0) {
            L.i(TAG, "新闻不存在或有更新");
            String adContent = HttpFetcher.executeGet(adUrl);
            if (adContent != null) {
                try {
                    // Ad pages are stored exactly as fetched, encoded as UTF-8, without passing
                    // through HtmlUtil.
                    FileUtil.saveFile(htmlFile, adContent.getBytes("UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                    htmlFile = null;
                }
            } else {
                htmlFile = null;
            }
        }
        return htmlFile;
    }

    /**
     * Static lookup that never fetches or writes; it returns null for a missing or empty file so
     * callers can fall back to cacheNews.
     */
    public static File getCacheNews(String url) {
        File htmlFile = new File(MaxTFileDirectory.getHtmlDirectory(), Encoder.md5(url));
        if (!htmlFile.exists() || htmlFile.length() == 0) {
            L.d(TAG, "新闻不存在或者有更新");
            htmlFile = null;
        }
        return htmlFile;
    }

    public static synchronized void clearCache() {
        File[] files = MaxTFileDirectory.getHtmlDirectory().listFiles();
        // Deletes each listed entry and ignores the result of each delete.
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }
}
