/*
 * Holds search filters, namely a gender code, country, city and three yes/no options. They can be
 * filled from a JSON object, edited through setters, and passed between Android components as a
 * Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes them, and
 * each boolean is carried as an int, 1 or 0.
 */
package pelmelin.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SearchCriteria implements Parcelable {

	public static Creator<SearchCriteria> CREATOR = new Creator<SearchCriteria>() {
		@Override
		public SearchCriteria[] newArray(int size) {
			return new SearchCriteria[size];
		}
		
		@Override
		public SearchCriteria createFromParcel(Parcel source) {
			return new SearchCriteria(source);
		}
	};
	
	private int mGender;
	private String mCountry;
	private String mCity;
	private boolean mNearMyAge;
	private boolean mProfilePhoto;
	private boolean mNearby;

	public SearchCriteria() {
		
	}
	
	/**
	 * Must stay in step with writeToParcel: adding, removing or reordering a field on one side
	 * only makes every later field read the wrong value.
	 */
	public SearchCriteria(Parcel source) {
		mGender = source.readInt();
		mCountry = source.readString();
		mCity = source.readString();
		mNearMyAge = source.readInt() == 1;
		mProfilePhoto = source.readInt() == 1;
		mNearby = source.readInt() == 1;
	}
	
	public void update(JSONObject src) {
		// A null source leaves every field unchanged; otherwise a missing key resets its field,
		// because optInt gives 0 and optString gives an empty string.
		if (src != null) {
			mGender = src.optInt("gender");
			mCountry = src.optString("country");
			mCity = src.optString("city");
			// Only the value 1 counts as true; 2, 0 or a missing key all give false.
			mNearMyAge = src.optInt("near_my_age") == 1;
			mProfilePhoto = src.optInt("with_photo") == 1;
			mNearby = src.optInt("nearby") == 1;
		}
	}
	
	public int getGender() {
		return mGender;
	}
	
	public void setGender(int gender) {
		mGender = gender;
	}
	
	public String getCountry() {
		return mCountry;
	}
	
	public void setCountry(String country) {
		mCountry = country;
	}
	
	public boolean isNearMyAge() {
		return mNearMyAge;
	}
	
	public void setNearMyAge(boolean isNearMyAge) {
		mNearMyAge = isNearMyAge;
	}
	
	public boolean hasProfilePhoto() {
		return mProfilePhoto;
	}
	
	public void setProfilePhoto(boolean hasProfilePhoto) {
		mProfilePhoto = hasProfilePhoto;
	}
	
	public boolean isNearby() {
		return mNearby;
	}
	
	public void setNearby(boolean isNearby) {
		mNearby = isNearby;
	}
	
	public String getCity() {
		return mCity;
	}
	
	public void setCity(String city) {
		mCity = city;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mGender);
		dest.writeString(mCountry);
		dest.writeString(mCity);
		dest.writeInt(mNearMyAge ? 1 : 0);
		dest.writeInt(mProfilePhoto ? 1 : 0);
		dest.writeInt(mNearby ? 1 : 0);
	}
}
