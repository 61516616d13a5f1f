// Stand-in for the minified FragmentManagerImpl: wraps the real support FragmentManager.
package androidx.fragment.app;

public class n0_2 {
	public final FragmentManager a;

	public n0_2(FragmentManager manager) {
		a = manager;
	}
}
