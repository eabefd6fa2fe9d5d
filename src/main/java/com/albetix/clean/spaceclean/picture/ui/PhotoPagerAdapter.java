/*
 * Supplies a ViewPager with one zoomable PhotoView page per Picture, loading each image from the
 * picture's file path with Glide. The page view itself is the key object the pager tracks, so
 * isViewFromObject compares against it and destroyItem removes that same view from the container.
 */
package com.albetix.clean.spaceclean.picture.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.albetix.clean.spaceclean.picture.Picture;
import com.albetix.clean.spaceclean.picture.photoview.PhotoView;

import java.io.File;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoPagerAdapter extends PagerAdapter {
  private final Context context;
  /**
   * May be null, in which case getCount reports zero pages.
   */
  private final List<Picture> pictures;

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    PhotoView result;
    List<Picture> list = this.pictures;
    // Intrinsics.throwNpe throws NullPointerException, so a null list fails here rather than at
    // list.get.
    if (list == null) {
      Intrinsics.throwNpe();
    }
    Picture picture = list.get(position);
    File file = new File(picture.getFilePath());
    // A picture whose file is gone gets no view, nothing is added to the container and null is
    // returned as its key.
    if (!file.exists()) {
      result = null;
    } else {
      PhotoView photoView = new PhotoView(this.context);
      Glide.with(this.context).load(file).into(photoView);
      if (container != null) {
        container.addView(photoView);
      }

      result = photoView;
    }

    return result;
  }

  @Override
  public int getCount() {
    List<Picture> list = this.pictures;
    return list != null ? list.size() : 0;
  }

  @Override
  public boolean isViewFromObject(View view, Object obj) {
    // areEqual is a null-safe equals, and the key is the page view, so this matches the page built
    // for that key.
    return Intrinsics.areEqual(view, obj);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    Intrinsics.checkParameterIsNotNull(container, "container");
    if (object != null) {
      container.removeView((View)object);
    }

  }

  // Always report items as changed so the pager rebuilds its pages.
  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page.
    return POSITION_NONE;
  }

  public PhotoPagerAdapter(Context mContext, List<Picture> pictures) {
    super();
    Intrinsics.checkParameterIsNotNull(mContext, "mContext");
    this.context = mContext;
    this.pictures = pictures;
  }
}
