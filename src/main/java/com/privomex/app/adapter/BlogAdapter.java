/*
 * Pages blog entries in a ViewPager: three pages of three entries each, each page a ListView
 * filled by a BlogItemAdapter with its own slice of the list. The constructor seeds nine blank
 * entries, so every page has rows before setBlogs supplies real ones.
 */
package com.privomex.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privomex.app.R;
import com.privomex.app.model.Blog;

import java.util.ArrayList;

public class BlogAdapter extends PagerAdapter {

    private Context context;
    BlogItemAdapter blogItemAdapter;

    private ArrayList<Blog> blogs;

    public BlogAdapter(Context context) {
        this.context = context;

        ArrayList<Blog> blog = new ArrayList<Blog>();
        int s;
        for (s = 0; s < 9; s++) {
            Blog date_only_object = new Blog();
            date_only_object.title = "";
            date_only_object.content = "";
            blog.add(date_only_object);
        }
        this.blogs = blog;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // the pages pick up a list passed to setBlogs.
        return POSITION_NONE;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) mLayoutInflater.inflate(R.layout.adapter_blog, container, false);
        container.addView(layout);

        ArrayList<Blog> blog = getBlogs(position);

        ListView listView = (ListView) layout.findViewById(R.id.blog_list);
        // The field keeps only the adapter of the page built most recently.
        blogItemAdapter = new BlogItemAdapter(blog, position, context);
        listView.setAdapter(blogItemAdapter);

      return layout;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }


    // Each page shows its own block of three blogs.
    private ArrayList<Blog> getBlogs(int position) {
        // Both bounds are clamped to the list size, so a short list gives a shorter or empty page
        // instead of an exception. With seven blogs, page 2 gets start 6 and end 7, which is one
        // entry.
        int start = Math.min(position * 3, blogs.size());
        int end = Math.min(start + 3, blogs.size());
        return new ArrayList<Blog>(blogs.subList(start, end));
    }


    public void setBlogs(ArrayList<Blog> blogs) {
        this.blogs = blogs;
    }

}
