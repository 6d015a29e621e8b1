/**
 * STAND-IN for the SMS billing service the game charges through; the real operator service cannot
 * be had here. It answers unpaid: send() grants nothing unless a test's own call has set paid.
 */
public class SmsPayment {
	/** Set only by a test, to check the paid path. */
	public static boolean paid = false;

	/** Sends the charge SMS for the given item; true when it was paid. */
	public static boolean send(int item) {
		return paid;
	}
}
