/*
 * Holds the settings for entering a random video chat, read once from a JSON object and then
 * passed between Android components as a Parcelable. The public constructor, or getEntryInfo,
 * fills every field from optional JSON keys with per-key fallbacks. It turns two JSON arrays into
 * string collections and one into a list of VideoChatCountryInfo objects. writeToParcel and the
 * private Parcel constructor copy the same fields in the same order, so the two must always be
 * edited together. After creation, getters expose the values, a few setters adjust them in place,
 * and the two region lookups scan the country list for the selected entry.
 */
package chat.meet.date.me.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class VideoChatRandomCallEntry implements Parcelable
{
	/**
	 * JSON key names read by the public constructor; they must match the server's names exactly,
	 * including have_call_waiting, the only one with underscores, and shouldTopUpMessageHide,
	 * whose word order differs from the constant's name.
	 */
	private static final String KEY_GENDER_SELECTION = "genderSelection";
	private static final String KEY_COINS = "coins";
	private static final String KEY_IS_VIDEO_CHAT_VIP = "isVideoChatVip";
	private static final String KEY_PHOTO_720 = "photo720";
	private static final String KEY_PHOTO_720_BLURRED = "photo720Blurred";
	private static final String KEY_SIGNALING_TOKEN = "signalingToken";
	private static final String KEY_CAN_SELECT_MALE = "canSelectMale";
	private static final String KEY_CAN_SELECT_FEMALE = "canSelectFemale";
	private static final String KEY_TOP_UP_MESSAGE = "topUpMessage";
	private static final String KEY_MALE_CHARGE_MESSAGE = "maleChargeMessage";
	private static final String KEY_FEMALE_CHARGE_MESSAGE = "femaleChargeMessage";
	private static final String KEY_BOTH_CHARGE_MESSAGE = "bothChargeMessage";
	private static final String KEY_PING_SEARCH_INTERVAL = "pingSearchInterval";
	private static final String KEY_CALL_INVITATION_TIMEOUT = "callInvitationTimeout";
	private static final String KEY_SHOW_DIALOG_TIMEOUT = "showDialogTimeout";
	private static final String KEY_ONE_TIME_DIALOG_WARNING_TEXT = "oneTimeDialogWarningText";
	private static final String KEY_ONE_TIME_DIALOG_BUTTON_TEXT = "oneTimeDialogButtonText";
	private static final String KEY_SEARCH_WARNING_TEXTS = "searchWarningTexts";
	private static final String KEY_IS_HISTORY_EMPTY = "isHistoryEmpty";
	private static final String KEY_SEARCH_REQUEST_START_DELAY_MILLIS = "searchRequestStartDelayMillis";
	private static final String KEY_SHOW_TYPE = "showType";
	private static final String KEY_POINTS = "points";
	private static final String KEY_SHOULD_HIDE_TOP_UP_MESSAGE = "shouldTopUpMessageHide";
	private static final String KEY_GENDER_CHANGE_REQUIRED_COIN = "genderChangeRequiredCoin";
	private static final String KEY_SHOULD_SHOW_VIP_DIALOG_ON_BACK_PRESS = "shouldShowVIPDialogOnBackFromSearch";
	private static final String KEY_PHOTOS_TO_SHOW_ON_SEARCH = "photosToShowOnSearch";
	private static final String KEY_PHOTOS_TO_SHOW_ON_SEARCH_MS = "photosToShowOnSearchTimePerPhotoMS";
	private static final String KEY_COUNTRIES_LIST = "countryList";
	/**
	 * These four keys are looked up inside each object of the countryList array, not on the
	 * top-level response.
	 */
	private static final String KEY_COUNTRY_TEXT = "text";
	private static final String KEY_COUNTRY_SERVER_KEY = "serverKey";
	private static final String KEY_COUNTRY_CAN_SELECT = "canSelect";
	private static final String KEY_COUNTRY_SELECTED = "selected";
	private static final String KEY_HAS_WAITING_CALL = "have_call_waiting";
	private static final String KEY_CALL_INVITATION_DELAY_MS = "callInvitationDelayMS";
	private static final String KEY_IS_ENTRY_ONLINE_USERS_VISIBLE = "isEntryOnlineUsersVisible";
	private static final String KEY_SIGNALING_USERNAME = "signalingUsername";
	private static final String KEY_SHOULD_SHOW_PROMOTION_DIALOG = "shouldShowPromotionDialog";
	private static final String KEY_BACKGROUND_IMAGE_PROMOTION_DIALOG = "backgroundImagePromotionDialog";
	private static final String KEY_IS_CLOSE_BUTTON_BLACK_ON_PROMOTION_DIALOG = "isCloseButtonBlackOnPromotionDialog";
	private static final String KEY_SHOULD_SHOW_GENDER_SELECTION_DIALOG = "shouldShowGenderSelectionDialog";
	private static final String KEY_PROMOTION_DIALOG_CALLBACK_URL = "promotionDialogCallbackUrl";
	private static final String KEY_CHEAP_COINS_ENTRY_DIALOG_BUTTON_TEXT = "cheapCoinsOnEntryDialogButtonText";
	private static final String KEY_CHEAP_COINS_ENTRY_DIALOG_BUTTON_TEXT_COLOR = "cheapCoinsOnEntryDialogButtonTextColor";
	private static final String KEY_CHEAP_COINS_ENTRY_DIALOG_BUTTON_BACKGROUND_COLOR = "cheapCoinsOnEntryDialogButtonBackgroundColor";

	private int				genderSelection;
	private int             coins;
	private String          photo720;
	private String          photo720Blurred;
	private boolean         isVideoChatVip;
	private boolean         canSelectMale;
	private boolean         canSelectFemale;
	private String          topUpMessage;
	private String          maleChargeMessage;
	private String          femaleChargeMessage;
	private String          bothChargeMessage;
	private int             pingSearchInterval;
	private int             callInvitationTimeout;
	private int             showDialogTimeout;
	private String          oneTimeDialogWarningText;
	private String          oneTimeDialogButtonText;
	/**
	 * The JSON constructor never leaves this null: a missing or empty searchWarningTexts array
	 * becomes a zero-length array.
	 */
	private String[]        searchWarningTexts;
	private boolean         isHistoryEmpty;
	private int             searchRequestStartDelayMillis;
	private String          signalingToken;
	private String          showType;
	/**
	 * Stored as the decimal text of an int so setPoints can parse it back; the JSON constructor
	 * turns a missing points key into "0".
	 */
	private String          points;
	/**
	 * Boxed, unlike the other flags, but both constructors assign it from a primitive boolean, so
	 * neither leaves it null; writeToParcel unboxes it.
	 */
	private Boolean			shouldTopUpMessageHide;
	private int             genderChangeRequiredCoin;
	private boolean         shouldShowVIPDialog;
	/**
	 * The JSON constructor gives empty lists, not null, for photoUrls and countries when their
	 * arrays are missing or empty.
	 */
	private ArrayList<String>               photoUrls;
	/**
	 * Read with no explicit fallback, so a missing key gives 0 here, unlike the other timing
	 * fields, which have nonzero defaults.
	 */
	private int                             eachPhotoDisplayMs;
	private ArrayList<VideoChatCountryInfo> countries;
	private boolean                         isEntryOnlineUsersVisible;
	private boolean hasWaitingCall;
	private int callInvitationDelayMS;
	private String signalingUsername;
	private boolean shouldShowPromotionDialog;
	private String backgroundImagePromotionDialog;
	private boolean isCloseButtonBlackOnPromotionDialog;
	private boolean shouldShowGenderSelectionDialog;
	private String promotionDialogCallbackUrl;
	private String                          cheapCoinsOnEntryDialogButtonText;
	private String                          cheapCoinsOnEntryDialogButtonTextColor;
	private String                          cheapCoinsOnEntryDialogButtonBackgroundColor;

	/**
	 * Android unparcels this type through this static CREATOR field; createFromParcel delegates to
	 * the private Parcel constructor, and newArray supplies typed arrays for parcelled arrays of
	 * entries.
	 */
	public static final Parcelable.Creator<VideoChatRandomCallEntry> CREATOR = new Parcelable.Creator<VideoChatRandomCallEntry>()
	{
		@Override
		public VideoChatRandomCallEntry createFromParcel(Parcel source)
		{
			return new VideoChatRandomCallEntry(source);
		}

		@Override
		public VideoChatRandomCallEntry[] newArray(int size)
		{
			return new VideoChatRandomCallEntry[size];
		}
	};

	/**
	 * Uses only opt* lookups, so a missing key or a value of the wrong type never throws; each
	 * field falls back to its default instead. For example, an empty JSON object gives coins 0,
	 * pingSearchInterval 10, isHistoryEmpty true and empty strings for the text fields.
	 */
	public VideoChatRandomCallEntry(JSONObject callEntryJsonObject)
	{
		genderSelection = callEntryJsonObject.optInt(KEY_GENDER_SELECTION);
		coins = callEntryJsonObject.optInt(KEY_COINS);
		photo720 = callEntryJsonObject.optString(KEY_PHOTO_720);
		photo720Blurred = callEntryJsonObject.optString(KEY_PHOTO_720_BLURRED);
		signalingToken = callEntryJsonObject.optString(KEY_SIGNALING_TOKEN, "");
		isVideoChatVip = callEntryJsonObject.optBoolean(KEY_IS_VIDEO_CHAT_VIP);
		canSelectMale = callEntryJsonObject.optBoolean(KEY_CAN_SELECT_MALE);
		canSelectFemale = callEntryJsonObject.optBoolean(KEY_CAN_SELECT_FEMALE);
		topUpMessage = callEntryJsonObject.optString(KEY_TOP_UP_MESSAGE);
		maleChargeMessage = callEntryJsonObject.optString(KEY_MALE_CHARGE_MESSAGE, "");
		femaleChargeMessage = callEntryJsonObject.optString(KEY_FEMALE_CHARGE_MESSAGE, "");
		bothChargeMessage = callEntryJsonObject.optString(KEY_BOTH_CHARGE_MESSAGE, "");
		// Fallbacks differ per key: a missing or non-numeric pingSearchInterval gives 10,
		// callInvitationTimeout 5 and showDialogTimeout 15, while int keys read without a
		// fallback, such as coins, give 0.
		pingSearchInterval = callEntryJsonObject.optInt(KEY_PING_SEARCH_INTERVAL, 10);
		callInvitationTimeout = callEntryJsonObject.optInt(KEY_CALL_INVITATION_TIMEOUT, 5);
		showDialogTimeout = callEntryJsonObject.optInt(KEY_SHOW_DIALOG_TIMEOUT, 15);
		oneTimeDialogWarningText = callEntryJsonObject.optString(KEY_ONE_TIME_DIALOG_WARNING_TEXT);
		oneTimeDialogButtonText = callEntryJsonObject.optString(KEY_ONE_TIME_DIALOG_BUTTON_TEXT);
		// Goes through an ArrayList and then toArray with a zero-length prototype, so an absent
		// array yields an empty String array instead of null.
		searchWarningTexts = convertJsonStringArrayToArrayList(callEntryJsonObject.optJSONArray(KEY_SEARCH_WARNING_TEXTS)).toArray(new String[0]);
		// Defaults to true when the key is missing, unlike every other flag here, which defaults
		// to false.
		isHistoryEmpty = callEntryJsonObject.optBoolean(KEY_IS_HISTORY_EMPTY, true);
		searchRequestStartDelayMillis = callEntryJsonObject.optInt(KEY_SEARCH_REQUEST_START_DELAY_MILLIS, 1000);
		showType = callEntryJsonObject.optString(KEY_SHOW_TYPE);
		// Read as an int and then turned into text: a JSON value of 12 becomes "12", and a missing
		// or non-numeric value becomes "0".
		points =  String.valueOf(callEntryJsonObject.optInt(KEY_POINTS));
		shouldTopUpMessageHide = callEntryJsonObject.optBoolean(KEY_SHOULD_HIDE_TOP_UP_MESSAGE, false);
		genderChangeRequiredCoin = callEntryJsonObject.optInt(KEY_GENDER_CHANGE_REQUIRED_COIN, 0);
		shouldShowVIPDialog = callEntryJsonObject.optBoolean(KEY_SHOULD_SHOW_VIP_DIALOG_ON_BACK_PRESS, false);
		photoUrls = convertJsonStringArrayToArrayList(callEntryJsonObject.optJSONArray(KEY_PHOTOS_TO_SHOW_ON_SEARCH));
		eachPhotoDisplayMs = callEntryJsonObject.optInt(KEY_PHOTOS_TO_SHOW_ON_SEARCH_MS);
		// Each element of countryList becomes one VideoChatCountryInfo, in array order; which
		// entry counts as chosen is decided later by getSelectedRegion and
		// getSelectedRegionServerKey.
		countries = convertJsonCountryInfoArrayToArrayList(callEntryJsonObject.optJSONArray(KEY_COUNTRIES_LIST));
		hasWaitingCall = callEntryJsonObject.optBoolean(KEY_HAS_WAITING_CALL, false);
		isEntryOnlineUsersVisible = callEntryJsonObject.optBoolean(KEY_IS_ENTRY_ONLINE_USERS_VISIBLE, false);
		callInvitationDelayMS = callEntryJsonObject.optInt(KEY_CALL_INVITATION_DELAY_MS, 500);
		signalingUsername = callEntryJsonObject.optString(KEY_SIGNALING_USERNAME, "");
		shouldShowPromotionDialog = callEntryJsonObject.optBoolean(KEY_SHOULD_SHOW_PROMOTION_DIALOG, false);
		backgroundImagePromotionDialog = callEntryJsonObject.optString(KEY_BACKGROUND_IMAGE_PROMOTION_DIALOG, "");
		isCloseButtonBlackOnPromotionDialog = callEntryJsonObject.optBoolean(KEY_IS_CLOSE_BUTTON_BLACK_ON_PROMOTION_DIALOG, false);
		shouldShowGenderSelectionDialog = callEntryJsonObject.optBoolean(KEY_SHOULD_SHOW_GENDER_SELECTION_DIALOG, false);
		promotionDialogCallbackUrl = callEntryJsonObject.optString(KEY_PROMOTION_DIALOG_CALLBACK_URL, "");
		cheapCoinsOnEntryDialogButtonText = callEntryJsonObject.optString(KEY_CHEAP_COINS_ENTRY_DIALOG_BUTTON_TEXT, "");
		cheapCoinsOnEntryDialogButtonTextColor = callEntryJsonObject.optString(KEY_CHEAP_COINS_ENTRY_DIALOG_BUTTON_TEXT_COLOR, "");
		cheapCoinsOnEntryDialogButtonBackgroundColor = callEntryJsonObject.optString(KEY_CHEAP_COINS_ENTRY_DIALOG_BUTTON_BACKGROUND_COLOR, "");
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a Parcel carries no field
	 * names, so any change in order or type shifts every value that follows.
	 */
	private VideoChatRandomCallEntry(Parcel parcel)
	{
		genderSelection = parcel.readInt();
		coins = parcel.readInt();
		photo720 = parcel.readString();
		photo720Blurred = parcel.readString();
		signalingToken = parcel.readString();
		// Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
		// as true.
		isVideoChatVip = parcel.readByte() != 0;
		canSelectMale = parcel.readByte() != 0;
		canSelectFemale = parcel.readByte() != 0;
		topUpMessage = parcel.readString();
		maleChargeMessage = parcel.readString();
		femaleChargeMessage = parcel.readString();
		bothChargeMessage = parcel.readString();
		pingSearchInterval = parcel.readInt();
		callInvitationTimeout = parcel.readInt();
		showDialogTimeout = parcel.readInt();
		oneTimeDialogWarningText = parcel.readString();
		oneTimeDialogButtonText = parcel.readString();
		// Pairs with writeStringArray, which writes the length followed by each string.
		searchWarningTexts = parcel.createStringArray();
		isHistoryEmpty = parcel.readByte() != 0;
		searchRequestStartDelayMillis = parcel.readInt();
		showType = parcel.readString();
		points = parcel.readString();
		shouldTopUpMessageHide = parcel.readByte() != 0;
		genderChangeRequiredCoin = parcel.readInt();
		shouldShowVIPDialog = parcel.readByte() != 0;
		// Pairs with writeList; the null class loader lets Parcel use its default loader to
		// rebuild the elements.
		photoUrls = parcel.readArrayList(null);
		eachPhotoDisplayMs = parcel.readInt();
		countries = parcel.readArrayList(null);
		hasWaitingCall = parcel.readByte() != 0;
		isEntryOnlineUsersVisible = parcel.readByte() != 0;
		callInvitationDelayMS = parcel.readInt();
		signalingUsername = parcel.readString();
		shouldShowPromotionDialog = parcel.readByte() != 0;
		backgroundImagePromotionDialog = parcel.readString();
		isCloseButtonBlackOnPromotionDialog = parcel.readByte() != 0;
		shouldShowGenderSelectionDialog = parcel.readByte() != 0;
		promotionDialogCallbackUrl = parcel.readString();
		cheapCoinsOnEntryDialogButtonText = parcel.readString();
		cheapCoinsOnEntryDialogButtonTextColor = parcel.readString();
		cheapCoinsOnEntryDialogButtonBackgroundColor = parcel.readString();
	}

	/**
	 * Converts each element to text with optString, keeping array order, so ["a", 5] becomes ["a",
	 * "5"].
	 */
	private static ArrayList<String> convertJsonStringArrayToArrayList(JSONArray jsonArray)
	{
		// Null and empty input both return a new empty list, so callers never receive null from
		// this helper.
		if((jsonArray == null) || (jsonArray.length() == 0))
		{
			return new ArrayList<>();
		}
		ArrayList<String> arrayListImages = new ArrayList<>();
		for(int i = 0; i < jsonArray.length(); i++)
		{
			arrayListImages.add(jsonArray.optString(i));
		}
		return arrayListImages;
	}

	/**
	 * Builds one VideoChatCountryInfo per element from its text, serverKey, canSelect and selected
	 * keys. Missing string keys become empty text, and missing flags become false.
	 */
	private static ArrayList<VideoChatCountryInfo> convertJsonCountryInfoArrayToArrayList(JSONArray jsonArray)
	{
		if((jsonArray == null) || (jsonArray.length() == 0))
		{
			return new ArrayList<>();
		}
		ArrayList<VideoChatCountryInfo> arrayListCountries = new ArrayList<>();
		for(int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject jsonObjectCountry = jsonArray.optJSONObject(i);
			arrayListCountries.add(new VideoChatCountryInfo(jsonObjectCountry.optString(KEY_COUNTRY_TEXT), jsonObjectCountry.optString(KEY_COUNTRY_SERVER_KEY), jsonObjectCountry.optBoolean(KEY_COUNTRY_CAN_SELECT), jsonObjectCountry.optBoolean(KEY_COUNTRY_SELECTED)));
		}
		return arrayListCountries;
	}

	/**
	 * Static factory that does the same as calling the public JSON constructor directly.
	 */
	public static VideoChatRandomCallEntry getEntryInfo(JSONObject response)
	{
		return new VideoChatRandomCallEntry(response);
	}

	public boolean isShouldShowVIPDialog()
	{
		return shouldShowVIPDialog;
	}

	public int getGenderSelection()
	{
		return genderSelection;
	}

	/**
	 * Setters change only this instance; an entry already rebuilt from a parcel keeps the values
	 * it was written with.
	 */
	public void setGenderSelection(int genderSelection)
	{
		this.genderSelection = genderSelection;
	}

	public String getPhoto720()
	{
		return photo720;
	}

	public String getPhoto720Blurred()
	{
		return photo720Blurred;
	}

	public int getCoins()
	{
		return coins;
	}

	public void setCoins(int coin)
	{
		this.coins = coin;
	}

	public String getSignalingToken()
	{
		return signalingToken;
	}

	public void setSignalingToken(String signalingToken)
	{
		this.signalingToken = signalingToken;
	}

	public boolean isVideoChatVip()
	{
		return isVideoChatVip;
	}

	public boolean canSelectMale()
	{
		return canSelectMale;
	}

	public boolean canSelectFemale()
	{
		return canSelectFemale;
	}

	public String getTopUpMessage()
	{
		return topUpMessage;
	}

	public String getMaleChargeMessage()
	{
		return maleChargeMessage;
	}

	public String getFemaleChargeMessage()
	{
		return femaleChargeMessage;
	}

	public String getBothChargeMessage()
	{
		return bothChargeMessage;
	}

	public int getPingSearchInterval()
	{
		return pingSearchInterval;
	}

	public int getCallInvitationTimeout()
	{
		return callInvitationTimeout;
	}

	public int getShowDialogTimeout()
	{
		return showDialogTimeout;
	}

	public String getOneTimeDialogWarningText()
	{
		return oneTimeDialogWarningText;
	}

	public void setOneTimeDialogWarningText(String oneTimeDialogWarningText)
	{
		this.oneTimeDialogWarningText = oneTimeDialogWarningText;
	}

	public String getShowType()
	{
		return showType;
	}

	public String getPoints()
	{
		return points;
	}

	/**
	 * Adds point to the current total rather than replacing it: it parses the stored text and
	 * stores the sum as text. For example, points "40" followed by setPoints(5) becomes "45", and
	 * setPoints(-10) then gives "35".
	 */
	public void setPoints(int point)
	{
		this.points = String.valueOf(Integer.valueOf(points) + point);
	}

	public String getOneTimeDialogButtonText()
	{
		return oneTimeDialogButtonText;
	}

	/**
	 * Returns the stored array itself, so changes to its elements show up in this entry and in any
	 * later parcel.
	 */
	public String[] getSearchWarningTexts()
	{
		return searchWarningTexts;
	}

	public int getSearchRequestStartDelayMillis()
	{
		return searchRequestStartDelayMillis;
	}

	public boolean isHistoryEmpty()
	{
		return isHistoryEmpty;
	}

	/**
	 * Returns the boxed value; both constructors set it from a primitive, so it is non-null unless
	 * another caller changes the field.
	 */
	public Boolean getShouldTopUpMessageHide()
	{
		return shouldTopUpMessageHide;
	}

	public boolean isEntryOnlineUsersVisible()
	{
		return isEntryOnlineUsersVisible;
	}
	public void setEntryOnlineUsersVisible(boolean isEntryOnlineUsersVisible)
	{
		this.isEntryOnlineUsersVisible = isEntryOnlineUsersVisible;
	}
	public int getGenderChangeRequiredCoin()
	{
		return genderChangeRequiredCoin;
	}

	public void setGenderChangeRequiredCoin(int genderChangeRequiredCoin)
	{
		this.genderChangeRequiredCoin = genderChangeRequiredCoin;
	}

	/**
	 * Returns the stored list itself rather than a copy, so the caller's edits change this entry.
	 */
	public ArrayList<String> getPhotoUrls()
	{
		return photoUrls;
	}

	public int getEachPhotoDisplayMs()
	{
		return eachPhotoDisplayMs;
	}

	public ArrayList<VideoChatCountryInfo> getCountries()
	{
		return countries;
	}

	/**
	 * Scans countries in list order and returns the text of the first entry whose selected flag is
	 * set. Later selected entries are ignored, and if none is selected or the list is empty the
	 * result is null.
	 */
	public String getSelectedRegion()
	{
		for(VideoChatCountryInfo info : countries)
		{
			if(info.isSelected())
			{
				return info.getText();
			}
		}
		return null;
	}

	/**
	 * Same scan as getSelectedRegion but returns the server key, so both methods agree on the
	 * chosen entry while the list is unchanged.
	 */
	public String getSelectedRegionServerKey()
	{
		for(VideoChatCountryInfo info : countries)
		{
			if(info.isSelected())
			{
				return info.getServerKey();
			}
		}
		return null;
	}

	public boolean isHasWaitingCall()
	{
		return hasWaitingCall;
	}

	public void setHasWaitingCall(boolean hasWaitingCall)
	{
		this.hasWaitingCall = hasWaitingCall;
	}

	public int getCallInvitationDelayMS()
	{
		return callInvitationDelayMS;
	}

	public String getSignalingUsername()
	{
		return signalingUsername;
	}

	public boolean isShouldShowPromotionDialog()
	{
		return shouldShowPromotionDialog;
	}

	public String getBackgroundImagePromotionDialog()
	{
		return backgroundImagePromotionDialog;
	}

	public boolean isCloseButtonBlackOnPromotionDialog()
	{
		return isCloseButtonBlackOnPromotionDialog;
	}

	public boolean isShouldShowGenderSelectionDialog()
	{
		return shouldShowGenderSelectionDialog;
	}

	public String getPromotionDialogCallbackUrl()
	{
		return promotionDialogCallbackUrl;
	}

	public String getCheapCoinsOnEntryDialogButtonText()
	{
		return cheapCoinsOnEntryDialogButtonText;
	}

	public void setCheapCoinsOnEntryDialogButtonText(String cheapCoinsOnEntryDialogButtonText)
	{
		this.cheapCoinsOnEntryDialogButtonText = cheapCoinsOnEntryDialogButtonText;
	}

	public String getCheapCoinsOnEntryDialogButtonBackgroundColor()
	{
		return cheapCoinsOnEntryDialogButtonBackgroundColor;
	}

	public String getCheapCoinsOnEntryDialogButtonTextColor()
	{
		return cheapCoinsOnEntryDialogButtonTextColor;
	}

	/**
	 * Returns 0 because none of the written fields is a file descriptor.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes the fields in the fixed order the Parcel constructor reads them; adding a field means
	 * adding it at the same position in both. The flags argument is not consulted.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.genderSelection);
		dest.writeInt(this.coins);
		dest.writeString(this.photo720);
		dest.writeString(this.photo720Blurred);
		dest.writeString(this.signalingToken);
		dest.writeByte((byte) (this.isVideoChatVip ? 1 : 0));
		dest.writeByte((byte) (this.canSelectMale ? 1 : 0));
		dest.writeByte((byte) (this.canSelectFemale ? 1 : 0));
		dest.writeString(this.topUpMessage);
		dest.writeString(this.maleChargeMessage);
		dest.writeString(this.femaleChargeMessage);
		dest.writeString(this.bothChargeMessage);
		dest.writeInt(this.pingSearchInterval);
		dest.writeInt(this.callInvitationTimeout);
		dest.writeInt(this.showDialogTimeout);
		dest.writeString(this.oneTimeDialogWarningText);
		dest.writeString(this.oneTimeDialogButtonText);
		// Writes the array length and then each string, which createStringArray reads back into a
		// new array.
		dest.writeStringArray(this.searchWarningTexts);
		dest.writeByte((byte)(this.isHistoryEmpty ? 1 : 0));
		dest.writeInt(this.searchRequestStartDelayMillis);
		dest.writeString(this.showType);
		dest.writeString(this.points);
		// Unboxes the Boolean field; both constructors leave it non-null, and no setter in this
		// class changes it.
		dest.writeByte((byte)(this.shouldTopUpMessageHide ? 1 : 0));
		dest.writeInt(this.genderChangeRequiredCoin);
		dest.writeByte((byte)(this.shouldShowVIPDialog ? 1 : 0));
		// writeList records each element's type with its value so readArrayList can rebuild the
		// list; photoUrls and countries must keep their places around eachPhotoDisplayMs to match
		// the reader.
		dest.writeList(this.photoUrls);
		dest.writeInt(this.eachPhotoDisplayMs);
		dest.writeList(this.countries);
		dest.writeByte((byte)(this.hasWaitingCall ? 1 : 0));
		dest.writeByte((byte)(this.isEntryOnlineUsersVisible ? 1 : 0));
		dest.writeInt(this.callInvitationDelayMS);
		dest.writeString(this.signalingUsername);
		dest.writeByte((byte)(this.shouldShowPromotionDialog ? 1 : 0));
		dest.writeString(this.backgroundImagePromotionDialog);
		dest.writeByte((byte)(this.isCloseButtonBlackOnPromotionDialog ? 1 : 0));
		dest.writeByte((byte)(this.shouldShowGenderSelectionDialog ? 1 : 0));
		dest.writeString(this.promotionDialogCallbackUrl);
		dest.writeString(this.cheapCoinsOnEntryDialogButtonText);
		dest.writeString(this.cheapCoinsOnEntryDialogButtonTextColor);
		dest.writeString(this.cheapCoinsOnEntryDialogButtonBackgroundColor);
	}
}
