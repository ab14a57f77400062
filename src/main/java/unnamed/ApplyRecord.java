package unnamed;

import java.io.Serializable;

/**
 * One validation message (a row of the inviter table): a friend request (type "1") or a meeting
 * invitation (type "2"), its text, its state ("false" while unanswered) and its time.
 */
public class ApplyRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	public String inviterId;
	public String nickname;
	public String roomId;
	public String title;
	public String password;
	public String content;
	public String state;
	public String type;
	public String time;
}
