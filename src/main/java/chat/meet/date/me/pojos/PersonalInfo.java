/*
 * Profile data that update fills from a server response and toMap flattens into a String-to-String
 * map keyed by server field names. clone copies every field into a new instance. Because all
 * fields are primitives or Strings, later changes to the copy do not reach the original.
 */
package chat.meet.date.me.pojos;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.model.IPersonalInfo;

public class PersonalInfo implements IPersonalInfo, Cloneable {

    private String nameSurname;

    private String status;

    private int gender;

    /**
     * Read from JSON and exposed through canChangeGender, but toMap does not write it.
     */
    private boolean canChangeGender;

    private int birthDay;

    private int birthMonth;

    private int birthYear;

    private int interestedIn;

    private int lookingFor;

    private int eyeColor;

    private int hairColor;

    private int height;

    private int relationship;

    private int education;

    private String favouriteMusic;

    private String favouriteTVShows;

    private String favouriteMovies;

    private String favouriteBooks;

    /**
     * Every int becomes its decimal text, so birthYear 1990 gives "birth" to "1990" and an unset
     * int gives "0". String fields go in as they are, so one never set or updated is a null value,
     * which HashMap accepts. The year goes under "birth", while update reads it from
     * birth_details.year.
     */
    @Override
    public Map<String, String> toMap() {
        Map<String, String> dataMap = new HashMap<>();

        dataMap.put("namesurname", nameSurname);
        dataMap.put("gender", String.valueOf(gender));
        dataMap.put("birth", String.valueOf(birthYear));
        dataMap.put("month", String.valueOf(birthMonth));
        dataMap.put("day", String.valueOf(birthDay));
        dataMap.put("looking_for", String.valueOf(lookingFor));
        dataMap.put("interested_in", String.valueOf(interestedIn));
        dataMap.put("relationship", String.valueOf(relationship));
        dataMap.put("education", String.valueOf(education));
        dataMap.put("height", String.valueOf(height));
        dataMap.put("eye_color", String.valueOf(eyeColor));
        dataMap.put("hair_color", String.valueOf(hairColor));
        dataMap.put("music", favouriteMusic);
        dataMap.put("tv_shows", favouriteTVShows);
        dataMap.put("movies", favouriteMovies);
        dataMap.put("books", favouriteBooks);
        dataMap.put("status", status);

        return dataMap;
    }

    /**
     * Reads two independent sections, user and personalinfo_array. If one is absent its fields
     * keep their previous values, so a response carrying only one section updates only that part.
     * Inside a present section, a missing key resets its field to 0, false or an empty string.
     */
    @Override
    public void update(JSONObject jsonObject) {

        JSONObject userInfo = jsonObject.optJSONObject("user");
        if (null != userInfo) {
            nameSurname = userInfo.optString("namesurname");
            gender = userInfo.optInt("gender");
            canChangeGender = userInfo.optBoolean("can_change_gender");

            // birth_details sits inside user, so the birth date is read only when user is present.
            // Without birth_details, the three date fields are kept.
            JSONObject birthDetailsObject = userInfo.optJSONObject("birth_details");
            if (null != birthDetailsObject) {
                birthDay = birthDetailsObject.optInt("day");
                birthMonth = birthDetailsObject.optInt("month");
                birthYear = birthDetailsObject.optInt("year");
            }
        }

        // status comes from this section, not from user.
        JSONObject personalInfoObject = jsonObject.optJSONObject("personalinfo_array");
        if (null != personalInfoObject) {
            status = personalInfoObject.optString("status");
            interestedIn = personalInfoObject.optInt("interested_in");
            lookingFor = personalInfoObject.optInt("looking_for");
            eyeColor = personalInfoObject.optInt("eye_color");
            hairColor = personalInfoObject.optInt("hair_color");
            height = personalInfoObject.optInt("height");
            relationship = personalInfoObject.optInt("relationship");
            education = personalInfoObject.optInt("education");
            favouriteMusic = personalInfoObject.optString("music");
            favouriteTVShows = personalInfoObject.optString("tv_shows");
            favouriteMovies = personalInfoObject.optString("movies");
            favouriteBooks = personalInfoObject.optString("books");
        }
    }

    public String getNameSurname() {
        return nameSurname;
    }

    public void setNameSurname(String nameSurname) {
        this.nameSurname = nameSurname;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(int birthDay) {
        this.birthDay = birthDay;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public void setBirthMonth(int birthMonth) {
        this.birthMonth = birthMonth;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public int getInterestedIn() {
        return interestedIn;
    }

    public void setInterestedIn(int interestedIn) {
        this.interestedIn = interestedIn;
    }

    public int getLookingFor() {
        return lookingFor;
    }

    public void setLookingFor(int lookingFor) {
        this.lookingFor = lookingFor;
    }

    public int getEyeColor() {
        return eyeColor;
    }

    public void setEyeColor(int eyeColor) {
        this.eyeColor = eyeColor;
    }

    public int getHairColor() {
        return hairColor;
    }

    public void setHairColor(int hairColor) {
        this.hairColor = hairColor;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public int getEducation() {
        return education;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public String getFavouriteMusic() {
        return favouriteMusic;
    }

    public void setFavouriteMusic(String favouriteMusic) {
        this.favouriteMusic = favouriteMusic;
    }

    public String getFavouriteTVShows() {
        return favouriteTVShows;
    }

    public void setFavouriteTVShows(String favouriteTVShows) {
        this.favouriteTVShows = favouriteTVShows;
    }

    public String getFavouriteMovies() {
        return favouriteMovies;
    }

    public void setFavouriteMovies(String favouriteMovies) {
        this.favouriteMovies = favouriteMovies;
    }

    public String getFavouriteBooks() {
        return favouriteBooks;
    }

    public void setFavouriteBooks(String favouriteBooks) {
        this.favouriteBooks = favouriteBooks;
    }

    public boolean canChangeGender() {
        return canChangeGender;
    }

    public void setCanChangeGender(boolean canChangeGender) {
        this.canChangeGender = canChangeGender;
    }

    /**
     * Object.clone makes a field-by-field copy, which is enough because every field is a primitive
     * or an immutable String. Since the class implements Cloneable, super.clone does not throw
     * here. The catch only satisfies the checked exception and would return an empty instance.
     */
    @Override
    public PersonalInfo clone() {
        try {
            return (PersonalInfo) super.clone();
        } catch (CloneNotSupportedException ex) {
            return new PersonalInfo();
        }
    }
}
