// Stand-in for the minified FragmentActivity host callbacks: holds the activity's support FragmentManager.
package androidx.fragment.app;

public class x_2 {
	public n0_2 J;

	public x_2(FragmentManager manager) {
		J = new n0_2(manager);
	}
}
