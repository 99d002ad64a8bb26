/*
 * Registers a data factory and a compile-context factory under one domain, looks them up, then
 * unregisters the domain. The registry is static and shared, so this test removes its domain
 * before it ends.
 */
package com.cyvonia.xdata;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvonia.xdata.dbaccess.DefaultDataFactory;
import com.cyvonia.xdata.query.NullQueryMonitor;
import com.cyvonia.xdata.query.SimpleCompileContext;
import com.cyvonia.xlib.IMessageMonitor;
import org.junit.jupiter.api.Test;

class XDataTest {

	@Test
	void registersLooksUpAndUnregistersADomain() {
		IDataFactory factory = new DefaultDataFactory();
		XData.registerDataFactory("test", factory);
		XData.registerCompileContextFactory("test", new ICompileContextFactory() {
			@Override
			public <T> ICompileContext<T> create(Class<T> clazz, IMessageMonitor monitor) {
				return new SimpleCompileContext<T>("test");
			}
		});
		IMessageMonitor monitor = new NullQueryMonitor();
		assertSame(factory, XData.getDataFactory("test"));
		assertEquals("test", XData.createCompileContext("test", Object.class, monitor).getDomain());

		// After unregistering, the compile-context lookup gives null, but the data-factory lookup
		// falls back to the default factory.
		XData.unregisterDomain("test");
		assertNull(XData.createCompileContext("test", Object.class, monitor));
		assertSame(DefaultDataFactory.getDefault(), XData.getDataFactory("test"));
		// Domains never registered also give null for query contexts and executors.
		assertNull(XData.createQueryContext("unknown", Object.class, monitor));
		assertNull(XData.createQueryExecutor("unknown", Object.class, 0, monitor));
	}
}
