package com.telrarex.vkapp.util;

import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.cache.PostDao;

public class CacheSyncer {
    static final int MAX_CACHED_POSTS = 300;

    /**
     * Keeps the newest posts and removes the older ones with everything stored for them.
     */
    public static void sync(CacheManager cacheManager) {
        PostDao postDao = cacheManager.postDao();
        postDao.deleteAll(postDao.findIdsWhere(null, MAX_CACHED_POSTS));
    }
}
