package com.torremex.www.denizspa.database;

/**
 * Receives the answers of DataBaseAdapter, on the main thread, each with the request code its call
 * was given. A read answers with null when nothing is stored under the key.
 */
public interface DataBaseAble {

    void GetApp_db(String key, String result, int ERROR_KEY);

    void SetApp_db(String key, int ERROR_KEY);

    void SetCache_db(String key, int ERROR_KEY);

    void GetCache_db(String cacheKey, String result, int ERROR_KEY);
}
