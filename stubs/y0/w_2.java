// Stand-in for the minified androidx.preference PreferenceInflater: builds androidx.preference.<Element> objects from compiled XML.
package y0;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Xml;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import java.io.IOException;
import java.util.ArrayDeque;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class w_2 {
	// Sorted ascending, as obtainStyledAttributes requires.
	private static final int[] ATTRS = {android.R.attr.entries, android.R.attr.title, android.R.attr.key,
			android.R.attr.summary, android.R.attr.defaultValue, android.R.attr.entryValues};
	private final Context context;

	public w_2(Context context, a0_2 manager) {
		this.context = context;
	}

	// With a parent, the XML root's children go into it; otherwise the XML root is the new root.
	public Preference c(XmlPullParser parser, PreferenceGroup parent) {
		try {
			while (parser.next() != XmlPullParser.START_TAG) {
			}
			Preference root = parent != null ? parent : create(parser);
			ArrayDeque<Preference> open = new ArrayDeque<>();
			open.push(root);
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					Preference p = create(parser);
					((PreferenceGroup) open.peek()).add(p);
					open.push(p);
				} else if (type == XmlPullParser.END_TAG) {
					open.pop();
				}
			}
			return root;
		} catch (XmlPullParserException | IOException | ReflectiveOperationException ex) {
			throw new RuntimeException(ex);
		}
	}

	private Preference create(XmlPullParser parser) throws ReflectiveOperationException {
		Preference p = (Preference) Class.forName("androidx.preference." + parser.getName())
				.getConstructor(Context.class).newInstance(context);
		TypedArray ta = context.obtainStyledAttributes(Xml.asAttributeSet(parser), ATTRS);
		p.key = ta.getString(2);
		p.g = ta.getText(1);
		p.summary = ta.getText(3);
		p.defaultValue = ta.getString(4);
		if (p instanceof ListPreference) {
			((ListPreference) p).S = ta.getTextArray(0);
			((ListPreference) p).entryValues = ta.getTextArray(5);
		}
		ta.recycle();
		return p;
	}
}
