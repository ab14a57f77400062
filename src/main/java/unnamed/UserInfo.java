/*
 * Holds one user's profile as string fields plus an optional bitmap kept only in memory, and moves
 * it between Android components as a Parcelable. writeToParcel, readFromParcel and joinFields all
 * handle the same 16 fields in the same order, so adding or reordering a field means changing all
 * three together. No method here uses the KEY_ constants. isAllEmpty and toString only read the
 * object.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class UserInfo implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	public static final String KEY_IMSI = "imsi";
	public static final String KEY_MDN = "mdn";
	public static final String KEY_AREACODE = "areacode";

	// 基本信息
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_OLD_PASSWORD = "oldpassword";
	public static final String KEY_EMAIL = "email";

	public static final String KEY_GRADE = "grade";
	public static final String KEY_LEVEL = "level";
	public static final String KEY_SCORE = "score";

	// 详细信息
	public static final String KEY_SEX = "sex";
	public static final String KEY_AGE = "age";
	/**
	 * Holds the same string as KEY_AREACODE, so the two constants name one key.
	 */
	public static final String KEY_AREACODE_ALT = "areacode";
	public static final String KEY_CAR = "car";
	public static final String KEY_SIGN = "sign";
	public static final String KEY_PHOTO_NAME = "photoname";
	public static final String KEY_CHECK_CODE = "checkCode";

	public static final String KEY_CAR_NUMBER = "carnumber";
	public static final String KEY_UID = "uid";

	// 系统用户
	private String imsi = "";
	private String mdn = "";
	private String areaCode = "";

	// 基本信息
	private String nickname = "";
	private String password = "";
	/**
	 * Unlike the other strings, this starts as null. Neither the parcel methods nor joinFields
	 * include it.
	 */
	private String oldPassword = null;
	private String email = "";

	// 用户成就
	private String grade = "";
	private String level = "";
	private String score = "";

	// 详细信息
	private String sex = "";
	private String age = "";
	private String car = "";
	private String sign = "";
	private String photoName = "";
	/**
	 * Like oldPassword and bitmap, this is not written to the parcel or joined by joinFields.
	 */
	private String checkCode = "";
	private Bitmap bitmap = null;

	private String carNumber = "";
	private String uid = "";

	public UserInfo() {

	}

	/**
	 * Used only by CREATOR. Field initializers run first, then readFromParcel overwrites the 16
	 * parcelled fields, so checkCode, oldPassword and bitmap come back at their initial values.
	 */
	private UserInfo(Parcel source) {
		readFromParcel(source);
	}

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMdn() {
		return mdn;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}

	public String getAreacode() {
		return areaCode;
	}

	public void setAreacode(String areacode) {
		this.areaCode = areacode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imsi);
		dest.writeString(mdn);
		dest.writeString(areaCode);

		dest.writeString(nickname);
		dest.writeString(password);
		dest.writeString(email);

		dest.writeString(grade);
		dest.writeString(level);
		dest.writeString(score);

		dest.writeString(sex);
		dest.writeString(age);
		dest.writeString(car);
		dest.writeString(sign);
		dest.writeString(photoName);
		dest.writeString(carNumber);
		dest.writeString(uid);
	}

	/**
	 * Must read in exactly the order writeToParcel wrote; reordering one side shifts every later
	 * value into the wrong field. readString can yield null, so the empty-string defaults do not
	 * survive a round trip of null values. Because this method is public, it can also refill an
	 * existing instance, which keeps its current checkCode, oldPassword and bitmap.
	 */
	public void readFromParcel(Parcel source) {

		imsi = source.readString();
		mdn = source.readString();
		areaCode = source.readString();

		nickname = source.readString();
		password = source.readString();
		email = source.readString();

		grade = source.readString();
		level = source.readString();
		score = source.readString();

		sex = source.readString();
		age = source.readString();
		car = source.readString();
		sign = source.readString();
		photoName = source.readString();
		carNumber = source.readString();
		uid = source.readString();
	}

	/**
	 * Puts '|' between the 16 parcelled fields, giving 15 separators and none at the end. With
	 * every field empty, the result is 15 pipes in a row. A null field appears as the text "null"
	 * through string concatenation. A '|' inside a value is copied as is.
	 */
	public String joinFields() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.imsi + "|");
		builder.append(this.mdn + "|");
		builder.append(this.areaCode + "|");
		builder.append(this.nickname + "|");
		builder.append(this.password + "|");
		builder.append(this.email + "|");
		builder.append(this.grade + "|");
		builder.append(this.level + "|");
		builder.append(this.score + "|");
		builder.append(this.sex + "|");
		builder.append(this.age + "|");
		builder.append(this.car + "|");
		builder.append(this.sign + "|");
		builder.append(this.photoName + "|");
		builder.append(this.carNumber + "|");
		builder.append(this.uid);
		return builder.toString();
	}

	/**
	 * Required by Parcelable. createFromParcel goes through the private constructor, and newArray
	 * only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

	};

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isAllEmpty() {
		// Checks 14 fields: imsi, mdn, areaCode, password, email, grade, level, score, sex, age,
		// car, sign, photoName and carNumber. It does not check nickname, uid, checkCode,
		// oldPassword or bitmap, so an object holding only a nickname still returns true.
		// TextUtils.isEmpty treats null and "" alike.
		if ((TextUtils.isEmpty(imsi) && TextUtils.isEmpty(mdn) && TextUtils.isEmpty(areaCode) && TextUtils.isEmpty(password) && TextUtils.isEmpty(email)
				&& TextUtils.isEmpty(grade) && TextUtils.isEmpty(level) && TextUtils.isEmpty(score) && TextUtils.isEmpty(sex) && TextUtils.isEmpty(age)
				&& TextUtils.isEmpty(car) && TextUtils.isEmpty(sign) && TextUtils.isEmpty(photoName) && TextUtils.isEmpty(carNumber)))
			return true;
		return false;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	@Override
	public String toString() {
		// Lists every field, including password, oldPassword, checkCode and the bitmap's own
		// toString. The labels differ from the field names; for example, nickname is shown as
		// m_RegName and carNumber as strCarNumEnd.
		return "UserInfoObj [strImsi=" + imsi + ", strMdn=" + mdn + ", strAreacode=" + areaCode + ", m_RegName=" + nickname + ", m_RegPwd=" + password
				+ ", m_oldRegPwd=" + oldPassword + ", strEmail=" + email + ", strGrade=" + grade + ", strLevel=" + level + ", strScore=" + score + ", strSex="
				+ sex + ", strAge=" + age + ", strCar=" + car + ", strSign=" + sign + ", strPhotoName=" + photoName + ", checkCode=" + checkCode
				+ ", mBitmap=" + bitmap + ", strCarNumEnd=" + carNumber + ", strUserId=" + uid + "]";
	}
}
