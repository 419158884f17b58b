/*
 * Holds one profile's editable values as plain fields, with a getter and setter for each. Nothing
 * is validated, converted or derived, so each getter returns exactly what its setter last
 * received.
 */
package chat.meet.date.me.pojos;

import java.util.Calendar;

/**
 * The editable part of a profile, copied out of User by getCopyForEditing and written back by
 * User.update(EditedUser). It reads no JSON.
 */
public class EditedUser {

	/**
	 * Strings stay null until set.
	 */
	private String nameSurname;
	/**
	 * The int fields start at 0 until set. Their codes are stored as given, without range checks.
	 */
	private int gender;
	private int lookingFor;
	private int interestedIn;
	private int relationship;
	private int education;
	private int height;
	private int eyeColor;
	private int hairColor;
	private String music;
	private String tvShows;
	private String movies;
	private String books;
	private String status;
	/**
	 * The same Calendar object is stored and returned, so changing it after setBirthDate or
	 * getBirthDate also changes this field.
	 */
	private Calendar birthDate;

	public String getNameSurname() {
		return nameSurname;
	}

	public void setNameSurname(String nameSurname) {
		this.nameSurname = nameSurname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getLookingFor() {
		return lookingFor;
	}

	public void setLookingFor(int lookingFor) {
		this.lookingFor = lookingFor;
	}

	public int getInterestedIn() {
		return interestedIn;
	}

	public void setInterestedIn(int interestedIn) {
		this.interestedIn = interestedIn;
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

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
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

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public String getTvShows() {
		return tvShows;
	}

	public void setTvShows(String tvShows) {
		this.tvShows = tvShows;
	}

	public String getMovies() {
		return movies;
	}

	public void setMovies(String movies) {
		this.movies = movies;
	}

	public String getBooks() {
		return books;
	}

	public void setBooks(String books) {
		this.books = books;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Calendar getBirthDate() {
		return birthDate;
	}

	/**
	 * No copy is made; a null clears the birth date.
	 */
	public void setBirthDate(Calendar birthDate) {
		this.birthDate = birthDate;
	}
}
