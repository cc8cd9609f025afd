/*
 * Supplies the pages of an image slider from a list of image models, one page per item. The pager
 * calls instantiateItem to inflate a page and start its Picasso load, and destroyItem to remove
 * that page. The page view itself is returned as the key, so isViewFromObject only has to compare
 * by identity.
 */
package com.valvotia.restaurant.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvotia.restaurant.R;
import com.valvotia.restaurant.models.ImageModel;
import com.valvotia.restaurant.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * <h1>ImageSliderPagerAdapter</h1>
 * Adapter for image slide
 */
public class ImageSliderPagerAdapter extends PagerAdapter {

    private Context context;
    // List of Images
    private List<ImageModel> liImages;
    private Utility mUtility;


    /**
     * Constructor class
     *
     * @param context - Activity reference
     * @param images  - slider image list
     */
    public ImageSliderPagerAdapter(Context context, List<ImageModel> images) {
        this.context = context;
        mUtility = new Utility(this.context);
        this.liImages = images;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The pager only asks for positions below getCount(), so the list is non-null and
        // non-empty whenever this runs.
        ImageModel imageModel = liImages.get(position);
        // The page is inflated without attaching so it can be added to the pager explicitly below
        // and returned as its own key.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.adapter_slider_pager_items, collection, false);
        ImageView ivImages = (ImageView) layout.findViewById(R.id.ivSliderImage);

        if (!mUtility.checkNullString(imageModel.image).isEmpty()) {
            // Spaces in the path are encoded before loading, so "a b.jpg" becomes "a%20b.jpg".
            Picasso.with(context).load(imageModel.image.replaceAll(" ", "%20")).placeholder(R.drawable.app_icon).error(R.drawable.app_icon).fit().into(ivImages);
        } else {
            // With no image path, a string that is not a loadable URL is requested, so Picasso
            // ends on the app icon error drawable.
            Picasso.with(context).load("NoImageAvailable").placeholder(R.drawable.app_icon).error(R.drawable.app_icon).resize(200, 200).centerInside().into(ivImages);

        }
        collection.addView(layout);
        return layout;
    }

    @Override
    public int getCount() {

        return (liImages != null && liImages.size() != 0) ? liImages.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);

    }

}
