/*
 * Answers version-check queries from an Update fetched earlier: isUpdate returns its flag and
 * getUpdateURL returns its url. The Update travels through parcels as a Serializable, so
 * writeToParcel and the private parcel constructor must stay in step.
 */
package com.elvedex.ycwb.updater;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvedex.ycwb.io.model.IndexPage.Update;

/**
 * The default class which checks a new version
 * from already fetched update information.
 *
 * You can check a new version as you like.
 * So you must define your own version check strategy.
 */
public class SimpleHttpVersionCheckStrategy implements VersionCheckStrategy {

  /**
   * Every query reads this field; if it is null, isUpdate and getUpdateURL throw
   * NullPointerException.
   */
  private Update update ;
  public static final Parcelable.Creator<SimpleHttpVersionCheckStrategy> CREATOR = new Parcelable.Creator<SimpleHttpVersionCheckStrategy>() {

    @Override
    public SimpleHttpVersionCheckStrategy createFromParcel(Parcel source) {
      return new SimpleHttpVersionCheckStrategy(source);
    }

    @Override
    public SimpleHttpVersionCheckStrategy[] newArray(int size) {
      return new SimpleHttpVersionCheckStrategy[size];
    }
  };

  private SimpleHttpVersionCheckStrategy(Parcel source) {
	  // Must read exactly what writeToParcel wrote, which is a single Serializable.
	  this.update = (Update) source.readSerializable();
  }

  public SimpleHttpVersionCheckStrategy(Update update){
	  this.update = update;
  }
  /** 
   * Whether the update information flags a newer version of APK.
   */
  @Override
  public boolean isUpdate() throws Exception {
    return this.update.flag;
  }

  @Override
  public String getUpdateURL() throws Exception{
    return this.update.url;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
	  dest.writeSerializable(update);
  }
}
