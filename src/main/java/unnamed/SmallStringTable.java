/*
 * Loads 34 strings from a resource that holds two UTF strings. The first is all the text joined
 * together; the second gives each string's length. The strings are cut out in order into the
 * static array. A missing resource or a wrong count raises IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SmallStringTable {
  public static String[] strings;

  static {
    strings = new String[34];
  }

  public static final void load(String path) throws IOException {
    InputStream res;
    if ((res = SmallStringTable.class.getResourceAsStream(path)) == null) {
      throw new IOException(new StringBuffer().append(path).append(": File not found").toString());
    }
    DataInputStream in = new DataInputStream(res);
    String packedText = null;
    String packedLengths = null;
    try {
      packedText = in.readUTF();
      packedLengths = in.readUTF();
    } finally {
      // The stream is closed even when a read fails.
      in.close();
    }
    int count;
    if ((count = packedLengths.length()) != 34) {
      throw new IOException(new StringBuffer().append("Wrong string count: ").append(count).toString());
    }
    // each char of packedLengths is the length of the next string in packedText
    int cursor = 0;
    // Example: lengths 3 and 5 give packedText ranges [0,3) and [3,8). Lengths that add up past
    // the text's end throw StringIndexOutOfBoundsException.
    for (int i = 0; i < 34; i++) {
      int len = packedLengths.charAt(i) & 0xFFFF;
      strings[i] = packedText.substring(cursor, cursor + len);
      cursor += len;
    }
  }
}
