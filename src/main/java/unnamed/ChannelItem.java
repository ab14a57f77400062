package unnamed;

import java.io.Serializable;
import java.util.Date;

/**
 * A traffic broadcast channel: the built-in ones (surrounding traffic, shared reports) have only
 * an id and a name; a special line also has its destination (name and map point). Lists of them
 * are kept in the object cache (RoadTrafficData), so it is Serializable.
 */
public class ChannelItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private int destX;
	private int destY;
	private String destName;
	private Date createTime;

	public ChannelItem(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public ChannelItem(long id, String name, int destX, int destY, String destName) {
		this(id, name);
		this.destX = destX;
		this.destY = destY;
		this.destName = destName;
		this.createTime = new Date();
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDestX() {
		return destX;
	}

	public int getDestY() {
		return destY;
	}

	public String getDestName() {
		return destName;
	}

	public Date getCreateTime() {
		return createTime;
	}
}
