/*
 * Holds a post's text, counters, date and images. Text passed to the constructors is
 * NFKC-normalized, so a null text throws.
 */
package com.telrarex.vkapp.model;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Post {
    private long id;
    private String text = "";
    @Deprecated
    private String imgUrl = "";
    private List<PostImg> images = new ArrayList<>();
    /**
     * Being transient keeps group out of Gson output, and the copy constructor skips it, so copies
     * start with an empty group.
     */
    private transient List<Long> group = new ArrayList<>();
    private int like;
    private int comment;
    private long date;

    public Post() {
    }

    public Post(long id, String text, int like, int comment, long date) {
        this.id = id;
        this.text = Normalizer.normalize(text, Normalizer.Form.NFKC);
        this.like = like;
        this.comment = comment;
        this.date = date;
    }

    private Post(long id, String text, List<PostImg> images, int like, int comment, long date) {
        this(id, text, like, comment, date);
        this.images = images;
    }

    /**
     * Copies share the source's images list rather than a new one; imgUrl is not copied and stays
     * empty.
     */
    public Post(Post post) {
        this(post.getId(), post.getText(), post.getImages(), post.getLike(),
                post.getComment(), post.getDate());
    }
}
