/*
 * Parcelable holder for a list of FAQ articles and a Pagination, written after the data from
 * super.writeToParcel. The Parcel constructor must read in exactly the order writeToParcel writes:
 * superclass data first, then the typed list, then the pagination.
 */
package com.freshchat.consumer.sdk.service.e;

import android.os.Parcel;
import android.os.Parcelable;

import com.freshchat.consumer.sdk.beans.FAQ;
import com.freshchat.consumer.sdk.beans.Pagination;

import java.util.List;

public class ai extends ag {

  @d.d.e.y.c_2("articles")
  private List<FAQ> articles;
  private Pagination pagination;

  public ai() {
  }

  protected ai(Parcel in) {
    super(in);
    articles = in.createTypedArrayList(FAQ.CREATOR);
    pagination = in.readParcelable(Pagination.class.getClassLoader());
  }

  public static final Parcelable.Creator<ai> CREATOR = new aj();

  @Override
  public int describeContents() {
    return 0;
  }

  public List<FAQ> iV() {
    // Returns the stored list itself, not a copy.
    return articles;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeTypedList(articles);
    dest.writeParcelable(pagination, flags);
  }
}
