/*
 * Shows a list of ImageModel entries as ViewPager pages. Each page is an inflated layout whose
 * ImageView Picasso fills from the model's image URL, with the app icon as placeholder and error
 * image. Pages are added to and removed from the pager's container directly, and the inflated
 * layout is the key object for each page.
 */
package com.torrafen.sushi.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrafen.sushi.R;
import com.torrafen.sushi.models.ImageModel;
import com.torrafen.sushi.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * It loads the images into view pager
 */

public class ImageSliderPagerAdapter extends PagerAdapter {
    private Context context;
    private Utility mUtility;
    /**
     * Read by position in instantiateItem; only getCount guards against null, reporting zero
     * pages.
     */
    private List<ImageModel> liImages;

    /**
     * @param context  -  current context
     * @param liImages - a list of images
     */
    public ImageSliderPagerAdapter(Context context, List<ImageModel> liImages) {
        this.context = context;
        mUtility = new Utility(context);
        this.liImages = liImages;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0, so the pager has no positions to request.
        if (liImages != null && liImages.size() != 0)
            return liImages.size();
        else return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ImageModel imageModel = liImages.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.adapter_slider_pager_items, collection, false);
        ImageView ivImages = (ImageView) layout.findViewById(R.id.ivSliderImage);
        // Spaces are encoded before loading, e.g. "a b.jpg" becomes "a%20b.jpg". A null or empty
        // image instead loads a fixed string with the same icon drawables, sized 200x200 and
        // centered rather than fitted.
        if (!mUtility.checkNullString(imageModel.image).isEmpty()) {
            Picasso.with(context).load(imageModel.image.replaceAll(" ", "%20")).placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon).fit().into(ivImages);
        } else {
            Picasso.with(context).load("NoImageAvailable").placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon).resize(200, 200).centerInside().into(ivImages);
        }


        // The adapter must attach the page itself, and the returned layout is the object
        // isViewFromObject compares against.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the layout returned by instantiateItem, so removing it undoes the addView
        // there.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
