// Stand-in for the outside library com.cyvonia.xlib: gives the collection pool to use.
package com.cyvonia.xlib.perfor;

public interface IPerformanceOptimizer {

	ICollectionPool getCollectionPool();
}
