/*
 * Application-level helpers of the garnovio.android.fce package; the store link of the main
 * screen builds its market address from getPackageName.
 */
package garnovio.android.fce;

public class Util {

	/**
	 * The application id, which is this class's Java package.
	 */
	public static String getPackageName() {
		return Util.class.getPackage().getName();
	}
}
