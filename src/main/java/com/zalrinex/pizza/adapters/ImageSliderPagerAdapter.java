/*
 * Feeds a ViewPager image slider: each page inflates adapter_slider_pager_items, loads the model's
 * image into its ImageView through Picasso, and adds that page to the container. The inflated
 * layout is itself the page key, so isViewFromObject compares identity and destroyItem removes
 * that same view.
 */
package com.zalrinex.pizza.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrinex.pizza.R;
import com.zalrinex.pizza.models.ImageModel;
import com.zalrinex.pizza.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageSliderPagerAdapter extends PagerAdapter {

    private Utility mUtility;
    private List<ImageModel> liImages;
    private Context context;

    /**
     * The list is kept as passed; pages index into it directly, so it must not shrink below
     * getCount() while the pager is showing it.
     */
    public ImageSliderPagerAdapter(Context context, List<ImageModel> liImages) {

        this.context = context;
        mUtility = new Utility(this.context);
        this.liImages = liImages;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ImageModel imageModel = liImages.get(position);
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.adapter_slider_pager_items, collection, false);
        ImageView ivImages = (ImageView) layout.findViewById(R.id.ivSliderImage);
        // The URL branch runs only when mUtility.checkNullString gives a non-empty result;
        // otherwise a fixed path is loaded with a 200x200 centred fit. Both branches use app_icon
        // as placeholder and error image.
        if (!mUtility.checkNullString(imageModel.image).isEmpty()) {
            // Spaces are escaped for the URL, e.g. "my pic.png" becomes "my%20pic.png".
            Picasso.with(context).load(imageModel.image.replaceAll(" ", "%20")).placeholder(R.drawable.app_icon).error(R.drawable.app_icon).fit().into(ivImages);
        } else {
            Picasso.with(context).load("NoImageAvailable").placeholder(R.drawable.app_icon).error(R.drawable.app_icon).resize(200, 200).centerInside().into(ivImages);
        }
        collection.addView(layout);
        return layout;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 pages; a list of 3 gives 3.
        return liImages != null && liImages.size() != 0 ? liImages.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
