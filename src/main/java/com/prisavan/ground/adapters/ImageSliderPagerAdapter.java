/*
 * Shows one page per ImageModel in a pager-style image slider. Each page inflates the slider item
 * layout and loads the model's image URL into it with Picasso. When the URL is empty, the app icon
 * is shown instead. The page view itself is returned as the page key, which is why
 * isViewFromObject compares by identity and destroyItem can remove the key directly as a view.
 */
package com.prisavan.ground.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisavan.ground.R;
import com.prisavan.ground.models.ImageModel;
import com.prisavan.ground.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageSliderPagerAdapter extends PagerAdapter {

    private Context context;
    private Utility mUtility;
    private List<ImageModel> liImages;

    public ImageSliderPagerAdapter(Context context, List<ImageModel> liImages) {
        this.context = context;
        mUtility = new Utility(this.context);
        this.liImages = liImages;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        // position comes from the pager and is below getCount(), so liImages is non-null and
        // non-empty here.
        ImageModel mImage = liImages.get(position);


        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.adapter_slider_pager_items, collection, false);

        ImageView ivImages = (ImageView) layout.findViewById(R.id.ivSliderImage);

        // Takes the URL path only when checkNullString returns a non-empty string for the image.
        // Spaces are percent-encoded first, so "a b.jpg" loads as "a%20b.jpg".
        if (!mUtility.checkNullString(mImage.image).isEmpty()) {

            Picasso.with(context).load(mImage.image.replaceAll(" ", "%20")).placeholder(R.drawable.app_icon).error(R.drawable.app_icon).fit().into(ivImages);

        } else {
            // No image URL: show the app icon as fallback
            Picasso.with(context).load("NoImageAvailable").placeholder(R.drawable.app_icon).error(R.drawable.app_icon).resize(200, 200).centerInside().into(ivImages);
        }

        // The page must be attached to the container here, because destroyItem removes the same
        // view later.
        collection.addView(layout);
        return layout;
    }


    @Override
    public int getCount() {
        // A null or empty list both give zero pages.
        if (liImages != null && liImages.size() != 0) {
            return liImages.size();
        }
        return 0;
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
