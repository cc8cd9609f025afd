/*
 * Drives a ViewPager slideshow. For each page it inflates one slide layout, loads that
 * ImageModel's image into the layout's ImageView with Picasso, and adds the page to the container.
 * The inflated layout is itself the page object, so destroyItem removes that same view and
 * isViewFromObject matches pages by identity.
 */
package com.norvira.place.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvira.place.R;
import com.norvira.place.models.ImageModel;
import com.norvira.place.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageSliderPagerAdapter extends PagerAdapter {
    private Context context;
    private List<ImageModel> liImages;
    private Utility mUtility;

    public ImageSliderPagerAdapter(Context context, List<ImageModel> liImages) {
        this.context = context;
        this.mUtility = new Utility(this.context);
        this.liImages = liImages;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ImageModel itemView = liImages.get(position);
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.adapter_slider_pager_items, collection, false);

        ImageView ivImages = (ImageView) layout.findViewById(R.id.ivSliderImage);

        // The URL branch runs only when checkNullString gives a non-empty string. Spaces are
        // replaced with %20 before loading, so "my pic.jpg" is requested as "my%20pic.jpg".
        if (!mUtility.checkNullString(itemView.image).isEmpty()) {
            Picasso.with(context)
                    .load(itemView.image.replaceAll(" ","%20"))
                    .placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon)
                    .fit()
                    .into(ivImages);
        } else {
		    // Both branches use app_icon as the placeholder and error image. This branch resizes
		    // the image to 200x200 and centers it inside, rather than fitting it to the view.
		    Picasso.with(context)
                    .load("NoImageAvailable")
                    .placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon)
                    .resize(200, 200)
                    .centerInside()
                    .into(ivImages);
        }

        collection.addView(layout);
        return layout;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero pages, so the pager creates no pages.
        return (liImages != null && liImages.size() != 0) ? liImages.size() : 0;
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
