package com.daltavo.pizza.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltavo.pizza.R;
import com.daltavo.pizza.models.ImageModel;
import com.daltavo.pizza.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * the adapter class that is responsible for populating slider images
 **/
public class ImageSliderPagerAdapter extends PagerAdapter {

    private Context context;
    private List<ImageModel> liImages;
    private Utility mUtility;

    /**
     * the constructor is responsible for instantiating the objects needed
     *
     * @param context
     */
    public ImageSliderPagerAdapter(final Context context, List<ImageModel> liImages) {
        this.context = context;
        mUtility = new Utility(this.context);
        this.liImages = liImages;

    }

    /**
     * This will sets the Page data from the controller starting position.
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        final ImageModel imageModel = liImages.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the page is added to the container below; with true,
        // inflate would return the container itself, so the cast and the returned page would be
        // the pager rather than the item layout.
        ViewGroup layout = (ViewGroup) inflater
                .inflate(R.layout.adapter_slider_pager_items, collection, false);

        final ImageView ivImages = (ImageView) layout.findViewById(R.id.ivSliderImage);
        if (!mUtility.checkNullString(imageModel.image).isEmpty()) {
            // Only spaces are turned into %20 so image paths containing them still form a loadable
            // URL; other characters go through unchanged.
            Picasso.with(context).load(imageModel.image.replaceAll(" ", "%20")).
                    placeholder(R.drawable.app_icon).error(R.drawable.app_icon).fit().into(ivImages);
        } else {
            // Without an image path, the app icon set as placeholder and error drawable fills the
            // page, resized to 200x200 and centered inside.
            Picasso.with(context).load("NoImageAvailable").placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon).resize(200, 200).centerInside().into(ivImages);

        }
        collection.addView(layout);
        // The page view is its own key: isViewFromObject compares it by identity and destroyItem
        // casts it back to a View.
        return layout;
    }

    /**
     * This will gets no of pages receive from the response data.
     */
    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so instantiateItem is never called for it.
        return liImages != null && liImages.size() != 0 ? liImages.size() : 0;
    }

    /**
     * This will destroy the requested view when page goes off-screen.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Checks the view is whether from appropriate object or not.
     * <br> returns <code>true</code>if method parameter view is from object else <code>false</code>
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
