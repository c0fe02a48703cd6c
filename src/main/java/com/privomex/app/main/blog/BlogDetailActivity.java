/*
 * Shows one blog post, with its title, body text and a cover image chosen by the intent's
 * "image_id" from CONF.blogImages. The image is scaled to the full screen width while keeping its
 * aspect ratio.
 */
package com.privomex.app.main.blog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.privomex.app.R;
import com.privomex.app.constant.CONF;
import com.privomex.app.main.BasicActivity;

public class BlogDetailActivity extends BasicActivity {

    private ImageView coverImageView;
    private TextView titleTextView, contentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_detail);
        setUpTopBar(R.string.text_blog);

        // get parameters
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        // Defaults to 0 when the extra is absent.
        int imageId = intent.getIntExtra("image_id", 0);

        titleTextView = (TextView) findViewById(R.id.text_title);
        contentTextView = (TextView) findViewById(R.id.text_content);
        coverImageView = (ImageView) findViewById(R.id.cover_image);

        // set title and content
        titleTextView.setText(title);
        // Turns each literal two-character backslash-n into a real line break; the "content" extra
        // must be present, or this call fails.
        contentTextView.setText(content.replace("\\n", "\n"));

        // set cover image
        Bitmap b = CONF.blogImages.get(imageId);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // Example: on a screen 1080 pixels wide with a 540x300 bitmap, scale is 2.0, so height
        // becomes 600 and the image fills the width without distortion.
        float scale = width / (float) b.getWidth();
        int height = (int) (b.getHeight() * scale);
        Bitmap resized = Bitmap.createScaledBitmap(b, width, height, false);

        coverImageView.setImageBitmap(resized);
    }
}
