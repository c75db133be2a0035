package com.telrarex.vkapp.json;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * The reply to a comment from a banned user: the end of the ban, in unix seconds.
 */
@Data
public class JsonServerBanResponse {
    @SerializedName("till_datetime")
    private long tillDatetime;
}
