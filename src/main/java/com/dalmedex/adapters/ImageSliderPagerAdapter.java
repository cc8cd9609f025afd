/*
 * Fills a pager slider with one page per ImageModel. instantiateItem inflates a page, loads its
 * image through Picasso and adds the page to the container. The page view itself is the key
 * object, so isViewFromObject compares by identity and destroyItem removes that same view. The
 * list is kept by reference, so later changes to it change the page count.
 */
package com.dalmedex.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalmedex.R;
import com.dalmedex.models.ImageModel;
import com.dalmedex.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageSliderPagerAdapter extends PagerAdapter {
    private Context context;
    private Utility mUtility;
    private List<ImageModel> liImages;

    public ImageSliderPagerAdapter(Context context, List<ImageModel> liImages) {
        this.context = context;
        this.mUtility = new Utility(this.context);
        this.liImages = liImages;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // position runs from 0 to getCount() - 1, so the list must not shrink between getCount and
        // this call.
        ImageModel imageModel = liImages.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The page is inflated without being attached (false) so it can be added exactly once, at
        // the end of this method.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.adapter_slider_pager_items, collection, false);
        ImageView ivImages = (ImageView) layout.findViewById(R.id.ivSliderImage);
        // Only a non-empty image string is loaded as a URL, with spaces encoded first, e.g. "my
        // pic.png" becomes "my%20pic.png"; otherwise a fixed string is loaded at 200x200, with
        // app_icon as placeholder and error image.
        if (!mUtility.checkNullString(imageModel.image).isEmpty()) {
            Picasso.with(context)
                    .load(imageModel.image.replaceAll(" ", "%20"))
                    .placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon)
                    .fit()
                    .into(ivImages);
        } else {
            Picasso.with(context)
                    .load("NoImageAvailable")
                    .placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon)
                    .resize(200, 200)
                    .centerInside()
                    .into(ivImages);
        }
        // The page must be added to the container here because destroyItem later removes this same
        // view.
        collection.addView(layout);
        return layout;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages instead of throwing.
        return (liImages != null && liImages.size() != 0) ? liImages.size() : 0;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page layout that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
