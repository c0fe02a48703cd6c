/*
 * Plain data holder for a favorite's name and its count, which is kept as a string.
 */
package com.privomex.app.model;

public class FavoriteModel
{
    public String name;
    public String count;
}
