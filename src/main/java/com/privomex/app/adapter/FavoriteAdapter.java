/*
 * Provides a count-only set of pages for a ViewPager, with each page inflated from the favorite
 * layout. The count starts at 6. addItem and removeItem change it by one and notify the pager, and
 * removeItem never goes below zero. setCount sets the count without notifying, so the caller must
 * call notifyDataSetChanged itself.
 */
package com.privomex.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privomex.app.R;

public class FavoriteAdapter extends PagerAdapter {
    private Context context;
    private int size;

    public FavoriteAdapter(Context context) {
        this.context = context;
        this.size = 6;
    }

    @Override
    public int getCount() {
        return size;
    }

    public void setCount(int count) {
        this.size = count;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so a page matches its key only by
        // identity.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflate the layout for this page
        View view = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.adapter_favorite, container, false);
        container.addView(view);

        ListView listview = (ListView) view.findViewById(R.id.favorite_list);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object here is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    public void addItem() {
        this.size++;

        this.notifyDataSetChanged();
    }

    public void removeItem() {
        this.size--;
        // Starting from 0, the decrement gives -1, which is clamped back to 0.
        this.size = (this.size < 0)? 0 : this.size;

        this.notifyDataSetChanged();
    }
}
