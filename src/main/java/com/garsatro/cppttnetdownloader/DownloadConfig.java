/*
 * Immutable download request built through a nested Builder. The Builder holds the context, url
 * and callback given to its constructor, plus an optional key, file path and header map. build()
 * copies these values into a DownloadConfig and flattens the header map into one array at that
 * moment. GarsaTro reads the fields through the getters.
 */
package com.garsatro.cppttnetdownloader;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadConfig {
    private String url;
    private String noDBFilePath;
    private String key;
    private String[] headers;
    private AbsCallback callback;
    private Context context;

    // 将 header map 展开为 key, value 交替的数组
    private static String[] getArrayFromMap(HashMap<String, String> headersHashMap) {
        if (headersHashMap != null && !headersHashMap.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = headersHashMap.entrySet().iterator();
            int index = 0;
            String[] headers = new String[headersHashMap.size() * 2];

            while(iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                if (entry.getKey() != null && entry.getValue() != null) {
                    headers[2*index] = entry.getKey();
                    headers[2*index + 1] = entry.getValue();
                    ++index;
                }
            }

            return Arrays.copyOf(headers, 2 * index);
        } else {
            // A null or empty map yields an empty array, never null, so startAsync can always read
            // headers.length.
            return new String[0];
        }
    }

    private DownloadConfig(Builder builder){
        url = builder.url;
        noDBFilePath = builder.noDBFilePath;
        key = builder.key;
        // The map is flattened here, so changes made to it after build() do not reach this config.
        headers = getArrayFromMap(builder.headers);

        context = builder.context;
        callback = builder.callback;
    }

    public String getUrl() {
        return url;
    }

    public String getNoDBFilePath() {
        return noDBFilePath;
    }

    public String getKey() {
        return key;
    }

    public String[] getHeaders() {
        return headers;
    }

    public AbsCallback getCallback() {
        return callback;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder{

        private String url;
        private String noDBFilePath;
        private String key;
        private HashMap<String, String> headers;
        private AbsCallback callback;
        private Context context;

        /**
         * Url and callback are only stored here; GarsaTro.checkConfig later rejects a config whose
         * url, file path or callback is null.
         */
        public Builder(Context context, String url, AbsCallback callback) {
            this.context = context;
            this.url = url;
            this.callback = callback;
        }

        public Builder setKey(String key){
            this.key = key;
            return this;
        }

        //下载文件存放路径, must full path
        public Builder setNoDBFileFullPath(String noDBFilePath) {
            this.noDBFilePath = noDBFilePath;
            return this;
        }

        public Builder setHeadersMap(HashMap<String, String> headers){
            this.headers = headers;
            return this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(this);
        }
    }
}
