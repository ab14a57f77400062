/*
 * Serializable value holder for one SMS message: its id, type and protocol codes, phone number and
 * body. It has plain getters and setters and a toString that joins the fields with semicolons.
 */
package unnamed;

import java.io.Serializable;

/**
 * 短信记录实体
 * 
 */
public class SmsRecord implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized records readable as long as this value stays the
	 * same.
	 */
	private static final long serialVersionUID = -755367092347178152L;

	private int id; // 短信序号，如100

	private int type;
	private int protocol;

	/**
	 * Phone and body start as empty strings, not null, though the setters will store null if they
	 * are given it.
	 */
	private String phone = ""; // 电话

	private String body = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * For example, id 100, type 1, protocol 0, phone "123" and body "hi" give "id = 100;type =
	 * 1;protocol = 0;phone = 123;body = hi".
	 */
	@Override
	public String toString() {
		StringBuilder retval = new StringBuilder();
		retval.append("id = ").append(id).append(";");
		retval.append("type = ").append(type).append(";");
		retval.append("protocol = ").append(protocol).append(";");
		retval.append("phone = ").append(phone).append(";");
		retval.append("body = ").append(body);

		return retval.toString();
	}

}
