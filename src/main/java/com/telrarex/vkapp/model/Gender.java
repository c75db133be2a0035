/*
 * Byte gender codes; EMPTY is the default in Comment and Profile.
 */
package com.telrarex.vkapp.model;

public class Gender {
    public static byte EMPTY = 0, MALE = 1, FEMALE = 2;
}
