/*
 * Shows a RecyclerView of image tiles, one per NavigationTarget, and opens that target when a tile
 * is tapped. Images are fetched through loadImage with a callback, so each bitmap is placed by
 * finding the view whose tag equals the image URL. A recycled tile whose tag has changed is not
 * given the old image. Each finished load also sets the whole RecyclerView's background color from
 * AppInfo, and each tap is reported as an event.
 */
package com.quatavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatavio.e.ViewCacheHolder;
import com.quatavio.model.AppInfo;
import com.quatavio.model.NavigationTarget;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class ImageModulesAdapter extends  RecyclerView.Adapter {
    /**
     * Never null: the constructor puts an empty list in place of a null argument.
     */
    private List<NavigationTarget> modules;
    private LayoutInflater inflater=null;
    private Activity activity;
    private ImageLoader imageLoader;
    RecyclerView recyclerView;

    public ImageModulesAdapter(Activity activity, List<NavigationTarget> modules,RecyclerView recyclerView) {
        this.activity=activity;
        this.modules=modules;
        if(this.modules==null)
            this.modules=new ArrayList<NavigationTarget>();
        this.recyclerView=recyclerView;
        inflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=ImageLoader.getInstance();
    }

    private void logTemplateClick(String category,String action){
        ApiClient.reportEvent(activity,"templateClick",category,action);
    }

    public ViewCacheHolder createImageHolder(ViewGroup parent,int viewType) {
        View view=inflater.inflate(R.layout.image_modules_item,null);
        return new ViewCacheHolder(view);
    }

    public void clearModules(){
        this.modules.clear();
    }

    public void bindImageHolder(ViewCacheHolder holder,final int position) {
        final NavigationTarget module=modules.get(position);

        ImageView image=(ImageView)holder.findView(R.id.image_modules_item_imageView);

        // onLoadingComplete matches on this URL tag to find which visible tile gets the bitmap.
        image.setTag(module.imageUrl);

        imageLoader.loadImage(module.imageUrl, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {}

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Color.parseColor accepts strings such as "#RRGGBB" and throws
                // IllegalArgumentException on a string it cannot parse.
                int defaultBackgroundColor= Color.parseColor(AppInfo.getImageModulesBackground());
                recyclerView.setBackgroundColor(defaultBackgroundColor);
                // findViewWithTag returns the first matching view, so if two tiles share a URL
                // only one of them gets the bitmap from this callback.
                View taggedView = recyclerView.findViewWithTag(imageUri);
                if (taggedView != null) {
                    ImageView taggedImage = (ImageView) taggedView;
                    taggedImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {}
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationTarget.open(activity,module);
                // The action joins position and title with a dash, e.g. "2-Sale" for the tile at
                // position 2 titled Sale.
                logTemplateClick("imageModules",position + "-" + module.title);
            }
        });
    }

    /**
     * Appends to the existing list; the RecyclerView is not notified here.
     */
    public void addModules(List<NavigationTarget> modules){
        this.modules.addAll(modules);
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageHolder((ViewCacheHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

}
