/*
 * Holds one chat contact's profile: identifiers, display labels, contact details, flags and tags,
 * some as public fields and some behind getters and setters. The class declares no
 * Parcelable.CREATOR, and the ParcelCreator lint warning about that is suppressed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParcelCreator")
public class ChatContact implements Parcelable, Serializable { // 联系人
	/**
	 * Fixed stream id; changing it makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 8689272072102151488L;
	/**
	 * Backs both getLabel/setLabel and getLabelText/setLabelText, which are aliases for this same
	 * field.
	 */
	private String label;
	private String remark;
	private String avatar;
	private String role;
	public String name;
	public String status;
	private String chatId;
	public boolean starred;
	public boolean muted;

	public String group;
	private String phone;
	public String account;
	public String note;
	private String signature;
	private String company;
	private List<String> tags;
	private String email;
	private String address;

	private String nickname;

	public ChatContact() {
	}

	public ChatContact(String chatId) {
		this.chatId = chatId;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * Exposes the class's serialization id constant; it does not depend on any instance.
	 */
	public static long getSerialid() {
		return serialVersionUID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Prefers the remark, treating both null and the literal text "null" as absent, and otherwise
	 * falls back to label, which may itself be null. Example: remark "null" with label "L" returns
	 * "L".
	 */
	public String getDisplayName() {
		if (remark != null && !remark.equals("null")) {
			return remark;
		}
		return label;
	}

	public String getLabelText() {
		return this.label;
	}

	public void setLabelText(String label) {
		this.label = label;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * Returns the stored list itself or null, so callers can change the contact's tags through it.
	 */
	public List<String> getTags() {
		return tags;
	}

	/**
	 * Keeps the given list object; later addTag calls append to that same list.
	 */
	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	/**
	 * tags stays null until setTags is called; if it is still null, a new list is created here.
	 */
	public void addTag(String tag) {
		if (this.tags == null) {
			this.tags = new ArrayList<>();
		}
		this.tags.add(tag);
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/** The contact's signature line (vCard SIGN). */
	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
