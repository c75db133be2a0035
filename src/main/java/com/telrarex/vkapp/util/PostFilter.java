/*
 * Drops from a post list the posts whose ids the DAO reports as having documents, keeping the
 * input order.
 */
package com.telrarex.vkapp.util;

import com.telrarex.vkapp.cache.PostDao;
import com.telrarex.vkapp.model.Post;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PostFilter {
    /**
     * The posts without a GIF, in their order.
     */
    public static List<Post> filter(List<Post> posts, PostDao postDao) {
        // One DAO query per call, loaded into a hash set so each post's lookup does not rescan the
        // id list.
        Set<Long> gifPostIds = new HashSet<>(postDao.getDocPostIds());
        List<Post> result = new ArrayList<>();
        for (Post post : posts) {
            if (!gifPostIds.contains(post.getId())) {
                result.add(post);
            }
        }
        return result;
    }
}
