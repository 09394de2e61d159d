/*
 * Holds fixed integer identifiers for one layout, three views and one drawable, grouped by kind in
 * nested classes.
 */
package org.fenvedor.library;

public final class ResourceIds {
	public static final class Layout {
		public static final int download_layout = 0x7f03003f;
	}
	public static final class Id {
		public static final int image = 0x7f0c003f;
		public static final int pb = 0x7f0c00e2;
		public static final int tv = 0x7f0c00e3;
	}

	public static final class Drawable {
		public static final int ic_launcher = 0x7f0200f0;
	}
}
