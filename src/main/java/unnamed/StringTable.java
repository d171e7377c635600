/*
 * Loads 322 strings into the static table the rest of the code indexes, such as Base's status and
 * error texts. The resource is one joined text string followed by a string of per-entry lengths.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StringTable {
	public static String[] strings;
	static {
		strings = new String[322];
	}

	public static final void load(String path) throws IOException {
		InputStream res = null;
		if ((res = StringTable.class.getResourceAsStream(path)) == null) {
			throw new IOException(new StringBuffer().append(path).append(": File not found").toString());
		}

		String packedText = null;
		String packedLengths = null;
		DataInputStream in = new DataInputStream(res);
		try {
			packedText = in.readUTF();
			packedLengths = in.readUTF();
		} finally {
			in.close();
		}
		int count;
		// The count is checked before any entry is written, so a failed load leaves earlier
		// strings in place.
		if ((count = packedLengths.length()) != 322) {
			throw new IOException(new StringBuffer().append("Wrong string count: ").append(count).toString());
		}
		// each char of packedLengths is the length of the next string in packedText
		int cursor = 0;
		// Example: lengths 4 and 2 take ranges [0,4) and [4,6). Both UTF strings are bounded by
		// readUTF's 65535-byte limit.
		for (int i = 0; i < 322; i++) {
			int len = packedLengths.charAt(i) & 0xFFFF;
			strings[i] = packedText.substring(cursor, cursor + len);
			cursor += len;
		}
	}
}
