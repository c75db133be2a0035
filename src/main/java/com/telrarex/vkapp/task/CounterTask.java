package com.telrarex.vkapp.task;

import android.os.AsyncTask;

import com.telrarex.vkapp.cache.PostDao;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.PostComment;
import com.telrarex.vkapp.model.PostLike;
import com.telrarex.vkapp.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the posts of a GET_POSTS reply off the main thread and reports how many were new. Known
 * posts keep their row; their like and comment counts are brought up to date.
 */
public class CounterTask extends AsyncTask<String, Void, Integer> {
    public interface Callback {
        void onResult(Integer result);
    }

    private final PostDao postDao;
    private final Callback callback;

    public CounterTask(PostDao postDao, Callback callback) {
        this.postDao = postDao;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... replies) {
        List<Post> posts = JsonParser.parsePosts(replies[0]);
        List<PostLike> likes = new ArrayList<>();
        List<PostComment> comments = new ArrayList<>();
        int newPosts = 0;
        for (Post post : posts) {
            if (postDao.findById(post.getId()) == null) {
                newPosts++;
            }
            likes.add(new PostLike(post.getId(), post.getLike()));
            comments.add(new PostComment(post.getId(), post.getComment()));
        }
        postDao.saveAll(posts);
        postDao.updateLikes(likes);
        postDao.updateCommentCounts(comments);
        return newPosts;
    }

    @Override
    protected void onPostExecute(Integer result) {
        callback.onResult(result);
    }
}
