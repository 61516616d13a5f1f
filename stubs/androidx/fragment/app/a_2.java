// Stand-in for the minified BackStackRecord: a FragmentTransaction of the wrapped FragmentManager.
package androidx.fragment.app;

public class a_2 {
	private final FragmentTransaction t;

	public a_2(n0_2 manager) {
		t = manager.a.beginTransaction();
	}

	// op 2 = replace, the only op the app uses.
	public void e(int containerId, Fragment fragment, String tag, int op) {
		t.replace(containerId, fragment, tag);
	}

	public int d(boolean allowStateLoss) {
		return allowStateLoss ? t.commitAllowingStateLoss() : t.commit();
	}
}
