// Stand-in for the minified WindowDecorActionBar: holds the bar's Toolbar wrapper and the home-as-up-set flag.
package d;

public class a1_2 {
	public Object K;
	public boolean N;

	public a1_2(Object toolbarWrapper) {
		K = toolbarWrapper;
	}
}
