/*
 * Stand-in for the phone platform's android.os.Debug, whose isProductShip() stock Android lacks:
 * it answers as a build that is not a ship build, so logging stays on.
 */
package android.os;

public class Debug {
	public static int isProductShip() {
		return 0;
	}
}
