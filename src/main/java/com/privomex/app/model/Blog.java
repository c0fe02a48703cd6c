/*
 * Plain data holder for one blog entry's title, text, date and image.
 */
package com.privomex.app.model;

public class Blog
{
    public String content;
    public String dateAdded;
    public int imageId;
    public String imageUrl;
    public String title;
}
