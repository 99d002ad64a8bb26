// Stand-in for the outside library com.cyvonia.xlib: a factory taking two arguments.
package com.cyvonia.xlib;

public interface IFactory2<TResult, TArg1, TArg2> {

	TResult create(TArg1 a1, TArg2 a2);
}
