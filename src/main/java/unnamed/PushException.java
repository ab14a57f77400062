/*
 * Checked exception with no message, declared by Sender.send.
 */
package unnamed;

public class PushException extends Exception {

	public PushException() {
		super();
	}

}
