/*
 * Callback run after successful recognition; DATA_BACK holds the shared result text.
 */
package unnamed;

public abstract class RecognitionCallback {
	public static String OLA_KEY = "YOUR_OLA_KEY";
	public static String DATA_BACK = "";

	public abstract void doAfter();
}
