package com.valvinor.pit.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvinor.pit.R;
import com.valvinor.pit.models.ImageModel;
import com.valvinor.pit.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageSliderPagerAdapter extends PagerAdapter {
    private Context context;
    private Utility mUtility;
    private List<ImageModel> liImages;

    /**
     * Constructor
     *
     * @param context  Context used for inflating and image loading
     * @param liImages List of images to show in the slider
     */
    public ImageSliderPagerAdapter(Context context, List<ImageModel> liImages) {
        this.context = context;
        mUtility = new Utility(this.context);
        this.liImages = liImages;
    }

    /**
     * Inflates the item view for the View Pager and loads its image
     *
     * @param collection ViewGroup instance
     * @param position   Position of item in View Pager
     * @return layout ViewGroup Instance
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ImageModel imageModel = liImages.get(position);
        // The item is inflated without attaching, because it is added to the pager explicitly
        // below and would otherwise be added twice.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.adapter_slider_pager_items, collection, false);
        ImageView ivImages = (ImageView) layout.findViewById(R.id.ivSliderImage);
        if (!mUtility.checkNullString(imageModel.image).isEmpty()) {
            // Spaces in the path are escaped as %20 so the URL stays valid. fit() scales the image
            // to the ImageView's measured size.
            Picasso.with(context)
                    .load(imageModel.image.replaceAll(" ", "%20"))
                    .placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon)
                    .fit()
                    .into(ivImages);
        } else {
            // A null or empty image path requests a fixed non-URL path instead, so the app icon
            // placeholder or error drawable is shown.
            Picasso.with(context)
                    .load("NoImageAvailable")
                    .placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon)
                    .resize(200,200)
                    .centerInside()
                    .into(ivImages);
        }
        // The pager expects instantiateItem to attach the page itself. The returned layout is the
        // key that isViewFromObject compares and destroyItem removes.
        collection.addView(layout);
        return layout;
    }

    /**
     * @return Count of items in View Pager
     */
    @Override
    public int getCount() {
        // A null or empty list gives zero pages instead of throwing.
        return (liImages != null && liImages.size() != 0 ? liImages.size() : 0);
    }

    /**
     * Removes the item from view pager
     *
     * @param container Container - View Group
     * @param position  Position to be removed
     * @param object    Object
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * @param view   View instance
     * @param object Object instance
     * @return if the given object is from Viewpager
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
