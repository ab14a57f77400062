/*
 * Gives each Smack ParticipantStatusListener callback shown here an empty body, so a subclass can
 * override only the room events it needs and let the rest pass silently.
 */
package unnamed;

import org.jivesoftware.smackx.muc.ParticipantStatusListener;

/**
 * ParticipantStatusListener with no-op implementations
 *
 */
public class NoOpParticipantListener implements ParticipantStatusListener {

	/**
	 * Each callback receives the participant's room address as a string and returns at once. The
	 * actor and reason arguments of banned and kicked, and the new nickname, are likewise unused.
	 */
	@Override
	public void adminGranted(String participant) {
		
	}

	@Override
	public void adminRevoked(String participant) {
		
	}

	@Override
	public void banned(String participant, String actor, String reason) {
		
	}

	@Override
	public void joined(String participant) {
		
	}

	@Override
	public void kicked(String participant, String actor, String reason) {
		
	}

	@Override
	public void left(String participant) {
		
	}

	@Override
	public void membershipGranted(String participant) {
		
	}

	@Override
	public void membershipRevoked(String participant) {
		
	}

	@Override
	public void moderatorGranted(String participant) {
		
	}

	@Override
	public void moderatorRevoked(String participant) {
		
	}

	@Override
	public void nicknameChanged(String participant, String newNickname) {
		
	}

	@Override
	public void ownershipGranted(String participant) {
		
	}

	@Override
	public void ownershipRevoked(String participant) {
		
	}

	@Override
	public void voiceGranted(String participant) {
		
	}

	@Override
	public void voiceRevoked(String participant) {
		
	}

}
