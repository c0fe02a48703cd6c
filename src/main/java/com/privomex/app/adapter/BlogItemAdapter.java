/*
 * Binds each blog row of one pager page, showing its title, date and cover image, and opens a
 * detail screen on tap while the network is up. Images are keyed by pagePosition * 3 + row in the
 * shared CONF.blogImages cache. A row first shows the cached bitmap; then, if the blog has an
 * image URL, an ImageTask downloads it in the background, shows it and stores it under the same
 * key. The detail screen receives that key as image_id.
 */
package com.privomex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privomex.app.R;
import com.privomex.app.constant.CONF;
import com.privomex.app.main.blog.BlogDetailActivity;
import com.privomex.app.model.Blog;
import com.privomex.app.network.HttpManager;
import com.privomex.app.utils.Func;

import java.util.ArrayList;

public class BlogItemAdapter extends BaseAdapter {

    private ArrayList<Blog> blogs;
    private Context context;
    private int pagePosition;


    public BlogItemAdapter(ArrayList<Blog> blogs, int pagePosition, Context context) {
        this.blogs = blogs;
        this.context = context;
        this.pagePosition = pagePosition;
    }


    @Override
    public int getCount() {
        return blogs.size();
    }


    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the Blog.
        return i;
    }


    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row view is bound again to the blog at this position.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);

            view = layoutInflater.inflate(R.layout.adapter_blog_item, null);
        }

        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView dateView = (TextView) view.findViewById(R.id.date);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_cover);

        final Blog blog = blogs.get(i);
        titleView.setText(blog.title);
        dateView.setText(blog.dateAdded);
        // The key assumes three rows per page, matching the pager's slices: row 2 on page 1 gives
        // 1 * 3 + 2 = 5.
        final int imageId = (this.pagePosition * 3) + i;
        imageView.setImageBitmap(CONF.blogImages.get(imageId));
        if (blog.imageUrl != null) {
            ImageTask imageTask = new ImageTask(blog.imageUrl, imageView, imageId);
            // A new download starts on every bind of a row that has a URL, even when the cache
            // already holds that bitmap.
            imageTask.execute();
        }

        LinearLayout blogLayout = (LinearLayout) view.findViewById(R.id.layout_content);
        blogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network the tap does nothing.
                if (Func.isNetworkAvailable()) {
                    Intent intent = new Intent(context, BlogDetailActivity.class);
                    intent.putExtra("title", blog.title);
                    intent.putExtra("content", blog.content);
                    intent.putExtra("image_id", imageId);
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }


    class ImageTask extends AsyncTask<Void, Void, Void> {
        private String url;
        private int imageId;
        private ImageView imageView;
        private Bitmap bitmap;

        ImageTask(String _url, ImageView _imageView, int _imageId) {
            this.url = _url;
            this.imageId = _imageId;
            this.imageView = _imageView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // HttpManager is driven through static setters, so the URL must be set immediately
            // before getImage reads it.
            HttpManager.setUrl(url);
            bitmap = HttpManager.getImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread, which is why the ImageView can be updated here.
            imageView.setImageBitmap(bitmap);
            CONF.blogImages.put(imageId, bitmap);
        }
    }

}
