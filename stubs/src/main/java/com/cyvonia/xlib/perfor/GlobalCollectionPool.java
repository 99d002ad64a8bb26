// Stand-in for the outside library com.cyvonia.xlib: the pool shared by every context of a domain. It
// holds no state, so the collections it hands out are never shared and it is safe across threads.
package com.cyvonia.xlib.perfor;

public class GlobalCollectionPool extends DefaultCollectionPool {
}
