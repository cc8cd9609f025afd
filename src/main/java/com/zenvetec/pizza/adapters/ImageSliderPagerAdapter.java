/*
 * Supplies a pager with one inflated slide per ImageModel and loads each slide's image with
 * Picasso. instantiateItem attaches the new slide to the container and returns that same view as
 * the page key. isViewFromObject then matches pages by identity, and destroyItem removes the view
 * again.
 */
package com.zenvetec.pizza.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvetec.pizza.R;
import com.zenvetec.pizza.models.ImageModel;
import com.zenvetec.pizza.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pager adapter showing the slider images
 */
public class ImageSliderPagerAdapter extends PagerAdapter {

    private Context context;
    private List<ImageModel> liImages;
    private Utility mUtility;

    public ImageSliderPagerAdapter(Context context, List<ImageModel> liImages) {
        this.context = context;
        // The Utility built from the same context is used here only to null-check each image URL.
        this.mUtility = new Utility(this.context);
        this.liImages = liImages;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        ImageModel imageModel = liImages.get(position);
        // Inflated with attachToRoot false so it gets the container's layout params without being
        // added twice; it is added explicitly below.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.adapter_slider_pager_items, collection, false);

        ImageView ivImages = (ImageView) layout.findViewById(R.id.ivSliderImage);

        // A null or empty URL takes the fallback branch. Spaces are encoded so the URL loads, e.g.
        // "veg pizza.jpg" becomes "veg%20pizza.jpg".
        if (!mUtility.checkNullString(imageModel.image).isEmpty()) {
            Picasso.with(context)
                    .load(imageModel.image.replaceAll(" ", "%20"))
                    .placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon)
                    .fit()
                    .into(ivImages);

        } else {
            // Loads a fixed non-URL string, so the slide shows the app icon as placeholder and, if
            // the load fails, as the error image at 200x200 centred.
            Picasso.with(context)
                    .load("NoImageAvailable")
                    .placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon)
                    .resize(200, 200)
                    .centerInside()
                    .into(ivImages);
        }

        // add it to page
        collection.addView(layout);

        return layout;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so instantiateItem is never called on a null
        // list.
        return (liImages != null && liImages.size() != 0) ? liImages.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
