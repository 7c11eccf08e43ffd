/*
 * Supplies a ViewPager with one page per PurchaseModel: instantiateItem inflates a slide, sets its
 * ImageView to that model's drawable resource, attaches it to the container and returns the View
 * itself as the page key. isViewFromObject matches that key by identity, and destroyItem detaches
 * the same View.
 */
package com.nt.futurebaby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the purchase screen's slider, one per PurchaseModel showing its drawable.
 */
public class PurchaseAdapter extends PagerAdapter {
    ArrayList<PurchaseModel> list;
    Context context;

    public PurchaseAdapter(ArrayList<PurchaseModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and added by hand below, so the returned object is the
        // slide's own View, the key the other two methods expect.
        View view = LayoutInflater.from(context).inflate(R.layout.item_purchase_slide, container, false);
        ImageView imageView = view.findViewById(R.id.image_purchase_slide);
        imageView.setImageResource(list.get(position).getImage());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View returned by instantiateItem, so the cast always holds for pages
        // this adapter made.
        container.removeView((View) object);
    }
}
